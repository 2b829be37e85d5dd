/*
 * Keeps a cursor of chapter list index and page number over the repository's chapter list, read
 * once at construction. Reload takes the saved location; the move methods step or jump, clamp to
 * each chapter's last allowed page and write the location back through save after every successful
 * move. The page getters read HTML files under the external files directory and wrap each in one
 * shell carrying the stylesheet link and the textSize class, so reload must run before pages are
 * built or the class reads size0.
 */
package o;

import android.content.Context;

import java.util.ArrayList;

import app.loader.Chapter;
import app.loader.ChapterPageLocation;
import app.loader.FileUtil;
import app.loader.JapaneseApplication;
import app.loader.QuizType;
import app.loader.ResultHolder;
import app.loader.UserDataRepository;

/**
 * The book: the current user's place in it, paging through the chapters, and the HTML of the
 * pages, built from the downloaded content (chapters/&lt;prefix&gt;&lt;page&gt;.html and the other
 * page files) with the content's stylesheet and the user's text size. In the free edition the
 * chapters from list index 9 on are a sneak preview of their first two pages.
 */
public class \u0406 {
    /**
     * Index 9 is the tenth chapter in list order, not a chapter ID; a preview chapter stops after
     * at most 2 pages.
     */
    private static final int FIRST_PREVIEW_CHAPTER = 9, PREVIEW_PAGES = 2;

    private JapaneseApplication app;
    private UserDataRepository repository;
    private String contentRoot;
    private ArrayList<Chapter> chapters;
    private int chapterIndex, pageNumber, textSize;

    public \u0406(Context context, JapaneseApplication app, UserDataRepository repository, ResultHolder holder) {
        this.app = app;
        this.repository = repository;
        // The trailing slash lets relative paths be appended directly, as in contentRoot +
        // "chapters/".
        this.contentRoot = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        // Kept for the object's lifetime; every index below is a position in this list.
        this.chapters = repository.getChapters();
    }

    /** Reload: the current user, that user's place in the book and text size. */
    public void \u02ca() {
        repository.getCurrentUser();
        ChapterPageLocation location = repository.getCurrentLocation();
        // A saved chapter ID missing from the list falls back to index 0; with duplicate IDs the
        // last match wins, since the loop does not stop.
        chapterIndex = 0;
        for (int i = 0; i < chapters.size(); i++)
            if (chapters.get(i).id == location.chapterId)
                chapterIndex = i;
        // Clamps the saved page into 1..lastPage: page 5 in a 3-page chapter becomes 3, page 0
        // becomes 1, and a preview chapter caps at 2.
        pageNumber = Math.max(1, Math.min(location.pageNumber, lastPage(chapterIndex)));
        // textSize feeds the body class in page(), so a value of 2 yields class="size2".
        textSize = repository.getCurrentUserSettingInt("TextSize");
    }

    /** Next page, into the next chapter at a chapter's end; false at the free limit or when refused. */
    public boolean \u02ca(boolean roamFreely) {
        // Inside a chapter a step is always allowed; the free limit and locks are checked only
        // from the chapter's last allowed page.
        if (pageNumber < lastPage(chapterIndex)) {
            pageNumber++;
        } else {
            // Refuses at the free limit, at the last chapter, or when the next chapter is locked
            // and roamFreely is false; && binds tighter than ||, so roamFreely only overrides the
            // lock.
            if (\u037a() || chapterIndex + 1 >= chapters.size() || \u02bd() && !roamFreely)
                return false;
            chapterIndex++;
            pageNumber = 1;
        }
        // Saved only after a successful move, so a refused move writes nothing.
        save();
        return true;
    }

    /** Previous page, into the end of the previous chapter; false at the start of the book. */
    public boolean \u02cf() {
        if (pageNumber > 1) {
            pageNumber--;
        } else {
            if (chapterIndex == 0)
                return false;
            chapterIndex--;
            // Backing out of page 1 lands on the previous chapter's last allowed page, e.g. page 2
            // of a five-page preview chapter in the free edition.
            pageNumber = lastPage(chapterIndex);
        }
        save();
        return true;
    }

    /** Jumps to a page of the chapter with that ID; false when there is no such chapter. */
    public boolean \u02ca(int page, int chapterId) {
        // Stops at the first match, unlike reload, which keeps the last; the page is clamped the
        // same way, so page 0 opens page 1.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).id == chapterId) {
                chapterIndex = i;
                pageNumber = Math.max(1, Math.min(page, lastPage(i)));
                save();
                return true;
            }
        }
        return false;
    }

    /** The page before the current one, or null. */
    public String \u02bb() {
        // Mirrors the previous-page move: null only on page 1 of the first chapter.
        if (pageNumber > 1)
            return chapterPage(chapterIndex, pageNumber - 1);
        return chapterIndex > 0 ? chapterPage(chapterIndex - 1, lastPage(chapterIndex - 1)) : null;
    }

    /** The current page. */
    public String \u02bc() {
        return chapterPage(chapterIndex, pageNumber);
    }

    /** The page after the current one, or null. */
    public String \u141d() {
        if (pageNumber < lastPage(chapterIndex))
            return chapterPage(chapterIndex, pageNumber + 1);
        // Unlike the next-page move, a locked next chapter still yields its first page here; only
        // the free limit and the end of the book give null.
        if (\u037a() || chapterIndex + 1 >= chapters.size())
            return null;
        return chapterPage(chapterIndex + 1, 1);
    }

    /** At the end of a chapter whose next chapter is locked (as the chapter list treats locks). */
    public boolean \u02bd() {
        int next = chapterIndex + 1;
        // A preview chapter never counts as locked here, so in the free edition, from index 9 on,
        // only the preview limit stops paging.
        return pageNumber >= lastPage(chapterIndex) && next < chapters.size() && chapters.get(next).isLocked
                && !isPreview(next);
    }

    /** At the free edition's limit: the last preview page of a sneak-preview chapter. */
    public boolean \u037a() {
        // With lastPage capped at 2, this holds from page 2 of any chapter at index 9 or later in
        // the free edition, or page 1 if that chapter has one page.
        return isPreview(chapterIndex) && pageNumber >= lastPage(chapterIndex);
    }

    /** The current chapter is a sneak preview. */
    public boolean \u1fbe() {
        return isPreview(chapterIndex);
    }

    public ChapterPageLocation \u02c8() {
        Chapter chapter = chapters.get(chapterIndex);
        ChapterPageLocation location = new ChapterPageLocation();
        location.name = chapter.name;
        location.chapterId = chapter.id;
        location.pageNumber = pageNumber;
        // pageCount is the chapter's full length, not the preview cap, so a preview chapter can
        // report page 2 of 8.
        location.pageCount = chapter.length;
        return location;
    }

    /** The ingredients panel for a code. */
    public String \u02ca(String code) {
        // Panels share the page shell, so they get the same stylesheet and text size as chapter
        // pages.
        return page(FileUtil.readFileText(contentRoot + "ingredients/" + code + ".html"));
    }

    /** The quiz page; its script (js/quiz.js) asks the bridge for the quiz's data. */
    public String \u02ca(QuizType type) {
        // The script and stylesheet are relative URLs, so they resolve against whatever base URL
        // the caller loads this HTML with; the div's class is the quiz type's enum name.
        return page("<div id=\"quiz\" class=\"" + type.name() + "\"></div><script src=\"js/quiz.js\"></script>");
    }

    public String \u02be() {
        return page(FileUtil.readFileText(contentRoot + "pages/credits.html"));
    }

    public String \u02bf() {
        return page(FileUtil.readFileText(contentRoot + "pages/thankyou.html"));
    }

    /** The trial flag: this is the free edition. */
    public boolean \u02cb() {
        return app.isFreeVersion();
    }

    /** Re-reads the current user's chapter locks after an unlock. */
    public void \u02ce() {
        repository.getCurrentUser();
    }

    private boolean isPreview(int index) {
        // Preview depends only on the edition and the list position, never on lock state.
        return app.isFreeVersion() && index >= FIRST_PREVIEW_CHAPTER;
    }

    private int lastPage(int index) {
        int length = chapters.get(index).length;
        // The min keeps a chapter shorter than 2 pages at its own length.
        return isPreview(index) ? Math.min(PREVIEW_PAGES, length) : length;
    }

    private void save() {
        // Writes for repository.currentUser, so a current user must be set before any move.
        repository.setCurrentLocation(repository.currentUser.userId, chapters.get(chapterIndex).id, pageNumber);
    }

    private String chapterPage(int index, int page) {
        // The file name is the chapter's publishOutputPrefix followed by the page number, e.g.
        // prefix intro and page 2 give chapters/intro2.html.
        return page(FileUtil.readFileText(contentRoot + "chapters/" + chapters.get(index).publishOutputPrefix + page + ".html"));
    }

    private String page(String body) {
        // Bodies go in unescaped between fixed head and body tags, with UTF-8 declared and
        // css/book.css relative to the base URL like the quiz script.
        return "<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"css/book.css\"></head>"
                + "<body class=\"size" + textSize + "\">" + body + "</body></html>";
    }
}
