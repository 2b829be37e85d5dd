/*
 * Holds int constants naming layout resources, with values rising by one in name order.
 * MasterTheQuestionView passes two of them to LayoutInflater.inflate, so each such value must be a
 * layout resource ID the app's resources define.
 */
package app.loader;

public final class LayoutRes {
    public static final int avatar = 2130903040;
    public static final int bookmark_list_item = 2130903041;
    public static final int chapter_list_item = 2130903042;
    public static final int chapters = 2130903043;
    public static final int create_edit_user = 2130903044;
    public static final int main = 2130903045;
    /**
     * Inflated by MasterTheQuestionView when its orientation is horizontal; the next constant is
     * used for vertical.
     */
    public static final int master_the_question = 2130903046;
    public static final int master_the_question_vertical = 2130903047;
    public static final int menu = 2130903048;
    public static final int menu_about = 2130903049;
    public static final int menu_bookmarks = 2130903050;
    public static final int menu_edit_bookmark = 2130903051;
    public static final int menu_edit_user = 2130903052;
    public static final int menu_header = 2130903053;
    public static final int menu_other_apps = 2130903054;
    public static final int menu_preferences = 2130903055;
    public static final int menu_users = 2130903056;
    public static final int photo_viewer = 2130903057;
    public static final int quiz_sidebar = 2130903058;
    public static final int review_list_item = 2130903059;
    public static final int reviews = 2130903060;
    public static final int splash = 2130903061;
    public static final int user_list_item = 2130903062;
}
