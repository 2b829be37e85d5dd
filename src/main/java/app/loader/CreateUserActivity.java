package app.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

import java.util.ArrayList;

/**
 * Creates a user, or edits one when the intent carries a UserID extra.
 */
public class CreateUserActivity extends Activity
{
	ImageView avatarView;
	private User editingUser;
	private EditText usernameField;
	private UserDataRepository database;
	private Button cancelButton;
	int avatarResId;
	private JapaneseApplication app;
	private TextView welcomeText;
	private boolean isEditing;
	/**
	 * This is true only when creating while no users exist. It hides Cancel and blocks back
	 * navigation.
	 */
	private boolean noUsersExist;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_edit_user);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Load the controls and data objects for easy access.
		avatarView = (ImageView)findViewById(R.id.imgCreateUserAvatar);
		app = (JapaneseApplication)getApplication();
		database = app.database;
		cancelButton = (Button)findViewById(R.id.btnCreateUserCancel);
		usernameField = (EditText)findViewById(R.id.txtUsername);
		welcomeText = (TextView)findViewById(R.id.txtWelcomeHeadline);

		// Add all the res IDs for our avatars to an array.
		final int[] avatarIds = new int[] {
			R.drawable.avatar_139925953,
			R.drawable.avatar_100194546,
			R.drawable.avatar_109836822,
			R.drawable.avatar_120870061,
			R.drawable.avatar_126464639,
			R.drawable.avatar_131906563,
			R.drawable.avatar_134116741,
			R.drawable.avatar_135892683,
			R.drawable.avatar_137128270,
			R.drawable.avatar_139699819,
			R.drawable.avatar_100140070,
			R.drawable.avatar_139964551,
			R.drawable.avatar_139982648,
			R.drawable.avatar_140446688,
			R.drawable.avatar_141572632,
			R.drawable.avatar_144231246,
			R.drawable.avatar_144801534,
			R.drawable.avatar_144870790,
			R.drawable.avatar_145911769,
			R.drawable.avatar_145988587,
			R.drawable.avatar_146073350,
			R.drawable.avatar_146909635,
			R.drawable.avatar_147055961,
			R.drawable.avatar_147084176,
			R.drawable.avatar_147253504,
			R.drawable.avatar_147881911,
			R.drawable.avatar_147914794,
			R.drawable.avatar_148128207,
			R.drawable.avatar_148158341,
			R.drawable.avatar_148771145,
			R.drawable.avatar_149004793,
			R.drawable.avatar_149264490,
			R.drawable.avatar_151516113,
			R.drawable.avatar_152957763,
			R.drawable.avatar_153163673,
			R.drawable.avatar_91625697,
			R.drawable.avatar_94404579,
			R.drawable.avatar_95831948,
			R.drawable.avatar_96434994,
			R.drawable.avatar_011723
		};

		// Add all the avatar views to the avatar list.
		LinearLayout pnlAvatarList = (LinearLayout)findViewById(R.id.pnlAvatarList);
		for (int x = 0; x < avatarIds.length; x++)
		{
			AvatarView choice = new AvatarView(this, avatarIds[x]);
			choice.setOnClickListener(new AvatarClickListener(this, choice));
			pnlAvatarList.addView(choice);
		}

		// If this activity was launched with the expectation that we're editing an existing user,
		// pull the requested user into the editingUser variable.
		if (getIntent().hasExtra("UserID"))
		{
			isEditing = true;
			// In edit mode the ID must match an existing user. Otherwise editingUser stays null
			// and is dereferenced below.
			int userId = getIntent().getIntExtra("UserID", -1);
			ArrayList<User> users = database.queryUsers(database.sqlQueries.getQuery("GetAllUsers"));
			for(User user : users)
			{
				if(user.userId == userId)
				{
					editingUser = user;
					break;
				}
			}
		}

		// If we're editing a user, set the requested user's username and avatar. Otherwise set the
		// avatar to the first avatar and let the user know there aren't any existing users and we
		// will have to make them create one.
		if (isEditing)
		{
			// Set the user name and avatar.
			String avatarName = editingUser.avatarName;
			usernameField.setText(editingUser.username);
			// The stored name comes from getResourceName, in package:type/name form, which
			// getIdentifier accepts.
			avatarResId = getResources().getIdentifier(avatarName, "drawable", getPackageName());
			avatarView.setImageResource(avatarResId);
		}
		else
		{
			avatarView.setImageResource(avatarIds[0]);
			avatarResId = avatarIds[0];
			ArrayList<User> users = database.queryUsers(database.sqlQueries.getQuery("GetAllUsers"));
			if (users.size() == 0)
			{
				cancelButton.setVisibility(View.GONE);
				noUsersExist = true;
			}
		}

		// Tweak the title based on the edition.
		String editionName = app.getEdition() == LessonStage.Intro ? "Human Japanese" : "Human Japanese Intermediate";

		// Display the welcome headline.
		welcomeText.setText("Welcome to " + editionName + "!");

		// Show the "welcome to the new human japanese" dialog once to users upgrading from the earlier version.
		boolean prevShown = app.database.getSystemSettingInt("ShowedWelcomeMessageKey", 0) != 0;
		boolean noPreviousVersion = app.database.getSystemSettingInt("PreviousAppVersionNumberKey", 0) == 0;
		boolean hasCurrentVersion = app.database.getSystemSettingInt("CurrentAppVersionNumberKey", 0) != 0;
		if (noPreviousVersion && hasCurrentVersion && app.getEdition() == LessonStage.Intro && !prevShown)
		{
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("Welcome to the new Human Japanese!")
				.setMessage(
					"It looks like you\u2019ve just upgraded from a previous version of Human Japanese. We\u2019ve made lots of " +
					"changes to improve your learning experience, including an all new design, more intelligent quizzes, " +
					"dozens of new photos, a new vocab lookup system that\u2019s built into every example sentence, and more. " +
					"\n\n" +
					"We explain how it all works in the updated Introduction chapter. Please take a look as you get " +
					"your bearings in the refreshed app." +
					"\n\n" +
					"Please note that because of the scope of this overhaul, we couldn't preserve your current place " +
					"in the text. The fastest way to get back to where you were will be to turn off Chapter Locking in " +
					"Menu > Preferences and then find your old location in Chapters. Apologies for the inconvenience. " +
					"This won't happen in future upgrades. Please write us at support@company.example if you have " +
					"any trouble." +
					"\n\n" +
					"Also, just to let you know, the long awaited sequel to this app, Human Japanese Intermediate, is now " +
					"available on Google Play. We hope when you\u2019re ready to go on to the next level, you\u2019ll give it a try." +
					"\n\n" +
					"Thanks again for using Human Japanese, and best wishes on your studies!" +
					"\n\n" +
					"The Human Japanese Team")
				.setNegativeButton("Show me Intermediate.", new StoreRedirectListener(this, this, app))
				.setPositiveButton("Got it. Let's get started!", new DismissWelcomeListener(this))
				.show();

			// Store the fact that we've shown the welcome messagebox.
			app.database.setSystemSetting("ShowedWelcomeMessageKey", 1);
		}
	}

	public void btnCancel_Pressed(View view)
	{
		// Tell the system we cancelled. We don't update the user in the database because no changes can take place.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void btnDone_Pressed(View view)
	{
		// Try to find a user with the chosen name.
		String userName = usernameField.getText().toString().trim();
		// This yields the full package:type/name form, which is what gets stored.
		String avatarName = getResources().getResourceName(avatarResId);

		// Make sure a name was entered.
		if (userName == null || userName.length() == 0)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle("Please enter a username");
			alert.setMessage("Please enter a username we can use to keep track of your progress.");
			alert.setNegativeButton("OK", null);
			alert.show();
			return;
		}

		// Make sure the desired username isn't taken.
		ArrayList<User> allUsers = database.getAllUsers();
		boolean nameTaken = false;
		for(User user : allUsers)
		{
			// The user being edited is skipped so that keeping the same name is not a conflict.
			// Names are trimmed and compared ignoring case.
			boolean userIsBeingSkipped = (editingUser != null && user.userId == editingUser.userId);
			if (userIsBeingSkipped) continue;
			else if (user.username.trim().equalsIgnoreCase(userName)) {
				nameTaken = true;
				break;
			}
		}
		if (nameTaken)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle("Username already in use");
			alert.setMessage("The name you selected is already in use by another user. Please choose a different name and try again.");
			alert.setNegativeButton("OK", null);
			alert.show();
			return;
		}

		// If we're editing a user, update the user in the database. Otherwise create a new user with
		// the entered name.
		Intent sender = getIntent();
		if (isEditing)
		{
			int userId = editingUser.userId;

			// Build the update command and its parameters.
			DatabaseCommand command = new DatabaseCommand(database.connection);
			command.source = database.sqlQueries.getQuery("UpdateUser");
			DatabaseParameter idParam = new DatabaseParameter("@ID", DbDataType.Int32);
			command.parameters.add(idParam);
			DatabaseParameter nameParam = new DatabaseParameter("@Name", DbDataType.String);
			command.parameters.add(nameParam);
			DatabaseParameter avatarParam = new DatabaseParameter("@AvatarImageFilePath", DbDataType.String);
			command.parameters.add(avatarParam);
			// The ID is passed as a string.
			idParam.value = String.valueOf(userId);
			nameParam.value = userName;
			avatarParam.value = avatarName;
			if (command.connection == null)
			{
				throw new RuntimeException("Execute non-query can only be called on a DatabaseCommand object that has been associated with a database.");
			}
			// getCurrentUser is called only when exactly one row was updated, and its return value
			// is ignored.
			if (command.connection.executeUpdate(command) == 1)
			{
				database.getCurrentUser();
			}
			sender.putExtra("UserEdited", true);
		}
		else
		{
			int newUserId = database.addUser(userName, avatarName);
			// A newly created user becomes the current user.
			database.setCurrentUser(newUserId);
			sender.putExtra("UserCreated", true);
		}

		// Return the requested mode to the user that called us.
		setResult(RESULT_OK, sender);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// If at least one user exists, use the regular back behavior.
		if (!noUsersExist) {
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		// If the user is creating their first user, it doesn't make sense to go back.
		else
		{
			String editionName = this.app.getEdition() == LessonStage.Intro ? "Human Japanese" : "Human Japanese Intermediate";
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setTitle("Exit " + editionName + "?");
			alert.setMessage(editionName + " needs at least one user in order to run. " +
					"Do you want to create a user now or exit the app?");
			// Create user only dismisses the dialog and stays on this screen.
			alert.setNegativeButton("Create user", null);
			alert.setPositiveButton("Exit", new ExitAppListener(this));
			alert.show();
		}
	}
}
