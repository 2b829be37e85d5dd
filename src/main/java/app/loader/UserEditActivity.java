/*
 * Reads the user ID from the launching intent, finds that user by scanning all users and fills the
 * item view, marking whether it is the current user. Name and avatar edits go through
 * CreateUserActivity with request code 10 and refill the item on success. Switching and deleting
 * write to the database at once and return the launching intent itself, with flags added, as the
 * result.
 */
package app.loader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weldanix.HumanJapaneseLite.R;

/**
 * One user, given by the UserID extra: edit the name and avatar, switch to this user, or delete
 * the user (the header's action). Results go back to UserListActivity on this activity's intent.
 */
public class UserEditActivity extends BaseActivity {
    private UserDataRepository database;
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.menu_edit_user);
        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Users");
        header.setTitleText("Edit User");
        header.setActionButtonText("Delete");
        this.database = ((JapaneseApplication) getApplication()).database;
        // If the extra is missing the ID is -1, and showUser fills nothing unless some user
        // carries that ID.
        this.userId = getIntent().getIntExtra("UserID", -1);
        showUser();
    }

    private void showUser() {
        for (User user : this.database.getAllUsers()) {
            if (user.userId == this.userId) {
                UserListItemView item = (UserListItemView) findViewById(R.id.ctrEditUserItem);
                // The second argument is true when this user is the current one, and the item uses
                // it to mark the row.
                item.setUpUserInterface(user, user.userId == this.database.getCurrentUser().userId);
            }
        }
    }

    public void btnEditUserEditUsernameAvatar_Pressed(View target) {
        Intent intent = new Intent(this, CreateUserActivity.class);
        intent.putExtra("UserID", this.userId);
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, a cancel included, leaves the item and this screen's result as
        // they were; UserEdited rides on the same intent that started this screen, so the caller
        // gets its own extras back.
        if (resultCode == RESULT_OK) {
            showUser();
            setResult(RESULT_OK, getIntent().putExtra("UserEdited", true));
        }
    }

    public void btnEditUserSwitchToThisUser_Pressed(View target) {
        this.database.setCurrentUser(this.userId);
        Intent sender = getIntent();
        // The current user changes in the database before the result is set, so a caller reading
        // the result already sees the new user.
        sender.putExtra("SwitchToUserPending", true);
        sender.putExtra("ExitToMainText", true);
        setResult(RESULT_OK, sender);
        finish();
    }

    public void btnAction_Pressed(View target) {
        // The row is deleted before the caller sees the result; UserID is put again with the ID
        // this screen worked on, alongside UserDeleted.
        this.database.deleteUser(this.userId);
        Intent sender = getIntent();
        sender.putExtra("UserDeleted", true);
        sender.putExtra("UserID", this.userId);
        setResult(RESULT_OK, sender);
        finish();
    }
}
