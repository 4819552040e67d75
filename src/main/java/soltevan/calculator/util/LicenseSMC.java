/*
 * Fills the static fields of License for this product, choosing store IDs by operating system and
 * appending the user ID query to each page URL. It calls initLicense last so the serial check sees
 * the prefix and pCode set here.
 */
package soltevan.calculator.util;

public class LicenseSMC extends License {
	
	public static void init() {
		System.out.println("Initiating License...");
		version = new Version(6, 2);
		versionMajor = false;
		
		productName = "Smart Math Calculator";
		fileExtension = "smc";
		prefix = "SMC";
		executableName = "calculator";
		pCode = "P0742";


		// On other systems both store IDs stay unset.
		if (isWinOS()) {
			storeID_professional = "WIN_STORE_PRODUCT_ID";
			storeID_free = "WIN_STORE_PRODUCT_ID";

		} else if (isMacOS()) {
			storeID_free = "MAC_STORE_FREE_APP_ID";
			storeID_professional = "MAC_STORE_PROFESSIONAL_APP_ID";
		}

		MAX_PRECISION_FREE = 100;

		// This suffix is appended to every page URL below except UPDATE_URL.
		String code = "?app=" + Config.getInstance().getUserID(false);

		CONTACT_URL = "https://www.calc-vendor.example/contact.htm" + code;
		UPDATE_URL = "https://www.calc-vendor.example/app/calculator_version.txt";
		PRODUCT_URL = "https://www.calc-vendor.example/math-calculator/" + code;
		BUY_URL = "https://www.calc-vendor.example/math-calculator/buy.htm" + code;
		HELP_URL = "https://www.calc-vendor.example/math-calculator/help.htm" + code;
		COMPARE_URL = "https://www.calc-vendor.example/math-calculator/compare.htm" + code;
		FREE_DOWNLOAD_URL = "https://www.calc-vendor.example/math-calculator/download.htm" + code;
		WHATS_NEW_BLOG_URL = "https://www.calc-vendor.example/math-calculator/new.htm" + code;
		
		initLicense();
	}
	
}
