/*
 * Runs the main menu. It hides the upgrade button in paid builds and the other-apps button outside
 * the Intro edition, and it opens each sub-screen for a result behind a shared press throttle. The
 * extras of every OK result are merged into this activity's own launch intent, which back and Done
 * also return. A sub-screen's flags therefore reach the caller whether the menu closes at once or
 * later.
 */
package app.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldanix.HumanJapaneseLite.R;

public class MainMenuActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.menu);

		this.skipBackTransition = true;

		HeaderBar pnlMenuHeader = (HeaderBar) this.findViewById(R.id.pnlMenuHeader);
		pnlMenuHeader.setBackButtonText("Done");
		pnlMenuHeader.setTitleText("Main Menu");

		Button btnUpgrade = (Button) this.findViewById(R.id.btnUpgrade);

		JapaneseApplication app = (JapaneseApplication) this.getApplication();

		if (!app.isFreeVersion()) {
			btnUpgrade.setVisibility(View.GONE);
		}

		app = (JapaneseApplication) this.getApplication();

		Button btnOtherApps = (Button) this.findViewById(R.id.btnOtherApps);

		LessonStage edition = app.getEdition();

		if (edition != LessonStage.Intro) {
			btnOtherApps.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (resultCode == Activity.RESULT_OK) {
			// Assumes an OK result always carries an intent; getBoolean yields false when
			// ExitToMainText is absent, so only an explicit true closes the menu.
			Bundle extras = resultIntent.getExtras();

			// Exit to the main text only if the ExitToMainText parameter is set
			// in the returned intent.
			if (extras.getBoolean("ExitToMainText")) {
				Intent returnIntent = this.getIntent().putExtras(extras);

				this.setResult(Activity.RESULT_OK, returnIntent);
				this.finish();
			} else {
				// Extras are still merged here so a later back press returns them with the menu's
				// own result.
				Intent returnIntent = this.getIntent().putExtras(extras);

				this.setResult(Activity.RESULT_OK, returnIntent);
			}
		}
	}

	public void btnAction_Pressed(View target) {
		return;
	}

	public void btnUsers_Pressed(View target) {
		// All five navigation buttons use the same throttle key, so a press on any one blocks the
		// others until ContentPolicy.INTERVAL has passed.
		if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.INTERVAL)) {
			return;
		}

		Intent intent = new Intent(this, UserListActivity.class);
		// Request codes differ per screen, but onActivityResult ignores them and treats every
		// result alike.
		startActivityForResult(intent, 8);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void btnPreferences_Pressed(View target) {
		if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.INTERVAL)) {
			return;
		}

		Intent intent = new Intent(this, PreferencesActivity.class);
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void btnAbout_Pressed(View target) {
		if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.INTERVAL)) {
			return;
		}

		Intent intent = new Intent(this, AboutActivity.class);
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void btnBookmarks_Pressed(View target) {
		if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.INTERVAL)) {
			return;
		}

		Intent intent = new Intent(this, BookmarksActivity.class);
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void btnOtherApps_Pressed(View target) {
		if (!ThrottleGate.isIntervalElapsed("GeneralPurposeChromeButtonPress", ContentPolicy.INTERVAL)) {
			return;
		}

		Intent intent = new Intent(this, OtherAppsActivity.class);
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void btnUpgrade_Pressed(View target) {
		// Unlike the navigation buttons, upgrade is not throttled.
		ResourcePackChecker.openStoreForApp(this, (JapaneseApplication) this.getApplication());
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with the launch intent, carrying any extras merged in from sub-screen
		// results.
		this.setResult(Activity.RESULT_OK, this.getIntent());
		super.onBackPressed();
	}

	@Override
	public void btnBack_Pressed(View target) {
		this.setResult(Activity.RESULT_OK, this.getIntent());
		// Done mirrors the back key, so both exits return the same result.
		super.btnBack_Pressed(target);
	}
}
