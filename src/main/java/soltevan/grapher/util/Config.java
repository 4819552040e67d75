package soltevan.grapher.util;

import java.util.prefs.Preferences;

/** Per-user settings of the grapher, kept with java.util.prefs. */
public class Config {

	private static Config instance;
	private final Preferences prefs = Preferences.userNodeForPackage(Config.class);

	public static synchronized Config getInstance() {
		if (instance == null)
			instance = new Config();
		return instance;
	}

	/** Whether the 3D view got going (in the previous run until this run's view does). */
	public boolean isLastRunSuccessful() {
		return prefs.getBoolean("lastRunSuccessful", false);
	}

	public void setLastRunSuccessful(boolean successful) {
		prefs.putBoolean("lastRunSuccessful", successful);
	}

	public boolean isAntiAliasEnabled() {
		return prefs.getBoolean("antiAlias", true);
	}

	public int getCustomResolution() {
		return prefs.getInt("customResolution", 2000);
	}

	public void setCustomResolution(int resolution) {
		prefs.putInt("customResolution", resolution);
	}

	public boolean isVideoCardError() {
		return prefs.getBoolean("videoCardError", false);
	}

	public void setVideoCardError(boolean error) {
		prefs.putBoolean("videoCardError", error);
	}
}
