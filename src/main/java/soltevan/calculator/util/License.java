/*
 * Holds process-wide licensing and platform state in static fields that a product subclass fills
 * in before calling initLicense. initLicense first records usage counts in Config and then derives
 * the edition from the stored serial number. Feature gates call isLimitedEdition, which in the
 * free edition shows an upgrade dialog, may open the compare page and reports analytics. Browser
 * and store actions all go through openURL. The operating system and JVM data model are read once
 * from system properties and then cached.
 */
package soltevan.calculator.util;

import java.net.URI;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public abstract class License {

	public static final int FREE_EDITION = 1;
	public static final int PROFESSIONAL_EDITION = 3;

	public static int MAX_FREE_EQ = 5;
	/**
	 * Stays 0 until a subclass assigns it; getMaxPrecision returns it only in the free edition.
	 */
	public static int MAX_PRECISION_FREE;

	public static final int WINDOWS = 1;
	public static final int MAC = 2;
	public static final int LINUX = 3;

	public static final String year = "2021";

	public enum Feature {
		ADD, PRINT_EQUATIONS, PRECISION, RESOLUTION, TABLE, COPY_GRAPH, SAVE_GRAPH, PRINT_GRAPH, SAVE_OBJ
	}

	/**
	 * 1: Free Edition, 3: Professional Edition
	 */
	protected static int edition;
	protected static Version version;
	/**
	 * Whether this is a major version release.
	 */
	protected static boolean versionMajor;

	/**
	 * Set by the subclass init; prefix followed by pCode forms the required start of a
	 * professional serial number, and fileExtension also prefixes analytics categories.
	 */
	protected static String productName, executableName, fileExtension, prefix, pCode;

	protected static String storeID_free,storeID_professional;

	protected static String UPDATE_URL, PRODUCT_URL, BUY_URL, HELP_URL, CONTACT_URL, COMPARE_URL, FREE_DOWNLOAD_URL,
			WHATS_NEW_BLOG_URL;

	/**
	 * -1 means not yet detected; getOS replaces it on its first call.
	 */
	private static int OS = -1;
	private static String arch = null;

	private static boolean updateAvailable = false;

	/**
	 * Any failure, including a malformed URL or a null one from an unset field, goes to
	 * Util.reportError rather than to the caller.
	 */
	public static void openURL(String url) {
		System.out.println("Opening URL: " + url);
		try {
			Util.browse(new URI(url));
		} catch (Throwable e) {
			Util.reportError(e);
		}
	}

	/**
	 * In the Free Edition, offers an upgrade and returns true.
	 */
	public static boolean isLimitedEdition(Feature feature) {
		return isLimitedEdition(feature, "This feature is not available in Free Edition.");
	}

	/**
	 * In the Free Edition, shows the message with an upgrade offer and returns true.
	 */
	public static boolean isLimitedEdition(Feature feature, String msg) {
		// Returning false lets the caller proceed. Every other edition value, including 0 before
		// updateEdition has run, is treated as limited and returns true after the dialog.
		if (isProfessionalEdition())
			return false;
		if (ButtonType.YES == Util.showAlertAndWait(Alert.AlertType.INFORMATION,
				msg + "\n\nWould you like to upgrade?", ButtonType.YES, ButtonType.NO)) {
			Util.analyticsTrack(fileExtension() + "-limited", "YesBuy");
			purchase();
		} else {
			Util.analyticsTrack(fileExtension() + "-limited", "NoBuy");
		}
		String label = feature + ": " + msg;
		Util.analyticsTrackLimited(label, true);
		Util.analyticsTrackLimited(label, false);
		return true;
	}

	public static void showComparePage() {
		openURL(COMPARE_URL);
	}

	/**
	 * Opens the edition compare page in the browser.
	 */
	public static void purchase() {
		showComparePage();
	}

	/**
	 * Only Windows and Mac open a store page; on other systems nothing opens but the purchase is
	 * still tracked.
	 */
	public static void purchaseApp() {
		if(isWinOS())
			openURL("ms-windows-store://pdp/?ProductId=" + storeID_professional);
		else if(isMacOS())
			openURL("macappstore://userpub.itunes.apple.com/WebObjects/MZUserPublishing.woa/wa/addUserReview?id="
					+ storeID_professional + "&displayable-kind=30");

		Util.analyticsTrack("buyapp", "Professional");
	}

	/**
	 * Statistics are updated before the edition so usage is counted whatever the serial number is.
	 * Both steps need Config, and updateEdition needs prefix and pCode already set.
	 */
	protected static void initLicense() {
		updateUseStatistics();
		updateEdition();
	}

	public static void updateEdition() {
		// Starts from free and upgrades only on a matching serial. The serial from Config must be
		// non-null because it is upper-cased, which also lets lower-case input match.
		edition = FREE_EDITION;
		String serialNumber = Config.getInstance().getSerialNumber();
		serialNumber = serialNumber.toUpperCase();
		System.out.println("Serial Number: " + serialNumber);
		// A professional serial is exactly 33 characters and begins with prefix + pCode. Any other
		// stored serial is cleared, so an invalid one is not checked again on the next start.
		if (serialNumber.length() == 33) {
			if (serialNumber.startsWith(prefix + pCode)){
				edition = PROFESSIONAL_EDITION;
				System.out.println("Edition = PROFESSIONAL_EDITION");
			}
			else {
				System.out.println("Invalid.");
				Config.getInstance().setSerialNumber("");
			}
		} else {
			System.out.println("Invalid.");
			Config.getInstance().setSerialNumber("");
		}
		if(edition == FREE_EDITION && !serialNumber.isEmpty())
			Config.getInstance().setSerialNumber("");
	}

	public static void showHelp() {
		openURL(HELP_URL);
	}

	public static void showProductPage() {
		openURL(PRODUCT_URL);
	}

	public static void showContact() {
		openURL(CONTACT_URL);
	}
	public static void showFreeDownloadPage() {
		openURL(FREE_DOWNLOAD_URL);
	}
	public static boolean isFreeEdition() {
		return edition == FREE_EDITION;
	}

	public static boolean isProfessionalEdition() {
		return edition == PROFESSIONAL_EDITION;
	}
	public static boolean isPaidEdition() { return !isFreeEdition(); }
	public static Version version() {
		return version;
	}

	public static boolean isVersionMajor() {
		return versionMajor;
	}

	public static String productName() {
		return productName;
	}

	/**
	 * @return Constant identifier of the operating system running this program. One of: Windows, Mac, Linux.
	 */
	public static int getOS() {
		// Detected once and cached; any name not starting with Windows or Mac, for example
		// FreeBSD, counts as LINUX.
		if (OS == -1) {
			String osName = System.getProperty("os.name");
			if (osName.trim().startsWith("Windows")) {
				OS = WINDOWS;
			} else if (osName.trim().startsWith("Mac")) {
				OS = MAC;
			} else {
				OS = LINUX;
			}
		}
		return OS;
	}

	/**
	 * @return Data model bits of the JVM, e.g. 32 or 64.
	 */
	public static String getArch() {
		// If the property is absent the result is null, and the lookup repeats on each call.
		if (arch == null) {
			arch = System.getProperty("sun.arch.data.model");
		}
		return arch;
	}

	public static boolean isMacOS() {
		return getOS() == MAC;
	}

	public static boolean isWinOS() {
		return getOS() == WINDOWS;
	}

	public static boolean isLinuxOS() {
		return getOS() == LINUX;
	}

	public static String fileExtension() {
		return fileExtension;
	}

	public static String executableName() {
		return executableName;
	}

	public static boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public static void updateUseStatistics() {
		Config config = Config.getInstance();
		config.incrementUsedTotal();
		long now = System.currentTimeMillis();
		if (config.getTrialStartDate() == 0)
			config.setTrialStartDate(now);
		// Integer division by the milliseconds in a day gives a UTC day index, e.g. now =
		// 172,800,000 gives day 2. Used days therefore rise at most once per UTC day, however
		// often the app starts.
		long millsInDay = 86400000L;
		long today = now / millsInDay;
		long lastUsedDay = config.getTrialLastUsedDate() / millsInDay;
		if (today != lastUsedDay)
			config.incrementUsedDays();
		// Written after the comparison so the next start compares against this run.
		config.setTrialLastUsedDate(now);
	}

	public static boolean isSMC() {
		return "Smart Math Calculator".equals(productName);
	}

	public static boolean isGC3() {
		return "Graphing Calculator 3D".equals(productName);
	}

	public static void showWhatsNewBlog() {
		openURL(WHATS_NEW_BLOG_URL);
	}

	public static void promptAppStoreReview() {
		if (!Config.getInstance().isPromptReviewEnabled())
			return;
		Util.analyticsTrack("review", "Prompt");
		// The buttons are fresh instances, so the choice is identified by its text, and a null
		// result is treated as the dialog being closed. The store name reads Mac for any
		// non-Windows system.
		ButtonType result = Util.showAlertAndWait(Alert.AlertType.CONFIRMATION,
				"Rate this app in " + (isWinOS() ? "Windows" : "Mac") + " App Store?", new ButtonType("Yes"),
				new ButtonType("Later"), new ButtonType("Never"));
		if (result == null)
			Util.analyticsTrack("review", "Close");
		else if (result.getText().equals("Yes")) {
			String storeID;
			// The review goes to the store listing of the edition in use.
			if (isProfessionalEdition()) {
				storeID = storeID_professional;
			} else {
				storeID = storeID_free;
			}
			if (isWinOS())
				openURL("ms-windows-store://review/?ProductId=" + storeID);
			else if (isMacOS())
				openURL("macappstore://userpub.itunes.apple.com/WebObjects/MZUserPublishing.woa/wa/addUserReview?id="
						+ storeID + "&displayable-kind=30");
			Util.analyticsTrack("review", "Yes");
		} else if (result.getText().equals("Later"))
			Util.analyticsTrack("review", "Later");
		else if (result.getText().equals("Never")) {
			// Disabling the prompt in Config makes later calls return at the first check.
			Config.getInstance().setPromptReviewEnabled(false);
			Util.analyticsTrack("review", "Never");
		}
	}

	/**
	 * @return Either "Free Edition" or "Professional Edition".
	 */
	public static String getEdition() {
		if (edition == FREE_EDITION)
			return "Free Edition";
		else
			return "Professional Edition";
	}

	/**
	 * @return Max precision for the current edition.
	 */
	public static int getMaxPrecision(){
		// Any non-free edition gets Integer.MAX_VALUE, which puts no practical limit on precision.
		if (edition == FREE_EDITION)
			return MAX_PRECISION_FREE;
		else
			return Integer.MAX_VALUE;
	}

}
