/*
 * End-to-end tests that launch the program once and drive it as a user would. Toolbar and menu
 * items are fired on the JavaFX thread, mouse and wheel events are dispatched into the Swing 3D
 * canvas on the event-dispatch thread, and dialogs are answered through FX.answer. Every test
 * shares the one running program, so most begin by putting the sheet into the state they need,
 * usually 3D with a reset view. Only the start test carries an order, which makes it run first,
 * because it checks the log and the use count written at launch.
 */
package soltevan.grapher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static soltevan.grapher.FX.browsed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.java3d.exp.swing.JCanvas3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.stage.Window;
import soltevan.calculator.util.License.Feature;
import soltevan.calculator.util.Log;
import soltevan.grapher.gui.MainPanel;
import soltevan.grapher.gui.TablePanel;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.ImagePrinter;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.OBJWriter;

/** The program as a user starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GrapherTest {

	/**
	 * Use count from before launch; the start test expects the log to show one more.
	 */
	static int usesBefore;
	static JCanvas3D canvas;

	@BeforeAll
	static void start() throws Exception {
		// This is the calculator-side Config, a different class from the grapher Config imported
		// above.
		usesBefore = soltevan.calculator.util.Config.getInstance().getUsedTotal();
		Grapher.main(new String[0]);
		// The sheet and its axes appear some time after main, so tests must not touch the scene
		// until both waits pass.
		FX.waitFor(() -> GraphManager.getInstance().getSheet3D() != null);
		FX.waitFor(() -> sheet().getAxis().getRoot().numChildren() > 0);
		canvas = Sheet.getCanvas();
	}

	static Sheet sheet() {
		return GraphManager.getInstance().getCurrentSheet();
	}

	static TransformGroup animTG() {
		return sheet().getAnimTG();
	}

	static TransformGroup rootTG() {
		// The anim group sits directly under the root group. translation() reads the root's
		// translation, which the wheel zoom changes.
		return (TransformGroup) animTG().getParent();
	}

	static Transform3D transform(TransformGroup tg) {
		Transform3D trans = new Transform3D();
		tg.getTransform(trans);
		return trans;
	}

	static org.jogamp.vecmath.Vector3d translation() {
		org.jogamp.vecmath.Vector3d translation = new org.jogamp.vecmath.Vector3d();
		transform(rootTG()).get(translation);
		return translation;
	}

	static View view() {
		return Sheet.getUniverse().getViewer().getView();
	}

	static ButtonBase button(String text) throws Exception {
		// Every toolbar item is cast to ButtonBase; get() throws when no button has the text, so a
		// misspelt name fails the test.
		return FX.call(() -> ((ToolBar) MainPanel.getInstance().lookup(".tool-bar")).getItems().stream()
				.map(ButtonBase.class::cast).filter(b -> b.getText().equals(text)).findFirst().get());
	}

	static MenuItem menuItem(String text) throws Exception {
		// Searches only the top level of each menu and returns null when the text is absent, which
		// lets fire fall back to the toolbar.
		return FX.call(() -> ((MenuBar) MainPanel.getInstance().lookup(".menu-bar")).getMenus().stream()
				.flatMap(menu -> menu.getItems().stream()).filter(item -> text.equals(item.getText())).findFirst().orElse(null));
	}

	/** Clicks a menu item or toolbar button. */
	static void fire(String text) throws Exception {
		MenuItem item = menuItem(text);
		// A menu item takes precedence over a toolbar button with the same text.
		FX.run(item != null ? item::fire : button(text)::fire);
	}

	static void mouse(int id, int x, int y, int modifiers) throws Exception {
		// Dispatched on the event-dispatch thread and waited for. The button comes from the
		// modifiers alone, and the popup-trigger flag is set only when button 3 is down.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				modifiers, x, y, 1, (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0, MouseEvent.NOBUTTON)));
	}

	static void drag(int modifiers, int dx, int dy) throws Exception {
		// Java 3D's mouse behaviours act on the last of the events that reach them at once
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300, modifiers);
		// Five steps 100 ms apart, so each one arrives in its own batch; with dx = 40 the drags go
		// to x = 308, 316, 324, 332 and 340.
		for (int i = 1; i <= 5; i++) {
			Thread.sleep(100);
			mouse(MouseEvent.MOUSE_DRAGGED, 300 + dx * i / 5, 300 + dy * i / 5, modifiers);
		}
		Thread.sleep(100);
		// The release carries no modifiers, so the behaviours see every button as up.
		mouse(MouseEvent.MOUSE_RELEASED, 300 + dx, 300 + dy, 0);
	}

	static void wheel(int rotation) throws Exception {
		// One unit-scroll notch per call. A rotation of -1 is the wheel turned away from the user,
		// which must move the root's z upward.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 300, 300, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
	}

	static double viewScale() {
		// The scale of the group holding the view platform, which zooming changes under parallel
		// projection.
		return transform((TransformGroup) view().getViewPlatform().getParent()).getScale();
	}

	@Test
	@Order(1)
	void startShowsThe3DSheetAndWritesTheLog() throws Exception {
		assertTrue(FX.call(() -> MainPanel.getInstance().getScene().getWindow().isShowing()));
		assertTrue(sheet().is3D());
		assertEquals(5, sheet().getAxis().getRoot().numChildren()); // background, three axes, box
		String log = Log.getLogString();
		assertTrue(log.contains("Graphing Calculator 3D 8.6"));
		assertTrue(log.contains("Total uses: " + (usesBefore + 1)));
		assertTrue(log.contains("---Java Properties"));
		// The last-run flag is set only once the 3D view works, which can happen after the window
		// shows.
		FX.waitFor(() -> Config.getInstance().isLastRunSuccessful());
	}

	@Test
	void toolbarSwitchesBetween2DAnd3D() throws Exception {
		fire("2D");
		assertFalse(sheet().is3D());
		// The Switch two levels above the root group shows the 2D scene as child 0 and the 3D
		// scene as child 1.
		assertEquals(0, ((Switch) rootTG().getParent().getParent()).getWhichChild());
		assertEquals(View.PARALLEL_PROJECTION, view().getProjectionPolicy());
		// View presets are expected to be disabled while the sheet is 2D.
		assertTrue(button("Front").isDisabled());
		fire("3D");
		fire("Reset View");
		assertTrue(sheet().is3D());
		assertEquals(1, ((Switch) rootTG().getParent().getParent()).getWhichChild());
		assertEquals(View.PERSPECTIVE_PROJECTION, view().getProjectionPolicy());
		assertFalse(button("Front").isDisabled());
	}

	@Test
	void mouseTiltsSpinsZoomsAndPans() throws Exception {
		fire("3D");
		// Front switches to parallel projection. A left drag must then change both groups,
		// deselect Front and bring back perspective.
		fire("Front");
		Transform3D root = transform(rootTG()), anim = transform(animTG());
		drag(InputEvent.BUTTON1_DOWN_MASK, 40, 30);
		FX.waitFor(() -> !transform(rootTG()).equals(root) && !transform(animTG()).equals(anim));
		javafx.scene.control.ToggleButton front = (javafx.scene.control.ToggleButton) button("Front");
		FX.waitFor(() -> !front.isSelected());
		assertEquals(View.PERSPECTIVE_PROJECTION, view().getProjectionPolicy());

		double z = translation().z;
		wheel(-1);
		assertTrue(translation().z > z);
		double zoomed = translation().z;
		// MouseRotateZ ignores alt, and this drag is expected to move z instead.
		drag(InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK, 0, -30);
		FX.waitFor(() -> translation().z != zoomed);
		double x = translation().x;
		// Meta with button 3 must pan in x; button 3 also sets the popup-trigger flag, so the left
		// press that follows dismisses any popup.
		drag(InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK, 30, 0);
		FX.waitFor(() -> translation().x != x);
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK); // closes the popup

		fire("Top"); // parallel projection: zooming rescales the view
		double scale = viewScale();
		wheel(1);
		wheel(1);
		// Two notches towards the user must together multiply the view scale by 1.1.
		assertEquals(scale * 1.1, viewScale(), 1e-9);
	}

	@Test
	void viewPresetsRotateViewAndReset() throws Exception {
		fire("3D");
		fire("Reset View");
		Transform3D root = transform(rootTG()), anim = transform(animTG());
		Set<Transform3D> sides = new HashSet<>();
		// Each preset must give parallel projection and a distinct orientation of the combined
		// groups.
		for (String preset : List.of("Front", "Back", "Left", "Right", "Top", "Bottom")) {
			fire(preset);
			assertEquals(View.PARALLEL_PROJECTION, view().getProjectionPolicy());
			Transform3D side = transform(rootTG());
			side.mul(transform(animTG()));
			// The translation is cleared and normalize strips the scale, so only the rotation is
			// compared.
			side.setTranslation(new org.jogamp.vecmath.Vector3d());
			side.normalize();
			// HashSet compares Transform3D exactly, so any near-equal side is dropped first; six
			// entries at the end mean six different sides.
			sides.removeIf(other -> other.epsilonEquals(side, 1e-9));
			sides.add(side);
		}
		assertEquals(6, sides.size());

		fire("Top");
		fire("Rotate View");
		Transform3D quarter = new Transform3D();
		// From Top, Rotate View must leave the anim group at exactly a quarter turn clockwise
		// about Z.
		quarter.rotZ(-Math.PI / 2);
		assertTrue(transform(animTG()).epsilonEquals(quarter, 1e-9));
		fire("Reset View");
		// Reset must restore both groups to the values they held after the earlier reset.
		assertTrue(transform(rootTG()).epsilonEquals(root, 1e-9));
		assertTrue(transform(animTG()).epsilonEquals(anim, 1e-9));
	}

	@Test
	void rotationRunsUntilSwitchedOff() throws Exception {
		fire("3D");
		fire("Reset View");
		fire("Rotate");
		assertTrue(sheet().isRotating());
		Transform3D before = transform(animTG());
		// Rotation advances frame by frame, so the change is awaited rather than checked at once.
		FX.waitFor(() -> !transform(animTG()).equals(before));
		fire("Rotate");
		assertFalse(sheet().isRotating());
		Thread.sleep(300); // a frame already under way may still turn it
		Transform3D stopped = transform(animTG());
		Thread.sleep(300);
		assertEquals(stopped, transform(animTG()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void traceShowsCoordinatesSnapsToPointsAndSelectsTheirRow() throws Exception {
		fire("3D");
		fire("Reset View");
		TableView<double[]> table = (TableView<double[]>) TablePanel.getInstance().lookup(".table-view");
		// Points are added on the JavaFX thread; the second point, (-4, 0, 5), is in the row to
		// hover.
		int row = FX.call(() -> {
			TablePanel.getInstance().addPoint(1, 2, 3);
			TablePanel.getInstance().addPoint(-4, 0, 5);
			return table.getItems().size() - 1;
		});
		// The points group is taken to be the root's last child, with one transform group per
		// table row, each holding the sphere as its first child.
		BranchGroup points = (BranchGroup) sheet().getRoot().getChild(sheet().getRoot().numChildren() - 1);
		Node sphere = ((TransformGroup) points.getChild(row)).getChild(0);

		// where the point's centre is drawn on the canvas, once the view has been drawn
		Thread.sleep(1000);
		// The JCanvas3D draws through an offscreen Canvas3D, and that canvas's projection gives
		// the pixel.
		Canvas3D canvas3D = canvas.getOffscreenCanvas3D();
		Transform3D toImagePlate = new Transform3D(), toVworld = new Transform3D();
		canvas3D.getVworldToImagePlate(toImagePlate);
		sphere.getLocalToVworld(toVworld);
		// The combined transform maps the sphere's local origin, its centre, first to world space
		// and then onto the image plate.
		toImagePlate.mul(toVworld);
		Point3d centre = new Point3d();
		toImagePlate.transform(centre);
		Point2d pixel = new Point2d();
		canvas3D.getPixelLocationFromImagePlate(centre, pixel);

		mouse(MouseEvent.MOUSE_MOVED, (int) Math.round(pixel.x), (int) Math.round(pixel.y), 0);
		// Whole numbers are shown without decimals: -4, not -4.0.
		FX.waitFor(() -> "x = -4\ny = 0\nz = 5".equals(MainPanel.getInstance().getResultTextArea().getText()));
		mouse(MouseEvent.MOUSE_CLICKED, (int) Math.round(pixel.x), (int) Math.round(pixel.y), 0);
		// Clicking on the same point selects its table row.
		FX.waitFor(() -> table.getSelectionModel().getSelectedIndex() == row);

		fire("2D"); // hovering the 2D sheet does nothing
		FX.run(() -> MainPanel.getInstance().getResultTextArea().setText(""));
		mouse(MouseEvent.MOUSE_MOVED, (int) Math.round(pixel.x), (int) Math.round(pixel.y), 0);
		Thread.sleep(300);
		assertEquals("", FX.call(() -> MainPanel.getInstance().getResultTextArea().getText()));
		// Switched back so the sheet is 3D again for the tests that follow.
		fire("3D");
	}

	@Test
	void rightClickOpensThePopupMenu() throws Exception {
		// The button 3 press makes mouse() set the popup-trigger flag.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 100, 100, 0);
		FX.waitFor(() -> popup() != null);
		assertEquals("Copy Graph", popup().getItems().get(0).getText());
		// A left press dismisses the popup.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 100, 100, 0);
		FX.waitFor(() -> popup() == null);
	}

	static ContextMenu popup() {
		try {
			return FX.call(() -> (ContextMenu) Window.getWindows().stream()
					.filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().orElse(null));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int clipboardWidth() {
		try {
			// Returns -1 whenever the clipboard holds no image, for example the text placed there
			// by the copy test.
			return ((java.awt.Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor)).getWidth(null);
		} catch (Exception notAnImage) {
			return -1;
		}
	}

	@Test
	void copyGraphPutsTheChosenSizeOnTheClipboard() throws Exception {
		// Text goes on the clipboard first, so Cancel can be shown to leave no image and any image
		// found later must come from the copy.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("text"), null);
		FX.later(() -> Sheet.caputureScreenshot(Feature.COPY_GRAPH));
		FX.answer("Cancel");
		// A cancel gives nothing to wait for, so a fixed pause lets any copy finish before the
		// check.
		Thread.sleep(1000);
		assertEquals(-1, clipboardWidth());

		Dimension size = canvas.getSize();
		FX.later(() -> Sheet.caputureScreenshot(Feature.COPY_GRAPH));
		// One size choice is named after the canvas's own pixel dimensions.
		FX.answer(size.width + "x" + size.height);
		FX.waitFor(() -> clipboardWidth() == size.width);
		FX.later(() -> Sheet.caputureScreenshot(Feature.COPY_GRAPH));
		FX.answer("1500x1500");
		FX.waitFor(() -> clipboardWidth() == 1500);
	}

	@Test
	void saveGraphWritesAPngShowingTheAxes(@TempDir Path dir) throws Exception {
		// Saved twice, the second time after the Sheet.reset at the end of the first pass, to show
		// the reset sheet still draws the axes.
		for (String name : List.of("graph.png", "after-reset.png")) {
			File file = dir.resolve(name).toFile();
			FX.later(() -> Sheet.caputureScreenshot(Feature.SAVE_GRAPH, file));
			FX.answer("1500x1500");
			FX.waitFor(() -> {
				try {
					// ImageIO.read returns null or throws while the file is missing or half
					// written, and both cases count as not ready yet.
					return ImageIO.read(file).getHeight() == 1500;
				} catch (Exception notYet) {
					return false;
				}
			});
			BufferedImage image = ImageIO.read(file);
			boolean red = false;
			for (int x = 0; x < 1500; x++)
				for (int y = 0; y < 1500; y++) {
					java.awt.Color pixel = new java.awt.Color(image.getRGB(x, y));
					// Any strongly red pixel with little green is taken as the drawn x axis.
					red |= pixel.getRed() > 200 && pixel.getGreen() < 90; // the x axis
				}
			assertTrue(red, name);
			SwingUtilities.invokeAndWait(Sheet::reset); // the view takes its canvas anew
		}
	}

	@Test
	void printUsesAWhiteBackgroundAndRestoresIt() throws Exception {
		AxisAttributes attributes = sheet().getAxis().getAxisAttributes();
		// Kept so the test can check that printing restores it.
		Color3f background = attributes.getBackgroundColor();
		FX.later(() -> Sheet.caputureScreenshot(Feature.PRINT_GRAPH));
		FX.answer(canvas.getWidth() + "x" + canvas.getHeight());
		AbstractButton[] print = new AbstractButton[1];
		// The print dialog is Swing; the one-element array lets the lambda pass the found button
		// out.
		FX.waitFor(() -> (print[0] = find("Print", java.awt.Window.getWindows())) != null);
		// While the print dialog is open, the background must be white.
		assertEquals(new Color3f(1f, 1f, 1f), attributes.getBackgroundColor());
		SwingUtilities.invokeLater(print[0]::doClick);
		// Clicking Print must bring back the original background.
		FX.waitFor(() -> attributes.getBackgroundColor().equals(background));
	}

	static AbstractButton find(String text, Component... components) {
		for (Component component : components) {
			// Only showing buttons count, so hidden dialogs left by earlier tests are skipped.
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()) && component.isShowing())
				return (AbstractButton) component;
			if (component instanceof Container) {
				// Depth-first search through the container's children.
				AbstractButton button = find(text, ((Container) component).getComponents());
				if (button != null)
					return button;
			}
		}
		return null;
	}

	@Test
	void printedImageIsFittedToThePage() {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// A new image's Graphics draws in white by default, so this image is all white and the
		// sheet's background stays black.
		image.getGraphics().fillRect(0, 0, 200, 100);
		Paper paper = new Paper();
		paper.setSize(500, 500);
		paper.setImageableArea(50, 50, 400, 400);
		PageFormat page = new PageFormat();
		page.setPaper(paper);
		BufferedImage sheet = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, new ImagePrinter(image).print(sheet.getGraphics(), page, 0));
		// Only page 0 exists.
		assertEquals(Printable.NO_SUCH_PAGE, new ImagePrinter(image).print(sheet.getGraphics(), page, 1));
		// Fitted to the 400-point imageable width, the 200×100 image is scaled by 2 to 400×200 and
		// placed at the area's top-left, covering x 50–450 and y 50–250. So (445, 245) is inside
		// it, (445, 255) is just below and (45, 100) is in the left margin.
		assertEquals(0xffffff, sheet.getRGB(445, 245) & 0xffffff);
		assertEquals(0, sheet.getRGB(445, 255) & 0xffffff);
		assertEquals(0, sheet.getRGB(45, 100) & 0xffffff);
	}

	@Test
	void freeEditionAsksToUpgradeForTheLargerResolutions() throws Exception {
		// Kept to check that the refused choices leave the stored custom resolution unchanged.
		int custom = Config.getInstance().getCustomResolution();
		for (String choice : List.of("3000x3000", "Custom...")) {
			FX.later(() -> Sheet.caputureScreenshot(Feature.COPY_GRAPH));
			FX.answer(choice);
			// A large preset and Custom... must each bring up the upgrade dialog; answering No
			// declines it.
			assertTrue(FX.answer("No").startsWith("This feature is not available in Free Edition."));
		}
		assertEquals(custom, Config.getInstance().getCustomResolution());
		// The browser log is cleared so the wait below can only see the URL opened by this step.
		Files.deleteIfExists(Path.of(System.getenv("STUB_BROWSER_LOG")));
		FX.later(() -> Sheet.caputureScreenshot(Feature.SAVE_GRAPH));
		FX.answer("4000x4000");
		FX.answer("Yes");
		FX.waitFor(() -> browsed("graphing-calculator/compare.htm?app="));
	}

	@Test
	void exportObjWritesTheAxesLinesAndThePointsTriangles(@TempDir Path dir) throws Exception {
		fire("3D");
		FX.run(() -> TablePanel.getInstance().addPoint(2, 2, 2));
		File file = dir.resolve("graph.obj").toFile();
		OBJWriter writer = new OBJWriter(file);
		writer.writeNode(GraphManager.getInstance().getCurrentSheet().getRoot());
		writer.close();
		List<String> lines = Files.readAllLines(file.toPath());
		// The axes are expected to give 15 l lines, and the added point's sphere at least one
		// triangle.
		assertEquals(15, lines.stream().filter(l -> l.startsWith("l ")).count());
		assertNotEquals(0, lines.stream().filter(l -> l.startsWith("f ")).count());
	}

	@Test
	void helpMenuOpensTheVendorPagesAndNeverStopsTheReviewPrompt() throws Exception {
		String app = "?app=" + soltevan.calculator.util.Config.getInstance().getUserID(false);
		String[][] pages = { { "Help", "help.htm" }, { "What's New", "new.htm" }, { "Product Page", "graphing-calculator/" },
				{ "Contact", "contact.htm" }, { "Upgrade", "compare.htm" } };
		for (String[] page : pages) {
			// The log is cleared before each item, so each wait sees only that item's URL.
			Files.deleteIfExists(Path.of(System.getenv("STUB_BROWSER_LOG")));
			fire(page[0]);
			FX.waitFor(() -> browsed(page[1] + app));
		}
		soltevan.calculator.util.Config.getInstance().setPromptReviewEnabled(true);
		// Fired without waiting, because the item shows a dialog that still has to be answered.
		FX.later(menuItem("Rate This App")::fire);
		FX.answer("Never");
		// Never must switch the review prompt off in the config.
		FX.waitFor(() -> !soltevan.calculator.util.Config.getInstance().isPromptReviewEnabled());
		fire("Rate This App"); // returns at once: no prompt
	}
}
