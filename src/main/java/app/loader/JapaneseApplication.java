/*
 * Builds the app-wide objects at process start and keeps them for every screen. These are a
 * UserDataRepository over the external files directory and a ResultHolder over it. Two more
 * objects are created by name through DexBootstrap, and there is a SoundPlayer. onCreate then
 * compares the installed version number with two stored settings and rewrites them, so fresh
 * installs, upgrades and upgrades from the earlier app can be told apart. getEdition resolves the
 * edition from the package name and caches it.
 */
package app.loader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Application class that sets up app-wide services like the database.
 */
public class JapaneseApplication extends Application
{
	/**
	 * Set to NotSet in onCreate, so the first getEdition call computes the value and caches it
	 * here.
	 */
	private LessonStage edition;

	UserDataRepository database;
	ResultHolder userRepository;
	/**
	 * Typed as Object because its class is reached by name through DexBootstrap, not referenced
	 * directly.
	 */
	Object book;

	SoundPlayer soundPlayer;
	Object storeModule;

	@Override
	public void onCreate() {
		// Any Throwable from setup, including checked ones from the reflective calls, is rethrown
		// unchanged through sneakyThrow, so onCreate needs no throws clause.
		try {
			super.onCreate();

			// Ends with a slash, so UserDataRepository and SoundPlayer receive a directory prefix
			// ready for file names.
			String dataPath = getExternalFilesDir(null).getAbsolutePath() + "/";
			Context context = getApplicationContext();

			edition = LessonStage.NotSet;

			database = new UserDataRepository(context, dataPath);
			// ResultHolder wraps database, so database must be built first.
			userRepository = new ResultHolder(database);

			try {
				// This must run after database and userRepository are assigned, because both are
				// passed to the constructor. A failure inside the constructor is unwrapped at the
				// catch below, so its own exception propagates.
				book = DexBootstrap.loadClass("o.\u0406").getDeclaredConstructor(new Class[] { Context.class, JapaneseApplication.class, UserDataRepository.class, ResultHolder.class }).newInstance(new Object[] { context, this, database, userRepository });
			} catch (Throwable e) {
				throw e.getCause();
			}

			soundPlayer = new SoundPlayer(context, dataPath);

			try {
				// This receives this application object after database, userRepository,
				// book and soundPlayer have all been assigned.
				storeModule = DexBootstrap.loadClass("o.\u0e40$if").getDeclaredConstructor(new Class[] { JapaneseApplication.class, Context.class }).newInstance(new Object[] { this, context });
			} catch (Throwable e) {
				throw e.getCause();
			}

			// If the package has been updated since the last version we stored, update the stored version numbers.
			int newVersion = getAppVersionNumber();
			// A stored value of 0 means the version was never recorded.
			int curVersion = database.getSystemSettingInt("CurrentAppVersionNumberKey", 0);
			int prevVersion = database.getSystemSettingInt("PreviousAppVersionNumberKey", 0);
			// If the version could not be read, the value is -1 and this test fails, so nothing is
			// written. For example, stored 3 and installed 5 give previous 3 and current 5.
			if (newVersion > curVersion) {
				// Previous 0 with a non-zero current is the marker CreateUserActivity reads as an
				// upgrade from the earlier app. A fresh install stores the same version in both
				// settings, so the welcome dialog stays hidden.
				if (curVersion == 0 && prevVersion == 0) {
					// If no versions are stored yet but user data already exists, this is likely
					// an upgrade from the earlier version of the app.
					if (hasExistingData()) {
						database.setSystemSetting("PreviousAppVersionNumberKey", 0);
						database.setSystemSetting("CurrentAppVersionNumberKey", newVersion);
					} else {
						database.setSystemSetting("PreviousAppVersionNumberKey", newVersion);
						database.setSystemSetting("CurrentAppVersionNumberKey", newVersion);
					}
				} else {
					// The stored current value moves down to previous before the new number is
					// written, so each upgrade shifts the pair by one.
					database.setSystemSetting("PreviousAppVersionNumberKey", curVersion);
					database.setSystemSetting("CurrentAppVersionNumberKey", newVersion);
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * This always returns false.
	 */
	public boolean isFreeVersion() {
		return false;
	}

	/**
	 * Returns the edition of the current application instance, either Introduction or Intermediate.
	 */
	public final LessonStage getEdition() {
		// NotSet marks the value as not yet resolved. It is computed once from the package name
		// and then cached.
		if (edition == LessonStage.NotSet) {
			String packageName = getPackageName();
			// Package names are compared ignoring case.
			if (packageName.equalsIgnoreCase("com.example.HumanJapanese") ||
				packageName.equalsIgnoreCase("com.example.HumanJapaneseLite") ||
				packageName.equalsIgnoreCase("com.example.amzn.HumanJapanese") ||
				packageName.equalsIgnoreCase("com.example.amzn.HumanJapaneseLite")) {
				edition = LessonStage.Intro;
			} else if (packageName.equalsIgnoreCase("com.example.HumanJapaneseIntermediate") ||
					packageName.equalsIgnoreCase("com.example.HumanJapaneseIntermediateLite") ||
					packageName.equalsIgnoreCase("com.example.amzn.HumanJapaneseIntermediate") ||
					packageName.equalsIgnoreCase("com.example.amzn.HumanJapaneseIntermediateLite")) {
				edition = LessonStage.Intermediate;
			} else {
				// Any unrecognised package name falls back to Intro.
				edition = LessonStage.Intro;
			}
		}

		return edition;
	}

	// Returns the app's version number, or -1 if it can't be read.
	private int getAppVersionNumber() throws Throwable {
		try {
			PackageManager manager = getPackageManager();
			String packageName = getPackageName();
			Object result;
			try {
				// The reflective call receives the package name and the flag 0 as its String and
				// int arguments. The array is filled out of order, but the positions match the
				// parameter list.
				Object[] args = new Object[2];
				args[1] = 0;
				args[0] = packageName;
				int offset = -encodedStrings[34];
				byte length = encodedStrings[4];
				result = Class.forName(decodeString(offset, length, length | 7).intern())
						.getMethod(decodeString(74, encodedStrings[7], stringKey & 0xf).intern(), String.class, int.class).invoke(manager, args);
			} catch (Throwable e) {
				// The invoked method's own exception is rethrown from its wrapper. Any Exception,
				// wrapped or not, ends at the outer catch as -1, while an Error escapes through
				// the throws clause.
				throw e.getCause();
			}
			int offset = stringKey >>> 2;
			byte length = encodedStrings[80];
			// A public int field of the call's result is read reflectively and returned as the
			// version number.
			return Class.forName(decodeString(offset, length, length + 4).intern()).getField(decodeString(encodedStrings[4], encodedStrings[43], encodedStrings[4]).intern()).getInt(result);
		} catch (Exception ex) {
			return -1;
		}
	}

	// Returns true if we believe there's existing user data in the app based on the data version set in sharedPreferences
	// and the existence of the user's guide stylesheet in external storage.
	private boolean hasExistingData() {
		boolean result;
		try {
			// Either the stored DataVersion or the stylesheet file alone counts as existing data.
			// Any exception counts as no data, which takes the fresh-install path.
			int dataVersion = getApplicationContext().getSharedPreferences("HumanJapanesePreferences", Context.MODE_PRIVATE).getInt("DataVersion", 0);
			String path = getExternalFilesDir(null).getAbsolutePath() + "/css/usersguide.css";
			// The file check runs first, so dataVersion matters only when the stylesheet is
			// absent.
			result = new File(path).exists() || dataVersion > 0;
		}
		catch (Exception ex)
		{
			result = false;
		}
		return result;
	}

	// Obfuscated string decoding: Start.
	private static final byte encodedStrings [] = {4,125,-127,-13,0,17,-34,19,4,10,-8,8,0,-26,39,-6,11,15,-8,16,-1,-4,-3,-52,55,14,1,8,-13,11,8,-68,68,-1,-61,36,19,4,10,-8,8,0,-22,22,15,-11,8,0,15,15,-8,16,-1,-4,-3,-52,55,14,1,8,-13,11,8,-68,68,-1,-61,36,19,4,10,-8,8,0,-26,39,-6,11,-15,15,3,-8,8,1,-41,46,-9,3};
	/**
	 * Private and never written, it is read only by getAppVersionNumber to derive decodeString
	 * arguments.
	 */
	private static int stringKey = 117;

	// Builds a string whose characters are derived from running differences stored in encodedStrings.
	private static String decodeString(int offset, int lengthKey, int start) {
		byte[] source = encodedStrings;
		// Reading starts at index 78 minus offset, so a larger offset starts earlier in the table.
		int i = 78 - offset;
		// The first character is 118 minus three times start; each later one adds the next table
		// byte, minus 2, to the previous one.
		int current = 118 - start * 3;
		int index = 0;
		// The result length is 33 minus lengthKey. The first byte is written before the length
		// check, so the length must be at least 1.
		int length = 33 - lengthKey;
		byte[] result = new byte[length];

		while(true) {
			result[index++] = (byte) current;
			// The two-argument String constructor sets each char's high byte to 0, so every byte
			// becomes one char from 0 to 255.
			if(index==length) return new String(result, 0);
			// current is an int, but each store casts it to a byte, so the output keeps only its
			// low eight bits.
			current = source[i++] + current - 2;
		}
	}
	// Obfuscated string decoding: End.

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the Throwable is rethrown as it
		// is. The RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
