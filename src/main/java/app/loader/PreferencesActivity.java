/*
 * Preferences screen for the current user. onCreate reads the ChapterLockingEnabled and TextSize
 * settings from the user repository's content and checks the matching radio buttons. Each radio's
 * click handler writes a new value back through setCurrentUserSetting. The two locking handlers
 * write only when the value actually changes, and then explain the new mode in an info dialog.
 * TextSize uses 0, 1 and 2 for small, medium and large.
 */
package app.loader;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.weldanix.HumanJapaneseLite.R;

public class PreferencesActivity extends BaseActivity {
    private RadioButton largeRadio = null;
    private RadioButton mediumRadio = null;
    private ResultHolder preferences = null;
    private UserDataRepository session = null;
    private RadioButton smallRadio = null;
    private RadioButton unlockRadio = null;
    private RadioButton roamRadio = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.menu_preferences);
        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Main Menu");
        header.setTitleText("Preferences");
        this.unlockRadio = (RadioButton) findViewById(R.id.rdoPreferencesUnlockAsYouGo);
        this.roamRadio = (RadioButton) findViewById(R.id.rdoPreferencesRoamFreely);
        this.smallRadio = (RadioButton) findViewById(R.id.rdoPreferencesSmall);
        this.mediumRadio = (RadioButton) findViewById(R.id.rdoPreferencesMedium);
        this.largeRadio = (RadioButton) findViewById(R.id.rdoPreferencesLarge);
        this.session = ((JapaneseApplication) getApplication()).database;
        this.preferences = ((JapaneseApplication) getApplication()).userRepository;
        this.preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled");
        // Any nonzero value counts as enabled, so locking is on unless the stored setting is
        // exactly 0.
        boolean lockingEnabled = true;
        if (this.preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled") == 0) {
            lockingEnabled = false;
        }
        // Exactly one of the two locking radios ends up checked.
        if (lockingEnabled) {
            this.unlockRadio.setChecked(true);
        } else {
            this.roamRadio.setChecked(true);
        }
        // A stored value other than 0, 1 or 2 leaves all three size radios unchecked.
        int currentUserSettingInt = this.preferences.content.getCurrentUserSettingInt("TextSize");
        if (currentUserSettingInt == 0) {
            this.smallRadio.setChecked(true);
        } else if (currentUserSettingInt == 1) {
            this.mediumRadio.setChecked(true);
        } else if (currentUserSettingInt == 2) {
            this.largeRadio.setChecked(true);
        }
    }

    public void btnAction_Pressed(View target) {
    }

    /**
     * Called on every click of this radio, even when it is already checked; the stored value, not
     * the radio's state, decides whether anything happens.
     */
    public void rdoPreferencesUnlockAsYouGo_Pressed(View target) {
        boolean lockingEnabled = true;
        if (this.preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled") == 0) {
            lockingEnabled = false;
        }
        // Only a change from 0 writes 1 and shows the dialog; clicking again while locking is
        // already enabled does nothing.
        if (!lockingEnabled) {
            this.preferences.content.setCurrentUserSetting("ChapterLockingEnabled", 1);
            // The message is built up in pieces, and sb5 holds the full text.
            StringBuilder sb = new StringBuilder();
            sb.append("We've re-enabled the unlock-as-you-go feature. ");
            sb.append("If you had previously used chapter reviews out of order ");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(sb.toString());
            sb2.append("and successfully passed some of them, there may be ");
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2.toString());
            sb3.append("unlocked chapters past swaths of locked chapters. ");
            StringBuilder sb4 = new StringBuilder();
            sb4.append(sb3.toString());
            sb4.append("You can remedy this by simply completing ");
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb4.toString());
            sb5.append("the chapter reviews from earlier chapters.");
            // A negative button with a null listener just dismisses the dialog.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Unlock-as-you-go mode enabled").setMessage(sb5.toString()).setNegativeButton("OK", null).show();
        }
    }

    /**
     * Mirrors the unlock handler: it reads the stored setting, not the radio state.
     */
    public void rdoPreferencesRoamFreely_Pressed(View target) {
        boolean lockingEnabled = true;
        if (this.preferences.content.getCurrentUserSettingInt("ChapterLockingEnabled") == 0) {
            lockingEnabled = false;
        }
        // Only a change from enabled writes 0 and shows the dialog; clicking again while roaming
        // is already on does nothing.
        if (lockingEnabled) {
            this.preferences.content.setCurrentUserSetting("ChapterLockingEnabled", 0);
            StringBuilder sb = new StringBuilder();
            sb.append("All chapters and reviews are now open to you. ");
            sb.append("We'll keep track of which ones you've unlocked in the ");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(sb.toString());
            sb2.append("background, just in case you want to re-enable this ");
            // sb3 holds the full message text.
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2.toString());
            sb3.append("feature later.");
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Roam freely mode enabled").setMessage(sb3.toString()).setNegativeButton("OK", null).show();
        }
    }

    public void rdoPreferencesSmall_Pressed(View target) {
        // Writes on every click, even when the stored value is already 0.
        this.preferences.content.setCurrentUserSetting("TextSize", 0);
    }

    public void rdoPreferencesMedium_Pressed(View target) {
        // Writes on every click, even when the stored value is already 1.
        this.preferences.content.setCurrentUserSetting("TextSize", 1);
    }

    public void rdoPreferencesLarge_Pressed(View target) {
        // Writes on every click, even when the stored value is already 2.
        this.preferences.content.setCurrentUserSetting("TextSize", 2);
    }
}
