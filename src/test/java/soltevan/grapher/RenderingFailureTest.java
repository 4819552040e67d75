/*
 * Checks the start-up path taken when Java 3D cannot create its view. A dialog must offer an error
 * report; the report then lands on the clipboard, the contact page opens, the program asks to exit
 * with status 0, and the video-card error is recorded in the config.
 */
package soltevan.grapher;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static soltevan.grapher.FX.browsed;

import java.security.Permission;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import javafx.scene.input.Clipboard;
import soltevan.grapher.util.Config;

/** Runs with MESA_GL_VERSION_OVERRIDE=1.1, so that Java 3D fails to create its GL context. */
class RenderingFailureTest {

	@Test
	void videoCardDialogSendsTheErrorReportAndExits() throws Exception {
		Set<Integer> exits = ConcurrentHashMap.newKeySet();
		// The security manager records each exit status and throws instead of exiting, so the JVM
		// and the test outlive System.exit.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) { }
			@Override public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Grapher.main(new String[0]);
			assertTrue(FX.answer("Send Error Report").startsWith("Your video card failed to initialize properly."));
			FX.answer("OK");
			assertTrue(FX.call(() -> Clipboard.getSystemClipboard().getString()).contains("Error Code = 3"));
			FX.waitFor(() -> browsed("contact.htm?app="));
			FX.waitFor(() -> exits.contains(0));
			assertTrue(Config.getInstance().isVideoCardError());
		} finally {
			// Removed in finally, so later tests in the same JVM can exit normally.
			System.setSecurityManager(null);
		}
	}
}
