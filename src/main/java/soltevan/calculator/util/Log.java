/*
 * Sets up logging by redirecting standard output and error to a per-platform log file unless
 * Util.DEBUG is set. It then writes a title line, usage counts and selected Java system
 * properties. It reads License's product name, version, edition and serial number, so the license
 * must be initialized first for these to be filled in. getLogString returns the file's contents.
 */
package soltevan.calculator.util;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

public class Log {

	private static File file;
	/**
	 * Redirects output to a log file unless debugging, then prints startup information.
	 */
	public static void init() {
		System.out.println("Initiating Log...");
		if (!Util.DEBUG) {
			try {
				String fileStr;
				if(License.isWinOS())
					fileStr = Util.getAppDataDir() +  "Events.log";
				else if(License.isMacOS())
					fileStr = System.getProperty("user.home") + "/Library/Logs/" + License.productName + ".log";
				else
					fileStr = System.getProperty("java.io.tmpdir") + "/" + License.productName + ".log";

				file = new File(fileStr);
				System.out.println("Redirecting System.out to " + file.getAbsolutePath());
				// Both streams share one PrintStream, so errors and ordinary output interleave in
				// the file. The same message is printed before and after the switch so it appears
				// both on the console and in the log.
				PrintStream out = new PrintStream(file);
				System.setOut(out);
				System.setErr(out); // errors go to the same file
				System.out.println("Redirecting System.out to " + file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String title = License.productName() + " " + License.version();
		if(Util.APPSTORE) {
			title  += " [AppStore";
			if(License.isProfessionalEdition())
				title += " Professional";
			title += "]";
		}
		else{
			title  += " " + Config.getInstance().getSerialNumber();
		}

		System.out.println(title);
		printUsageStatistics();
		printJavaProperties();
	}

	private static void printUsageStatistics() {
		Config config = Config.getInstance();
		long now = System.currentTimeMillis();
		long millsInDay = 86400000L;
		System.out.println("Total uses: " + config.getUsedTotal());
		System.out.println("Total days used: " + config.getUsedDays());
		// Adds 1 so the install day itself counts: a start 36 hours ago gives 1 + 1 = 2 days.
		long installDays = 1+(now- config.getTrialStartDate())/millsInDay;
		System.out.println("Total installed days: " + installDays);
	}

	private static void pLog(String msg) {
		System.out.println(msg + " = " + System.getProperty(msg));
	}

	private static void printJavaProperties() {
		try{
			System.out.println("---Java Properties--------------------------------");
			pLog("os.name");
			pLog("os.version");
			pLog("os.arch");
			pLog("java.version");
			pLog("java.vendor");
			pLog("java.vm.name");
			pLog("java.home");
			pLog("java.io.tmpdir");
			pLog("user.dir");
			pLog("user.home");
			pLog("user.language");
			pLog("java.class.path");
			pLog("java.ext.dirs");
			pLog("java.library.path");
			System.out.println("--------------------------------------------------");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String getLogString() throws Exception {
		// file is assigned only in the non-debug branch of init, so this needs that branch to have
		// run. Bytes are decoded with the platform default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

}
