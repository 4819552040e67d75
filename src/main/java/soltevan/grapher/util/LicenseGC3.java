/*
 * Fills the static settings inherited from License for the 3D graphing product, then calls
 * initLicense. The two getters then cap table rows and plot resolution using the inherited edition
 * field.
 */
package soltevan.grapher.util;

import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Version;

//App license, customization, settings and default values
public class LicenseGC3 extends License{

	public static final int MAX_TABLE_FREE = 10000;//max table rows in the free edition
	public static final int MAX_RESOLUTION_FREE = 20;//max resolution in the free edition
	
	public static void init(){
		
		version = new Version(8,6);
		versionMajor = true;

		productName = "Graphing Calculator 3D";

		fileExtension = "gc3";
		pCode = "P0941";
		
		// Store IDs are set only on Windows or macOS; on any other system they keep whatever
		// License holds.
		if (isWinOS()){
			storeID_free = "YOUR_WIN_STORE_ID_FREE";
			storeID_professional = "YOUR_WIN_STORE_ID_PROFESSIONAL";
		}else if (isMacOS()){
			storeID_free = "YOUR_MAC_STORE_ID_FREE";
			storeID_professional = "YOUR_MAC_STORE_ID_PROFESSIONAL"; 
		}
		
		MAX_PRECISION_FREE = 50;
		MAX_FREE_EQ = 5;

		// This user query string is appended to every URL below except UPDATE_URL.
		final String code = "?app="+soltevan.calculator.util.Config.getInstance().getUserID(false);
		
		CONTACT_URL = "https://www.vendor-site.example/contact.htm"+code;
		UPDATE_URL = "https://www.vendor-site.example/app/gcv.txt";
		PRODUCT_URL = "https://www.vendor-site.example/graphing-calculator/"+code;
		BUY_URL = "https://www.vendor-site.example/graphing-calculator/buy.htm"+code;
		HELP_URL = "https://www.vendor-site.example/graphing-calculator/help.htm"+code;
		COMPARE_URL = "https://www.vendor-site.example/graphing-calculator/compare.htm"+code;
		FREE_DOWNLOAD_URL = "https://www.vendor-site.example/graphing-calculator/download.htm"+code;
		WHATS_NEW_BLOG_URL = "https://www.vendor-site.example/graphing-calculator/new.htm"+code;
		
		prefix = "GC3";

		MathExpression.init(false, true,false);
		
		// Runs last, after every field above is assigned.
		initLicense();
	}
	
	/**
	 * For example, edition 1 returns 10000 and any other edition returns Integer.MAX_VALUE, which
	 * means no practical limit.
	 */
	public static int getMaxTableRows(){
		if (edition==1)//free edition
			return MAX_TABLE_FREE;
		else
			return Integer.MAX_VALUE;
	}

	public static int getMaxResolution(){
		if (edition==1)//free edition
			return MAX_RESOLUTION_FREE;
		else
			return Integer.MAX_VALUE;
	}
}
