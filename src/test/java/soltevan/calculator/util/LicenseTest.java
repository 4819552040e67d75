/*
 * Tests the licence and use-statistics code. Invalid serials must leave the free edition's limits
 * in place and be wiped from the config, and the SMC init must set its version and precision and
 * count a use. Use days must advance at most once per day, and version strings must parse and
 * compare numerically. In the free edition, the limited-feature dialog must lead to the compare
 * page in the browser.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.util.License.Feature;
import soltevan.grapher.FX;
import soltevan.grapher.util.LicenseGC3;

class LicenseTest {

	@BeforeAll
	static void start() {
		// Licence checks can show JavaFX dialogs, so the toolkit has to be running before any
		// test.
		FX.start();
	}

	@Test
	void invalidSerialsLeaveFreeEditionAndAreCleared() {
		// Both serials must be rejected: the edition stays free, and the stored serial is cleared
		// each time.
		for (String serial : new String[] { "GC3P0941-too-short", "SMCP0742" + "A".repeat(25) }) {
			Config.getInstance().setSerialNumber(serial);
			LicenseGC3.init();
			assertEquals("Free Edition", License.getEdition());
			assertEquals("", Config.getInstance().getSerialNumber());
		}
		// Checked after the loop, so these limits are the ones left by the last rejected serial.
		assertEquals(LicenseGC3.MAX_TABLE_FREE, LicenseGC3.getMaxTableRows());
		assertEquals(LicenseGC3.MAX_RESOLUTION_FREE, LicenseGC3.getMaxResolution());
		assertEquals(50, License.getMaxPrecision());
	}

	@Test
	void smcInitSetsUpTheSharedCodeAndCountsTheUse() {
		// Read before init, so the test holds whatever count earlier runs or tests left behind.
		int uses = Config.getInstance().getUsedTotal();
		LicenseSMC.init();
		assertTrue(License.isSMC());
		assertEquals(new Version(6, 2), License.version());
		assertEquals(100, License.getMaxPrecision());
		assertEquals(uses + 1, Config.getInstance().getUsedTotal());
	}

	@Test
	void daysUsedCountOncePerDay() {
		Config config = Config.getInstance();
		// Setting the last-used date a day back makes the first update count a new day; the second
		// update falls on the same day and must not count again.
		config.setTrialLastUsedDate(System.currentTimeMillis() - 86400000L);
		int days = config.getUsedDays();
		License.updateUseStatistics();
		License.updateUseStatistics();
		assertEquals(days + 1, config.getUsedDays());
	}

	@Test
	void versionsParseAndCompareByMajorAndMinor() {
		// Whitespace is trimmed and a missing minor part becomes 0; a third part is kept in the
		// text but ignored when comparing, so 8.6.3 is not greater than 8.6.
		assertEquals(new Version(8, 6), new Version(" 8.6 "));
		assertEquals("9.0", new Version("9").toString());
		assertEquals("8.6.1", new Version("8.6.1").toString());
		// Minor parts compare as numbers: 10 beats 6, although "8.10" sorts below "8.6" as text.
		assertTrue(new Version("8.10").isGreaterThan(new Version(8, 6)));
		assertTrue(new Version(9, 0).isGreaterThan(new Version(8, 9)));
		assertFalse(new Version(8, 6, 3).isGreaterThan(new Version(8, 6)));
	}

	@Test
	void freeEditionOffersTheUpgradeAndYesOpensTheComparePage() throws Exception {
		LicenseGC3.init();
		CompletableFuture<Boolean> limited = new CompletableFuture<>();
		// This call shows a dialog, so it runs on the JavaFX thread without being waited on; its
		// result is read only after the dialog has been answered.
		FX.later(() -> limited.complete(License.isLimitedEdition(Feature.RESOLUTION)));
		assertTrue(FX.answer("Yes").startsWith("This feature is not available in Free Edition."));
		assertTrue(limited.get());
		String page = "compare.htm?app=" + Config.getInstance().getUserID(false);
		FX.waitFor(() -> FX.browsed(page));
	}

}
