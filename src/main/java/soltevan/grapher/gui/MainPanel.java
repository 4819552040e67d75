/*
 * Lays out the main window as a BorderPane. A menu bar and toolbar sit on top, the Java 3D canvas
 * sits in a SwingNode at the centre, and the table with a read-only result area sits on the right.
 * Buttons and menu items forward to GraphManager's current sheet, Sheet's static actions and
 * License's pages. The constructor stores the last panel made for static access, and
 * updateToolbarButtons disables the view buttons while the 2D sheet is on show.
 */
package soltevan.grapher.gui;

import java.io.File;

import javax.swing.JPanel;

import org.jogamp.java3d.exp.swing.JCanvas3D;

import javafx.application.Platform;
import javafx.embed.swing.SwingNode;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import soltevan.calculator.util.License;
import soltevan.calculator.util.License.Feature;
import soltevan.calculator.util.Util;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.math.Sheet.ViewMode;

/** The main window's content: menus, toolbar, the 3D canvas, the table and the result area. */
public class MainPanel extends BorderPane {

	/**
	 * Set by the constructor and null until a MainPanel is built, so resetView and CanvasPopup
	 * need one to exist first.
	 */
	private static MainPanel instance;

	private final SwingNode canvasNode = new SwingNode();
	private final TextArea resultTextArea = new TextArea();
	private final ToggleGroup sheetGroup = new ToggleGroup();
	private final ToggleGroup viewGroup = new ToggleGroup();
	private final ToggleButton button2D = new ToggleButton("2D");
	private final ToggleButton button3D = new ToggleButton("3D");
	private final ToggleButton rotateButton = new ToggleButton("Rotate");
	private final Button rotateViewButton = new Button("Rotate View");

	public static MainPanel getInstance() {
		return instance;
	}

	/** Builds the window's content around the canvas; call on the JavaFX thread. */
	public MainPanel(JCanvas3D canvas) {
		instance = this;
		// JCanvas3D throws on a 0x0 size, so it is handed positive sizes only.
		JPanel canvasPanel = new JPanel(null) {
			@Override
			public void doLayout() {
				// doLayout runs on each resize; while the panel has no area, the canvas keeps its
				// last bounds.
				if (getWidth() > 0 && getHeight() > 0)
					canvas.setBounds(0, 0, getWidth(), getHeight());
			}
		};
		canvasPanel.add(canvas);
		// Wheel events go to whichever sheet is current when the event happens, not the sheet that
		// was current at construction.
		canvas.addMouseWheelListener(e -> GraphManager.getInstance().getCurrentSheet().getMouseZoomWheel().mouseWheelMoved(e));
		canvasNode.setContent(canvasPanel);

		// Sharing a ToggleGroup keeps at most one of 2D and 3D selected.
		button2D.setToggleGroup(sheetGroup);
		button3D.setToggleGroup(sheetGroup);
		button2D.setOnAction(e -> GraphManager.getInstance().showSheet(false));
		button3D.setOnAction(e -> GraphManager.getInstance().showSheet(true));
		ToolBar toolBar = new ToolBar(button2D, button3D);
		// The six view buttons share one group, so selecting one deselects the rest; each sets its
		// fixed view on the current sheet.
		for (ViewMode mode : new ViewMode[] { ViewMode.FRONT, ViewMode.BACK, ViewMode.LEFT, ViewMode.RIGHT, ViewMode.TOP, ViewMode.BOTTOM }) {
			// Builds the label from the constant name, e.g. FRONT gives "F" + "ront" = "Front".
			String name = mode.name().charAt(0) + mode.name().substring(1).toLowerCase();
			ToggleButton button = new ToggleButton(name);
			button.setToggleGroup(viewGroup);
			button.setOnAction(e -> GraphManager.getInstance().getCurrentSheet().setViewMode(mode));
			toolBar.getItems().add(button);
		}
		rotateViewButton.setOnAction(e -> GraphManager.getInstance().getCurrentSheet().rotateView());
		Button resetButton = new Button("Reset View");
		resetButton.setOnAction(e -> resetView());
		// The button's state after the click decides whether the sheet rotates, so a second click
		// stops rotation.
		rotateButton.setOnAction(e -> GraphManager.getInstance().getCurrentSheet().setRotating(rotateButton.isSelected()));
		toolBar.getItems().addAll(rotateViewButton, resetButton, rotateButton);

		Menu file = new Menu("File", null, item("Save Graph Image...", () -> Sheet.caputureScreenshot(Feature.SAVE_GRAPH)),
				item("Print Graph...", () -> Sheet.caputureScreenshot(Feature.PRINT_GRAPH)),
				item("Export OBJ...", Sheet::saveModel), new SeparatorMenuItem(), item("Exit", () -> System.exit(0)));
		Menu edit = new Menu("Edit", null, item("Copy Graph", () -> Sheet.caputureScreenshot(Feature.COPY_GRAPH)));
		Menu help = new Menu("Help", null, item("Help", License::showHelp), item("What's New", License::showWhatsNewBlog),
				item("Product Page", License::showProductPage), item("Contact", License::showContact),
				item("Upgrade", Util.APPSTORE ? License::purchaseApp : License::purchase),
				item("Rate This App", License::promptAppStoreReview));

		resultTextArea.setEditable(false);
		resultTextArea.setPrefRowCount(3);
		VBox side = new VBox(TablePanel.getInstance(), resultTextArea);
		side.setPrefWidth(260);
		// The table takes all spare height, while the result area keeps its three-row size.
		VBox.setVgrow(TablePanel.getInstance(), Priority.ALWAYS);

		setTop(new VBox(new MenuBar(file, edit, help), toolBar));
		setCenter(canvasNode);
		setRight(side);
	}

	/**
	 * Package-private so that CanvasPopup builds its items the same way.
	 */
	static MenuItem item(String text, Runnable action) {
		MenuItem item = new MenuItem(text);
		item.setOnAction(e -> action.run());
		return item;
	}

	/**
	 * After a reset no fixed view applies, so the view buttons are deselected; this needs a
	 * MainPanel instance to exist.
	 */
	static void resetView() {
		GraphManager.getInstance().getCurrentSheet().resetView();
		getInstance().clearViewButtonSelection();
	}

	SwingNode getCanvasNode() {
		return canvasNode;
	}

	public TextArea getResultTextArea() {
		return resultTextArea;
	}

	/** Enables the buttons that apply to the sheet on show. */
	public void updateToolbarButtons(boolean is2D) {
		// selectToggle keeps the 2D and 3D buttons in step when the sheet is switched from code
		// rather than by a click.
		sheetGroup.selectToggle(is2D ? button2D : button3D);
		for (javafx.scene.control.Toggle toggle : viewGroup.getToggles())
			((ButtonBase) toggle).setDisable(is2D);
		rotateViewButton.setDisable(is2D);
		rotateButton.setDisable(is2D);
		clearViewButtonSelection();
	}

	/** Callable from any thread. */
	public void clearViewButtonSelection() {
		// The deselection is always queued, even when called on the JavaFX thread, so it takes
		// effect after the current event handling.
		Platform.runLater(() -> viewGroup.selectToggle(null));
	}

	/** @return the file chosen, or null when cancelled. */
	public File showFileChooser(boolean save, String extension, String description) {
		// Must run on the JavaFX thread with the panel in a shown scene, because the dialogs are
		// owned by its window.
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, "*." + extension));
		File file = save ? chooser.showSaveDialog(getScene().getWindow()) : chooser.showOpenDialog(getScene().getWindow());
		// When saving, a name lacking the extension (checked case-insensitively) gets it appended.
		// For extension "png", "graph" becomes "graph.png" while "GRAPH.PNG" stays as is. An
		// opened file is returned unchanged.
		if (file != null && save && !file.getName().toLowerCase().endsWith("." + extension))
			file = new File(file.getPath() + "." + extension);
		return file;
	}
}
