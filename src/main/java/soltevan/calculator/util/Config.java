/*
 * Keeps per-user values in the Preferences node for this class's package, reached through one
 * lazily created shared instance. Each getter reads a named key and falls back to a default when
 * the key is absent. Each setter writes its key at once. No value is cached in fields, so each
 * call sees what is stored.
 */
package soltevan.calculator.util;

import java.util.UUID;
import java.util.prefs.Preferences;

/** Per-user settings of the shared code, kept with java.util.prefs. */
public class Config {

	private static Config instance;
	private final Preferences prefs = Preferences.userNodeForPackage(Config.class);

	/**
	 * synchronized so that two threads calling this for the first time at once still end up with a
	 * single instance.
	 */
	public static synchronized Config getInstance() {
		if (instance == null)
			instance = new Config();
		return instance;
	}

	public String getSerialNumber() {
		return prefs.get("serialNumber", "");
	}

	public void setSerialNumber(String serialNumber) {
		prefs.put("serialNumber", serialNumber);
	}

	/** The ID is created on first use, or anew when renew is true, and stored. */
	public String getUserID(boolean renew) {
		String id = prefs.get("userID", "");
		// An empty stored ID counts as absent, so a random UUID replaces it and is saved for later
		// calls.
		if (renew || id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs.put("userID", id);
		}
		return id;
	}

	public int getUsedTotal() {
		return prefs.getInt("usedTotal", 0);
	}

	public void incrementUsedTotal() {
		// An unset count reads as 0, so the first call stores 1.
		prefs.putInt("usedTotal", getUsedTotal() + 1);
	}

	public int getUsedDays() {
		return prefs.getInt("usedDays", 0);
	}

	public void incrementUsedDays() {
		prefs.putInt("usedDays", getUsedDays() + 1);
	}

	public long getTrialStartDate() {
		// Returns 0 when no start has been stored.
		return prefs.getLong("trialStartDate", 0);
	}

	public void setTrialStartDate(long date) {
		prefs.putLong("trialStartDate", date);
	}

	public long getTrialLastUsedDate() {
		return prefs.getLong("trialLastUsedDate", 0);
	}

	public void setTrialLastUsedDate(long date) {
		prefs.putLong("trialLastUsedDate", date);
	}

	public boolean isPromptReviewEnabled() {
		// Defaults to true until a value has been stored.
		return prefs.getBoolean("promptReview", true);
	}

	public void setPromptReviewEnabled(boolean enabled) {
		prefs.putBoolean("promptReview", enabled);
	}
}
