/*
 * Builds the canvas's right-click menu and shows or hides it on the JavaFX thread, so callers on
 * the Swing thread can use it. Its items run the same screenshot, export and reset actions as
 * MainPanel's menus.
 */
package soltevan.grapher.gui;

import java.awt.event.MouseEvent;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;
import soltevan.calculator.util.License.Feature;
import soltevan.grapher.math.Sheet;

/** The right-click menu of the canvas. */
public class CanvasPopup {

	private static ContextMenu menu;

	public static void initPopup() {
		Platform.runLater(() -> menu = new ContextMenu(
				MainPanel.item("Copy Graph", () -> Sheet.caputureScreenshot(Feature.COPY_GRAPH)),
				MainPanel.item("Save Graph Image...", () -> Sheet.caputureScreenshot(Feature.SAVE_GRAPH)),
				MainPanel.item("Print Graph...", () -> Sheet.caputureScreenshot(Feature.PRINT_GRAPH)),
				MainPanel.item("Export OBJ...", Sheet::saveModel),
				MainPanel.item("Reset View", MainPanel::resetView)));
	}

	/** Opens the menu at the mouse; callable from any thread. */
	public static void popup(MouseEvent e) {
		Platform.runLater(() -> {
			// initPopup must have been called first; its queued task runs before this one because
			// runLater keeps order. The Swing event's coordinates are local to the canvas, so they
			// are mapped through the SwingNode to screen coordinates.
			Point2D screen = MainPanel.getInstance().getCanvasNode().localToScreen(e.getX(), e.getY());
			menu.show(MainPanel.getInstance().getCanvasNode(), screen.getX(), screen.getY());
		});
	}

	public static void hide() {
		Platform.runLater(() -> {
			// hide may run before initPopup has built the menu, so a missing menu is skipped.
			if (menu != null)
				menu.hide();
		});
	}
}
