/*
 * Users screen: lists every user from the GetAllUsers query as a row and marks the current user.
 * Tapping a row opens the editor, and the header action opens the creator. Results from those
 * screens become this activity's own result. A created user, a pending switch, or deleting the
 * current user closes the list and passes flags back. An edit, or deleting another user, just
 * rebuilds the rows.
 */
package app.loader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;

public class UserListActivity extends BaseActivity {
    /**
     * One shared listener serves all rows, reading the user from whichever row was clicked.
     */
    private UserClickListener clickListener = new UserClickListener(this);
    private UserDataRepository session = null;

    final class UserClickListener implements View.OnClickListener {
        private UserListActivity activity = null;

        public UserClickListener(UserListActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View view) {
            // The cast holds because refreshUsers attaches this listener only to UserListItemView
            // rows.
            int userId = ((UserListItemView) view).user.userId;
            Intent launchEditIntent = new Intent(this.activity, UserEditActivity.class);
            launchEditIntent.putExtra("UserID", userId);
            // This request code sends the editor's result to the second branch of
            // onActivityResult.
            this.activity.startActivityForResult(launchEditIntent, 10);
            // The slide transition must follow the start call to replace the default animation.
            this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.menu_users);
        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Main Menu");
        header.setTitleText("Users");
        header.setActionButtonText("Add New");
        this.session = ((JapaneseApplication) getApplication()).database;
        // On the first fill the panel starts empty, so no clearing is needed.
        refreshUsers(false);
    }

    private void refreshUsers(boolean reset) {
        UserDataRepository userDataRepository = this.session;
        ArrayList<User> users = userDataRepository.queryUsers(userDataRepository.sqlQueries.getQuery("GetAllUsers"));
        User currentUser = this.session.getCurrentUser();
        LinearLayout panel = (LinearLayout) findViewById(R.id.pnlUsersList);
        // Rebuilds clear the panel first; otherwise every row would appear twice.
        if (reset) {
            panel.removeAllViews();
        }
        int numUsers = users.size();
        for (int i = 0; i < numUsers; i++) {
            User user = users.get(i);
            // The row for the current user is marked by matching userId; with no current user none is.
            UserListItemView userListItemView = new UserListItemView(this, user, currentUser != null && user.userId == currentUser.userId);
            userListItemView.setOnClickListener(this.clickListener);
            panel.addView(userListItemView);
        }
    }

    /**
     * Request 9 is user creation, request 10 is user editing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result extras are read only on RESULT_OK, so a cancelled child screen leaves this list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 9) {
            Bundle extras = intent.getExtras();
            // A new user sends the list back with ExitToMainText added, copying the creator's
            // extras into this activity's launch intent.
            if (extras.getBoolean("UserCreated")) {
                extras.putBoolean("ExitToMainText", true);
                setResult(RESULT_OK, getIntent().putExtras(extras));
                finish();
                return;
            }
            // An OK result without UserCreated stages that result, but the list stays open and is
            // not refreshed.
            setResult(RESULT_OK, getIntent().putExtras(extras));
        } else if (resultCode == RESULT_OK && requestCode == 10) {
            Bundle extras2 = intent.getExtras();
            // A pending switch is passed straight through and closes the list.
            if (extras2.getBoolean("SwitchToUserPending")) {
                setResult(RESULT_OK, getIntent().putExtras(extras2));
                finish();
            } else if (extras2.getBoolean("UserDeleted")) {
                User currentUser = this.session.getCurrentUser();
                int userID = extras2.getInt("UserID");
                // Covers deleting the current user, and also the case where no current user is
                // left. For example, deleting user 3 while 3 is current picks users.get(0) as the
                // new current user.
                if (currentUser == null || userID == currentUser.userId) {
                    UserDataRepository userDataRepository = this.session;
                    ArrayList<User> users = userDataRepository.queryUsers(userDataRepository.sqlQueries.getQuery("GetAllUsers"));
                    // The first user returned by GetAllUsers becomes current, and the result asks
                    // the caller to switch to that user and exit to the main text.
                    if (users.size() > 0) {
                        User firstUser = users.get(0);
                        this.session.setCurrentUser(firstUser.userId);
                        Intent backIntent = getIntent();
                        backIntent.putExtra("ExitToMainText", true);
                        backIntent.putExtra("SwitchToUserPending", true);
                        backIntent.putExtra("UserID", firstUser.userId);
                        setResult(RESULT_OK, backIntent);
                        finish();
                    } else {
                        // With no users left the creator opens, and its result is handled by the
                        // first branch above.
                        startActivityForResult(new Intent(this, CreateUserActivity.class), 9);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    // Another user was deleted, so the current user is unchanged and only the rows
                    // are rebuilt.
                    refreshUsers(true);
                }
            } else if (extras2.getBoolean("UserEdited")) {
                // Edits can change names or avatars, so the rows are rebuilt from a fresh query.
                refreshUsers(true);
            }
        }
    }

    public void btnAction_Pressed(View target) {
        startActivityForResult(new Intent(this, CreateUserActivity.class), 9);
        // The fade must follow the start call to replace the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
