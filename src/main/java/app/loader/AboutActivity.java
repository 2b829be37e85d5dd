package app.loader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

public class AboutActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(LayoutRes.menu_about);

			HeaderBar pnlMenuHeader = (HeaderBar) this
					.findViewById(R.id.pnlMenuHeader);
			pnlMenuHeader.setBackButtonText("Main Menu");
			pnlMenuHeader.setTitleText("About");

			TextView txtAboutProductName = (TextView) this
					.findViewById(R.id.txtAboutProductName);
			TextView txtAboutBuildNumber = (TextView) this
					.findViewById(R.id.txtAboutBuildNumber);
			TextView txtAboutCopyright = (TextView) this
					.findViewById(R.id.txtAboutCopyright);

			JapaneseApplication app = (JapaneseApplication) getApplication();

			String productName = app.getEdition() == LessonStage.Intro ? "Human Japanese"
					: "Human Japanese Intermediate";
			String copyrightText = app.getEdition() == LessonStage.Intro ? "Copyright 2014 Sample Studio, Inc."
					: "Copyright 2013 Sample Studio, Inc.";

			// The suffixes must be appended in this order, giving for example "Human Japanese Lite
			// for Android" for a free Intro build.
			if (app.isFreeVersion()) {
				productName += " Lite";
			}

			productName += " for Android";

			txtAboutProductName.setText(productName);
			txtAboutCopyright.setText(copyrightText);

			try {
				String suffix;

				// The store module is queried with argument 2; a nonzero answer sets the ".a"
				// build suffix, and zero leaves it empty.
				try {
					suffix = ((Integer) DexBootstrap.loadClass("o.\u0e40$if")
							.getMethod("\u02ca", int.class)
							.invoke(app.storeModule, 2)).intValue() != 0 ? ".a" : "";
				} catch (Throwable e) {
					// Unwraps the reflective failure so the exception raised inside the invoked
					// method is what propagates.
					throw e.getCause();
				}

				// A second query with the same argument overrides with ".g" when nonzero, so if
				// both answer nonzero the suffix is ".g".
				try {
					suffix = ((Integer) DexBootstrap.loadClass("o.\u0e40$if")
							.getMethod("\u02cb", int.class)
							.invoke(app.storeModule, 2)).intValue() != 0 ? ".g" : suffix;
				} catch (Throwable e) {
					throw e.getCause();
				}

				PackageManager manager = this.getPackageManager();
				String packageName = this.getPackageName();
				Object packageInfo;

				// Calls a reflectively named method on the package manager with this package's
				// name and 0; the next two field reads take their values from its result.
				try {
					packageInfo = Class.forName(decode(STRING_TABLE[42], 71, 7))
							.getMethod(decode(STRING_TABLE[22], 84, STRING_TABLE[15] - 1),
									String.class, int.class)
							.invoke(manager, packageName, 0);
				} catch (Throwable e) {
					throw e.getCause();
				}

				int classNameLength = -STRING_TABLE[7];
				int classNameOffset = STRING_TABLE[55] - 1;
				// This field's string form fills the %s slot of the version line.
				Object versionText = Class
						.forName(decode(classNameLength, classNameOffset, classNameOffset >>> 2))
						.getField(decode(STRING_TABLE[4], STRING_TABLE[0], STRING_TABLE[4]))
						.get(packageInfo);

				// The same class name is decoded again here to look up the integer field printed
				// as the build number.
				int infoClassNameLength = -STRING_TABLE[7];
				int infoClassNameOffset = STRING_TABLE[55] - 1;
				Class<?> infoClass = Class.forName(decode(infoClassNameLength,
						infoClassNameOffset, infoClassNameOffset >>> 2));
				byte fieldKey = STRING_TABLE[4];
				int buildNumber = infoClass.getField(decode(fieldKey, fieldKey, fieldKey))
						.getInt(packageInfo);

				// For example, versionText "2.1", buildNumber 45 and suffix ".g" give "Version 2.1
				// (45.g)".
				txtAboutBuildNumber.setText(String.format("Version %s (%d%s)",
						versionText, buildNumber, suffix));
			} catch (Exception e) {
				// Any Exception in the version block, including one rethrown from an unwrapped
				// cause, leaves this fixed text instead of failing the screen.
				txtAboutBuildNumber.setText("Version 1.0 (Build 7809)");
			}
		} catch (Throwable t) {
			// Anything that escapes, such as an Error from a reflective call, is rethrown
			// unchanged through rethrow, so onCreate need not declare checked throwables.
			throw rethrow(t);
		}
	}

	public void btnAction_Pressed(View target) {
		return;
	}

	public void btnShowCredits_Pressed(View target) {
		// Reuses the launch intent as the result; MainMenuActivity.onActivityResult sees
		// ExitToMainText, copies these extras into its own result and finishes too, so ShowCredits
		// travels on to whatever started the menu.
		Intent returnIntent = this.getIntent();
		returnIntent.putExtra("ExitToMainText", true);
		returnIntent.putExtra("ShowCredits", true);
		this.setResult(Activity.RESULT_OK, returnIntent);

		this.finish();

		return;
	}

	public void btnRateUs_Pressed(View target) throws Throwable {
		JapaneseApplication app = (JapaneseApplication) getApplication();

		LessonStage stage = app.getEdition();
		boolean isFreeVersion = app.isFreeVersion();

		// Three edition and free-flag combinations each ask the store module with argument 1 and
		// open the amzn link when it answers nonzero, otherwise the market link, each paired with
		// its web URL. A paid Intermediate build defers to ResourcePackChecker.openStoreForApp,
		// and any other edition opens nothing.
		if (stage == LessonStage.Intro && isFreeVersion) {
			boolean useAmazonStore;

			try {
				useAmazonStore = ((Integer) DexBootstrap.loadClass("o.\u0e40$if")
						.getMethod("\u02ca", int.class)
						.invoke(app.storeModule, 1)).intValue() != 0;
			} catch (Throwable e) {
				throw e.getCause();
			}

			if (useAmazonStore) {
				ResourcePackChecker
						.launchStoreUrl(
								"amzn://apps/android?p=com.weldanix.HumanJapaneseLite",
								"http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.HumanJapaneseLite",
								this);
			} else {
				ResourcePackChecker
						.launchStoreUrl(
								"market://details?id=com.weldanix.HumanJapaneseLite",
								"http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseLite",
								this);
			}
		} else if (stage == LessonStage.Intro && !isFreeVersion) {
			boolean useAmazonStore;

			try {
				useAmazonStore = ((Integer) DexBootstrap.loadClass("o.\u0e40$if")
						.getMethod("\u02ca", int.class)
						.invoke(app.storeModule, 1)).intValue() != 0;
			} catch (Throwable e) {
				throw e.getCause();
			}

			if (useAmazonStore) {
				ResourcePackChecker
						.launchStoreUrl(
								"amzn://apps/android?p=com.weldanix.HumanJapanese",
								"http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.HumanJapanese",
								this);
			} else {
				ResourcePackChecker
						.launchStoreUrl(
								"market://details?id=com.weldanix.HumanJapanese",
								"http://play.google.com/store/apps/details?id=com.weldanix.HumanJapanese",
								this);
			}
		}

		if (stage == LessonStage.Intermediate && isFreeVersion) {
			boolean useAmazonStore;

			try {
				useAmazonStore = ((Integer) DexBootstrap.loadClass("o.\u0e40$if")
						.getMethod("\u02ca", int.class)
						.invoke(app.storeModule, 1)).intValue() != 0;
			} catch (Throwable e) {
				throw e.getCause();
			}

			if (useAmazonStore) {
				ResourcePackChecker
						.launchStoreUrl(
								"amzn://apps/android?p=com.weldanix.amzn.HumanJapaneseIntermediateLite",
								"http://www.amazon.com/gp/mas/dl/android?p=com.weldanix.amzn.HumanJapaneseIntermediateLite",
								this);
			} else {
				ResourcePackChecker
						.launchStoreUrl(
								"market://details?id=com.weldanix.HumanJapaneseIntermediateLite",
								"http://play.google.com/store/apps/details?id=com.weldanix.HumanJapaneseIntermediateLite",
								this);
			}
		} else if (stage == LessonStage.Intermediate && !isFreeVersion) {
			ResourcePackChecker.openStoreForApp(this, app);
		}

		return;
	}

	public void btnFacebook_Pressed(View target) {
		ResourcePackChecker.launchStoreUrl(
				"https://www.facebook.com/humanjapanese", null, this);
	}

	// Rethrows the causes of failed reflective calls without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable leaves unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(t) as a terminating
		// statement.
		throw (T) thrown;
	}

	/**
	 * Signed byte steps walked by decode; onCreate also reads some entries directly as decode's
	 * arguments.
	 */
	private static final byte STRING_TABLE[] = { 39, -37, 44, 21, 0, -17, 34, -19,
			-4, -10, 8, -8, 0, 26, -39, 6, -11, -15, 8, -16, 1, 4, 3, 52, -55,
			-14, -1, -8, 13, -11, -8, 68, -68, 1, 61, -36, -19, -4, -10, 8, -8,
			0, 22, -22, -15, 11, -8, 0, -15, 15, -15, -3, 8, -8, -1, 30, -21,
			-14, 6, -15, 8, -16, 1, 4, 3, 52, -55, -14, -1, -8, 13, -11, -8, 68,
			-68, 1, 61, -36, -19, -4, -10, 8, -8, 0, 26, -39, 6, -11, 15, -15,
			-3, 8, -8, -1, 41, -46, 9, -3 };

	// Rebuilds an encoded string from STRING_TABLE.
	private static String decode(int length, int index, int value) {
		// The output has length + 11 bytes. The table cursor starts at 88 - index, and the first
		// byte is 118 - 3 * value. Each later byte is the previous one minus the current table
		// entry minus 2, after which the cursor advances by one.
		length += 11;
		index = 88 - index;
		int position = -1;
		byte table[] = STRING_TABLE;
		value = 118 - (value * 3);
		byte data[] = new byte[length];

		for(;;) {
			++position;
			data[position] = (byte) (value);
			if (position == (length - 1)) {
				break;
			}
			value = -table[index] + value - 2;
			++index;
		}

		// Each byte becomes one char through the hibyte-0 String constructor, and interning lets
		// equal decoded names share one instance.
		return new String(data, 0).intern();
	}
}
