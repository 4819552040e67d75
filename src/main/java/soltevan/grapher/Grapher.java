/*
 * Starts the grapher in three steps: license and log setup, then the JavaFX window built around
 * the shared 3D canvas, then on the Swing thread the Java 3D sheets are set up and drawn. A stored
 * flag records whether the 3D renderer was still running a few seconds after start. A run whose
 * view never got going therefore leaves the flag false.
 */
package soltevan.grapher;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Util;
import soltevan.grapher.gui.MainPanel;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.LicenseGC3;

/** Starts the grapher. */
public class Grapher {

	public static void main(String[] args) {
		LicenseGC3.init();
		Log.init();
		// Stays false if this run's 3D view never gets going.
		Config.getInstance().setLastRunSuccessful(false);
		Platform.startup(() -> {
			MainPanel mainPanel = new MainPanel(Sheet.getCanvas());
			Stage stage = new Stage();
			stage.setTitle(License.productName() + " " + License.version() + " - " + License.getEdition());
			Scene scene = new Scene(mainPanel, 1100, 700);
			Util.applyJMetro(scene);
			stage.setScene(scene);
			// Closing the window ends the whole process, which also stops the Swing and Java 3D
			// threads.
			stage.setOnHidden(e -> System.exit(0));
			stage.show();
			// The Java 3D work goes to the Swing thread after the stage is shown, so the canvas is
			// already in the window. The toolbar is then set for the 3D sheet back on the JavaFX
			// thread.
			SwingUtilities.invokeLater(() -> {
				Sheet.initJava3DAndSheets();
				GraphManager.getInstance().getSheet2D().draw();
				GraphManager.getInstance().getSheet3D().draw();
				Platform.runLater(() -> mainPanel.updateToolbarButtons(false));
				// Java 3D stops the renderer when it fails to get its view going.
				Timer check = new Timer(3000, e -> Config.getInstance().setLastRunSuccessful(Sheet.getCanvas().getOffscreenCanvas3D().isRendererRunning()));
				// One-shot, so the check runs once, 3000 ms after the sheets are drawn.
				check.setRepeats(false);
				check.start();
			});
		});
	}
}
