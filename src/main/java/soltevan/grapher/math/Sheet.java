/*
 * Builds and drives the Java 3D scene shared by a 2D and a 3D graph sheet: one Swing JCanvas3D and
 * one SimpleUniverse, whose root holds two lights and a Switch with one branch per sheet.
 * initJava3DAndSheets builds each sheet's branch before the root is made live, and it needs the
 * canvas already created by getCanvas. Each Sheet owns a chain of transform groups that mouse
 * behaviors, view-mode presets and a looping rotation animation write to, plus a trace sphere
 * placed by picking. Static helpers capture screenshots through a second offscreen Canvas3D on a
 * worker thread, and handle rendering failures by prompting the user and exiting.
 */
package soltevan.grapher.math;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;

import javax.imageio.ImageIO;

import org.jogamp.java3d.Alpha;
import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.Bounds;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.GraphicsConfigTemplate3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.OrderedGroup;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.RotationInterpolator;
import org.jogamp.java3d.Screen3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.java3d.VirtualUniverse;
import org.jogamp.java3d.exp.swing.JCanvas3D;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.java3d.utils.behaviors.mouse.MouseRotate;
import org.jogamp.java3d.utils.behaviors.mouse.MouseTranslate;
import org.jogamp.java3d.utils.behaviors.mouse.MouseZoom;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Quat4f;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

import soltevan.calculator.util.License;
import soltevan.calculator.util.License.Feature;
import soltevan.calculator.util.Util;
import soltevan.grapher.gui.CanvasPopup;
import soltevan.grapher.gui.MainPanel;
import soltevan.grapher.gui.TablePanel;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.OBJWriter;

public class Sheet {

	/**
	 * Default distance from the viewer along -Z. zoomDefault and setViewMode translate rootTG to
	 * -CAMERA_Z, and zoomAllPerspective multiplies it by the canvas aspect ratio.
	 */
	public static final double CAMERA_Z = 25.0;
	/**
	 * A sphere of infinite radius around the origin, used as scheduling and influencing bounds, so
	 * every behavior and light here stays active wherever the view moves.
	 */
	private static final Bounds bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);

	private static SimpleUniverse universe;
	private static JCanvas3D canvas;
	private static Canvas3D offScreenCanvas3D;
	private static GraphicsConfiguration graphicsConfiguration;

	/**
	 * Child 0 is the 2D sheet's branch and child 1 the 3D sheet's, because each Sheet constructor
	 * appends its branch in the order initJava3DAndSheets creates them.
	 */
	private static Switch rootSwitch;			// switch between 2D and 3D sheets
	private static BranchGroup root;

	/**
	 * Holds the axis background while a print capture forces white, so the worker thread's finally
	 * block can put it back.
	 */
	private static Color3f backgroundColorBeforePrint;

	/**
	 * Order matters: the canvas and root must exist before the Sheet constructors add their
	 * branches to rootSwitch, and the root is made live only after both sheets are in it.
	 * rootSwitch has no children-extend capability, so no sheet could be added once it is live.
	 */
	public static void initJava3DAndSheets() {
		String name = "0";
		initCanvas3D();
		Sheet sheet2D = new Sheet(name, new Axis2D(), false);
		GraphManager.getInstance().addSheet(name, sheet2D);

		name = "1";
		Sheet sheet3D = new Sheet(name, new Axis3D(), true);
		GraphManager.getInstance().addSheet(name, sheet3D);

		finalizeUniverse();
	}

	/**
	 * Reads the canvas field directly, so getCanvas must have created it first. Wires mouse
	 * handling, creates the universe on the canvas's offscreen Canvas3D, registers a
	 * rendering-error handler and builds the static root with its switch and lights, but does not
	 * make the root live.
	 */
	private static void initCanvas3D() {
		try {
			CanvasPopup.initPopup();

			// The press position is kept so that a popup on release opens only for a
			// near-stationary click. Platforms differ on whether the popup trigger fires on press
			// or on release, so both paths are handled.
			canvas.addMouseListener(new MouseListener() {
				Point start = null;

				@Override public void mousePressed(MouseEvent e) {
					if(e.isPopupTrigger()) {
						CanvasPopup.popup(e);
						// stop any movement (it will be judged as move)
						start = null;
					} else {
						CanvasPopup.hide();
						start = e.getPoint();
					}
				}

				@Override public void mouseReleased(MouseEvent e) {
					// A release counts as a popup click when no press position was recorded or the
					// pointer moved less than 3 pixels; for example, a 10-pixel drag is a pan or
					// rotate and shows no menu.
					if(e.isPopupTrigger() && (start == null || e.getPoint().distance(start) < 3)) CanvasPopup.popup(e);
					start = null;
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// A click picks and also selects the matching table row. Mouse motion further
					// down passes false, so hovering only updates the result text.
					GraphManager.getInstance().getCurrentSheet().moveTraceSphere(e, true);
				}
				@Override public void mouseEntered(MouseEvent e) { }
				@Override public void mouseExited(MouseEvent e) {
					GraphManager.getInstance().getCurrentSheet().setTraceSphereVisible(false);
				}
			});

			canvas.addMouseMotionListener(new MouseMotionListener() {
				@Override
				public void mouseMoved(MouseEvent e) {
					if(!GraphManager.getInstance().getCurrentSheet().is3D()) return;
					GraphManager.getInstance().getCurrentSheet().moveTraceSphere(e, false);
				}
				@Override public void mouseDragged(MouseEvent e) {
					// Dragging rotates, pans or zooms the scene, which would leave the trace
					// sphere at a stale spot, so it is hidden.
					GraphManager.getInstance().getCurrentSheet().setTraceSphereVisible(false);
				}
			});

			universe = new SimpleUniverse(canvas.getOffscreenCanvas3D());
			// The identity rotation, a translation of +1 on Z and a scale of 1 put the viewer at z
			// = 1, while each sheet's rootTG pushes the scene back to around -CAMERA_Z.
			universe.getViewingPlatform().getViewPlatformTransform().setTransform(new Transform3D(new Quat4f(), new Vector3f(0.0f, 0.0f, 1.0f), 1.0f));	// place the view platform at z = 1

			VirtualUniverse.addRenderingErrorListener(e -> {
				System.out.println("Java3D Unviverse Error:");
				System.out.println("Error Code = " + e.getErrorCode());
				System.out.println("Error Msg = " + e.getErrorMessage());
				System.out.println("Error Detail = " + e.getDetailMessage());

				// A failure after a run the configuration recorded as successful is treated as a
				// screenshot resolution the card cannot render; without such a record it goes down
				// the video-card path, which ends by exiting the program.
				if(Config.getInstance().isLastRunSuccessful()) {
					Util.reportError("A rendering error occurred.\nIf you were trying to capture a screenshot then your graphics card cannot handle high resolutions.\nPlease restart the program and try a lower resolution next time.\n");
				} else {
					reportVideoCardError();
				}
			});

			// clip distances and anti-alias
			View view = universe.getViewer().getView();
			// These distances are changed again by setProjectionPolicty: 0.1 for parallel
			// projection and 1.0 for perspective.
			view.setFrontClipDistance(0.1);
			view.setBackClipDistance(200.0);
			view.setSceneAntialiasingEnable(Config.getInstance().isAntiAliasEnabled());

			root = new BranchGroup();

			// Starts on child 1, the 3D sheet. ALLOW_SWITCH_WRITE is required so switchSheet can
			// change the child after the root is live.
			rootSwitch = new Switch(1);
			rootSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

			root.addChild(rootSwitch);

			DirectionalLight dLight = new DirectionalLight();
			dLight.setInfluencingBounds(bounds);
			root.addChild(dLight);

			AmbientLight aLight = new AmbientLight(new Color3f(1.0f, 1.0f, 1.0f));
			aLight.setInfluencingBounds(bounds);
			root.addChild(aLight);
		} catch(NoSuchMethodError e) {
			e.printStackTrace();
			Util.reportError("We detected a conflict with an older version of JOGL library that is installed in your computer!\nPlease remove the old JOGL library and try again.\n\nIf the problem persist please send us the error log with your email address so we can help you.");
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
			reportVideoCardError();
		}
	}

	/**
	 * Returns manufacturer, model and card name at indexes 0, 1 and 2. An entry stays null when it
	 * is not found, when the OS is not Windows, or when running dxdiag fails.
	 */
	private static String[] findVideoCardInfo() {
		String[] result = new String[3];
		if(License.isWinOS()) {
			try {
				File file = File.createTempFile("video", null);
				System.out.println(file.getAbsolutePath());
				file.deleteOnExit();

				// dxdiag is given only the temp file's name and runs in that file's folder, so the
				// text report lands in the temp file that is read below.
				ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "dxdiag", "/t", file.getName());
				pb.directory(file.getParentFile());
				System.out.println("-- Executing dxdiag command --");
				Process p = pb.start();
				p.waitFor();	// waiting for the dxdiag command to finish

				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// The value is the text after the first colon; for "Card name: X" it is "X".
					// Each index keeps its first match only.
					String value = line.substring(line.indexOf(':') + 1).trim();
					if(result[0] == null && line.startsWith("System Manufacturer:")) result[0] = value;
					else if(result[1] == null && line.startsWith("System Model:")) result[1] = value;
					else if(result[2] == null && line.startsWith("Card name:")) result[2] = value;
					else if(result[0] != null && result[1] != null && result[2] != null) break;
				}
				br.close();
			} catch (IOException | InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Makes the root branch live. After this, structural changes need the capabilities set on each
	 * node, such as the children-write rights on graphsBG.
	 */
	public static void finalizeUniverse() {
		universe.addBranchGraph(root);
	}

	/**
	 * The view and its view platform are shared by both sheets, so the newly shown sheet's
	 * projection policy and view-platform scale must be reapplied. Both trace spheres are hidden
	 * so neither shows a stale pick.
	 */
	public static void switchSheet(int child) {
		MainPanel.getInstance().updateToolbarButtons(child == 0);
		rootSwitch.setWhichChild(child);
		Sheet currentSheet = GraphManager.getInstance().getCurrentSheet();
		currentSheet.setProjectionPolicty();
		currentSheet.rescaleRootTG();
		GraphManager.getInstance().getSheet2D().setTraceSphereVisible(false);	// hide trace sphere when switching sheets
		GraphManager.getInstance().getSheet3D().setTraceSphereVisible(false);
		render();
	}

	/** Represents a Java2D image for exporting to clipboard */
	public static class ImageSelection implements Transferable {

		private final Image image;

		public ImageSelection(Image image) {
			this.image = image;
		}

		// Returns supported flavors
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		// Returns true if flavor is supported
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		// Returns image
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!DataFlavor.imageFlavor.equals(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}

	/**
	 * Shared by every trace sphere drawTraceSphere creates, so visibility set through
	 * setTraceSphereVisible carries over when the sphere is rebuilt with a new radius.
	 */
	private final RenderingAttributes traceSphereRenderingAttributes = new RenderingAttributes();
	private final String name;
	private final Axis axis;
	/**
	 * initTrans is the rest transform of rootTG (tilt plus distance) and initTrans2 that of animTG
	 * (spin about Z); resetView restores both.
	 */
	private Transform3D initTrans, initTrans2;
	private TransformGroup rootTG, animTG, traceSphereTG;
	private Group graphsBG;
	private Alpha rotAnimAlpha;
	/**
	 * Tracks whether the animation Alpha still needs a start time; isRotating reports false while
	 * this is true.
	 */
	private boolean firstTimeRotX = true;// rotation start time is set at first use
	private final boolean is3D;	// if true, this is a 3D sheet, else it's a 2D sheet
	private ViewMode viewMode = ViewMode.DEFAULT;
	private RotationInterpolator rotationInterpolator;
	private MouseZoom mouseZoom;
	private MouseWheelZoom mouseZoomWheel;
	/**
	 * Z translation seen by the last 2D zoom callback; 0 means no baseline, so the next zoomOrtho
	 * call only records the value.
	 */
	private double prevZoom;

	public static enum ViewMode {
		FRONT,
		BACK,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		DEFAULT
	}

	/**
	 * The rootTG null test is true for every new instance, so createScene runs in each
	 * constructor; it needs is3D already set, and the axis is added after it because graphsBG is
	 * created there.
	 */
	public Sheet(String name, Axis axis, boolean is3D) {
		this.name = name;
		this.axis = axis;
		this.is3D = is3D;

		if(rootTG == null) {
			createScene();
		}

		graphsBG.addChild(axis.getRoot());
	}

	/**
	 * Builds this sheet's branch, root → rootTG → animTG → (trace sphere TG, graphsBG), attaches
	 * its behaviors and appends it to rootSwitch. rootTG takes the mouse tilt, pan and zoom, while
	 * animTG takes the spin about Z, both manual and animated.
	 */
	private void createScene() {
		initTrans = new Transform3D();
		initTrans2 = new Transform3D();
		if(is3D) {
			// For the 3D sheet the rest pose tilts the scene -60° around X and spins it -135°
			// around Z; the 2D sheet keeps identity rotations.
			initTrans.setEuler(new Vector3d(-Math.PI/3, 0, 0));
			initTrans2.rotZ(- Math.PI * 3 / 4);
		}

		// Sets initTrans's translation to -CAMERA_Z before rootTG is created from it, so the sheet
		// starts at the default distance.
		zoomDefault();

		BranchGroup root = new BranchGroup();

		rootTG = new TransformGroup(initTrans);
		rootTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		rootTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);	// for mouseZoomWheel
		root.addChild(rootTG);

		animTG = new TransformGroup(initTrans2);
		animTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		animTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		rootTG.addChild(animTG);

		drawTrace();
		animTG.addChild(traceSphereTG);

		if(is3D) {
			graphsBG = new BranchGroup();
		} else {
			// OrderedGroup allows you to change the rendering order of its children
			// (useful for transparent objects)
			graphsBG = new OrderedGroup();
		}
		// Both capabilities are needed because graphs and the axis are added, removed and
		// re-inserted after the scene is live, as draw does.
		graphsBG.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		graphsBG.setCapability(Group.ALLOW_CHILDREN_WRITE);
		animTG.addChild(graphsBG);

		// register behavior listener
		MouseBehaviorCallback mouseBehaviorCallback = (type, transform) -> {
			// Any manual rotation leaves a preset view, so the mode returns to DEFAULT; in the 3D
			// sheet that switches to perspective and resets the view-platform scale to 1.
			if(type == MouseBehaviorCallback.ROTATE) {
				viewMode = ViewMode.DEFAULT;
				setProjectionPolicty();
				rescaleRootTG();
			}
			MainPanel.getInstance().clearViewButtonSelection();
			render();
		};

		MouseBehaviorCallback mouseWheelCallback2D = new MouseBehaviorCallback() {
			private final Vector3d t = new Vector3d();
			@Override public void transformChanged(int type, Transform3D trans) {
				// Under parallel projection moving along Z does not change apparent size, so the Z
				// translation the zoom behavior wrote is turned into a view-platform scale by
				// zoomOrtho.
				if(universe.getViewer().getView().getProjectionPolicy() == View.PARALLEL_PROJECTION) {
					trans.get(t);
					zoomOrtho(t.z);
				}
				render();
			}
		};

		if(is3D) {
			// mouseRotate means rotating the dashboard
			// it does not rotate the shapes (g1, g2, and axis)
			// it only rotates the parent TG (rootTG) which in turn rotates all the componenets attached to it
			MouseRotate mouseRotateX = new MouseRotate(rootTG);
			// Only vertical mouse motion tilts rootTG around X; the horizontal factor is 0, and
			// spinning around Z is left to MouseRotateZ on animTG.
			mouseRotateX.setFactor(0.0, 0.01);
			mouseRotateX.setSchedulingBounds(bounds);
			root.addChild(mouseRotateX);
			mouseRotateX.setupCallback(mouseBehaviorCallback);

			MouseRotateZ mouseRotateZ = new MouseRotateZ(animTG);
			mouseRotateZ.setFactor(0.01);
			mouseRotateZ.setSchedulingBounds(bounds);
			root.addChild(mouseRotateZ);
			mouseRotateZ.setupCallback(mouseBehaviorCallback);
		}

		// zooming means changing the Z translation of the parent TG

		mouseZoom = new MouseZoom(rootTG);
		mouseZoom.setSchedulingBounds(bounds);
		root.addChild(mouseZoom);
		// MouseZoom keeps one callback, so both are called from one
		mouseZoom.setupCallback((type, transform) -> {
			mouseBehaviorCallback.transformChanged(type, transform);
			mouseWheelCallback2D.transformChanged(type, transform);
		});

		mouseZoomWheel = new MouseWheelZoom(rootTG);
		mouseZoomWheel.setupCallback(mouseBehaviorCallback);
		mouseZoomWheel.setupCallback(mouseWheelCallback2D);

		// moving means changing the X, Y translation of the parent TG
		MouseTranslate mouseTranslate = new MouseTranslate(rootTG);
		// Each pixel of drag moves rootTG by 0.03 scene units.
		mouseTranslate.setFactor(0.03);
		mouseTranslate.setSchedulingBounds(bounds);
		root.addChild(mouseTranslate);
		mouseTranslate.setupCallback(mouseBehaviorCallback);

		// animation for Z rotation
		rotAnimAlpha = new Alpha(-1, 5000);

		rotationInterpolator = new RotationInterpolator(rotAnimAlpha, animTG);
		rotationInterpolator.setMinimumAngle((float) (-3 * Math.PI / 4));
		rotationInterpolator.setMaximumAngle((float) (5 * Math.PI / 4));
		rotationInterpolator.setEnable(false);
		Transform3D trans = new Transform3D();
		if(is3D) {
			// RotationInterpolator turns around the Y axis of its transform axis; rotating that
			// frame by π/2 around X makes the 3D sheet spin about Z. The 2D sheet keeps the
			// identity, so it turns about Y.
			trans.rotX(Math.PI / 2);
		}
		rotationInterpolator.setTransformAxis(trans);
		rotationInterpolator.setSchedulingBounds(bounds);
		root.addChild(rotationInterpolator);

		GraphRenderer graphRenderer = new GraphRenderer();
		graphRenderer.setSchedulingBounds(bounds);
		root.addChild(graphRenderer);

		rootSwitch.addChild(root);
	}

	/**
	 * Creates the trace sphere's transform group with write rights for moving it and for swapping
	 * its child, hides it, and builds the initial large sphere.
	 */
	private void drawTrace() {
		traceSphereTG = new TransformGroup();
		traceSphereTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		traceSphereTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

		traceSphereRenderingAttributes.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
		traceSphereRenderingAttributes.setVisible(false);

		drawTraceSphere(false);
	}

	public void drawTraceSphere(boolean isSphereSelected) {
		Appearance appearance = new Appearance();
		appearance.setRenderingAttributes(traceSphereRenderingAttributes);
		appearance.setMaterial(new Material());

		float radius;
		if(isSphereSelected) {
			// scale the trace sphere relative to the selected graph's thickness
			// if thickness is 1 -> scale factor is 0.03f, if thickness is 4 then scale factor is 0.09f
			int thickness = GraphManager.getInstance().getCurrentGraph().getDrawAttributes().getThickness();
			// Integer thickness feeds a float division; for example, thickness 2 gives (2 * 2 + 1)
			// / 100 = 0.05.
			radius = (thickness * 2 + 1)/ 100f;
		} else {
			radius = 0.1f;// fixed radius for large sphere
		}

		Sphere sphere = new Sphere(radius, 0, 50, appearance);

		BranchGroup bg = new BranchGroup();
		// ALLOW_DETACH lets setChild below replace this branch while the scene is live.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.addChild(sphere);

		// The first call adds the sphere; later calls replace child 0, so the group never holds
		// more than one sphere.
		if(traceSphereTG.numChildren() == 0)
			traceSphereTG.addChild(bg);
		else
			traceSphereTG.setChild(bg, 0);
	}


	/** Singleton */
	public static JCanvas3D getCanvas() {
		// Built lazily with scene antialiasing preferred but not required, then reused by every
		// caller; initCanvas3D and the capture code depend on it existing.
		if(canvas == null) {
			GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();

			template.setSceneAntialiasing(GraphicsConfigTemplate3D.PREFERRED);
			canvas = new JCanvas3D(template);
		}
		return canvas;
	}

	/** @return the root node of all graphs */
	public Group getRoot() {
		return graphsBG;
	}

	public Axis getAxis() {
		return axis;
	}

	public String getName() {
		return name;
	}

	/**
	 * Restores both transforms and puts the animation back into its not-yet-started state: the
	 * start time is pushed to the end of time, so the interpolator makes no visible turn, and the
	 * next setRotating call sets a fresh start time.
	 */
	public void resetView() {
		setViewMode(ViewMode.DEFAULT);
		rotAnimAlpha.resume();
		rotAnimAlpha.setStartTime(Long.MAX_VALUE);
		rootTG.setTransform(initTrans);
		animTG.setTransform(initTrans2);
		firstTimeRotX = true;

		render();
	}

	public void setRotating(boolean enabled) {
		// The first call records the start time even when disabling, so the Alpha counts from here
		// and isRotating can report true after a later resume.
		if(firstTimeRotX) {
			rotAnimAlpha.setStartTime(System.currentTimeMillis());
			firstTimeRotX = false;
		}

		if(enabled) {
			canvas.getOffscreenCanvas3D().startRenderer();	// make sure renderer is active

			rotAnimAlpha.resume();
		} else {
			rotAnimAlpha.pause();

			if(!GraphManager.getInstance().isSliderAnimationRunning()) {
				// When rotation stops and no slider animation still drives frames, one more frame
				// is rendered so the display matches the paused transform.
				GraphRenderer.refresh();// re-render one more time (for sync)
			}
		}

		rotationInterpolator.setEnable(enabled);
	}

	public static void caputureScreenshot(Feature action) {
		caputureScreenshot(action, null);
	}

	/**
	 * Asks for a resolution, checks the license for the larger options, optionally asks for a
	 * file, then renders offscreen on a worker thread and copies, saves or prints the image. A
	 * null selectedFile means a save asks the user for one; returning early at any prompt leaves
	 * the scene untouched.
	 */
	public static void caputureScreenshot(Feature action, File selectedFile) {
		int topResolution; // gold edition can go up to 4000
		if(action == Feature.COPY_GRAPH) topResolution = 3000; // copy to clipboard is limited to 3000
		else topResolution = 4000;

		// handle custom scale options and the printing dpi
		int[] resolution;
		if(License.isMacOS()) {
			if(License.isProfessionalEdition())
				resolution = new int[] { -1, topResolution, 1500, 0 };
			else
				resolution = new int[] { 1500, 0 };// gold edition is limited to 1500
		} else {
			// Outside macOS the buttons are current size, 1500, the top size, then custom; for a
			// copy on Windows that is {0, 1500, 3000, -1}.
			resolution = new int[] { 0, 1500, topResolution, -1 };
		}

		// Codes in the array: -1 means custom, 0 means the current canvas size, and a positive
		// value means a square of that width. The chosen button is matched by identity, and its
		// code decides, whatever its position.
		ButtonType[] resolutionOptionsForDialog = getResolutionOptionsForDialog(resolution);

		ButtonType answer = Util.showAlertAndWait(AlertType.CONFIRMATION, "Which resolution?", resolutionOptionsForDialog);
		int chosen = -2;// stays -2 when the user cancels
		for(int i = 0; i < resolution.length; ++i)
			if(answer == resolutionOptionsForDialog[i]) chosen = resolution[i];
		int width;
		// For example, a copy that picks the 3000 button gets chosen = 3000, which matches
		// topResolution and goes through the license check; picking no listed button leaves -2 and
		// reaches the cancel branch.
		if(chosen == 0) {
			// screen resolution
			width = chosen;
		} else if(chosen == 1500) {
			// default resolution
			width = chosen;
		} else if(chosen == topResolution) {
			// The top resolution and the custom one require the license check.
			if(License.isLimitedEdition(action)) {
				return;// user doesn't purchased gold edition yet
			}

			width = chosen;
		} else if(chosen == -1) {
			if(License.isLimitedEdition(action)) {
				return;// user doesn't purchased gold edition yet
			}

			// use custom resolution/scale
			int res = 1;
			boolean done = false;
			while(!done) {
				TextInputDialog textInputDialog = new TextInputDialog("" + Config.getInstance().getCustomResolution());
				textInputDialog.setTitle(License.productName());
				textInputDialog.setHeaderText(null);
				textInputDialog.setContentText("What resolution?");
				Util.applyJMetro(textInputDialog.getDialogPane().getScene());
				textInputDialog.showAndWait();
				String resStr = textInputDialog.getResult();
				if(resStr == null)
					return;// user cancelled

				try {
					res = Integer.parseInt(resStr);
					// Input is accepted only as an integer of at least 10; anything else shows a
					// warning and the dialog opens again with the saved value.
					if(res < 10) {
						Util.showMessageDialog(AlertType.WARNING, "Resolution must be 10 or greater!");
					} else {
						done = true;// valid resolution
					}
				} catch (NumberFormatException e) {
					System.out.println("Invalid resolution: " + resStr);
					Util.showMessageDialog(AlertType.WARNING, "Invalid integer: " + resStr + "\nTry again with a valid integer.\n(If you type 2000, the resolution will 2000x2000 pixels)");
				}
			}

			// remember for next time
			Config.getInstance().setCustomResolution(res);
			width = res;
		} else {
			// user clicked cancel!
			return;
		}

		final File file;
		if(action == Feature.SAVE_GRAPH) {
			if(selectedFile == null) {
				// prompt for file
				file = MainPanel.getInstance().showFileChooser(true, "png", "PNG");
				if(file == null) {
					return;	// user cancelled
				}
			} else {
				file = selectedFile;
			}
		} else {
			file = null;
		}

		final AxisAttributes axisAttributes = GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes();
		if(action == Feature.PRINT_GRAPH) {
			// set white background when printing
			backgroundColorBeforePrint = axisAttributes.getBackgroundColor();
			axisAttributes.setBackgroundColor(new Color3f(1f, 1f, 1f));
		}

		// spawn a thread to do this, since capturing at high resolution is going to take a while
		// and we don't want to have the GUI stuck waiting for it...
		new Thread(() -> {
			try {
				System.out.println("Taking screenshot at " + width + "p...");
				Util.showCancelDialog("Capturing screenshot");

				// The screenshot canvas is built once and kept on the shared view; its screen is
				// 4000 by 4000, the largest width offered.
				if(offScreenCanvas3D == null) {
					if(graphicsConfiguration == null) {
						GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
						template.setSceneAntialiasing(GraphicsConfigTemplate3D.PREFERRED);
						graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(template);
					}
					offScreenCanvas3D = new Canvas3D(graphicsConfiguration, true);
					Screen3D sOff = offScreenCanvas3D.getScreen3D();

					// set the offscreen screen size and its physical dimensions

					Dimension dim = new Dimension(4000, 4000);
					sOff.setSize(dim);
					sOff.setPhysicalScreenWidth(0.00028222222222222223 * dim.width);
					sOff.setPhysicalScreenHeight(0.00028222222222222223 * dim.height);

					// attach the offscreen Canvas3D to the existing view
					universe.getViewer().getView().addCanvas3D(offScreenCanvas3D);
				}

				// set the offscreen location to the main window
				Point loc = canvas.getLocationOnScreen();
	            offScreenCanvas3D.setOffScreenLocation(loc);

				Dimension canvasSize = canvas.getSize();
				if(width > 0) {
					// increase thickness for larger image
					axisAttributes.getSurroundAxisAppearance().setLineThicknessScale(Math.max(1f, width / (float) canvasSize.width));
				}

	            // canvasSize is then turned into a square of the chosen width; width 0 keeps the
	            // on-screen size. Its new dimensions set the image size.
	            scaleToWidth(width, canvasSize);
	            // now generate the offscreen image
	            BufferedImage image = renderOffscreen(canvasSize.width, canvasSize.height);

	            // force collecting the canvas
	            Runtime.getRuntime().gc();
	            System.out.println("done");
	            if(action == Feature.COPY_GRAPH) {
	            	System.out.print("Copying to clipboard...");
	            	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
				} else if(action == Feature.SAVE_GRAPH) {
					System.out.println("Saving to " + file.getAbsolutePath());
		            try (FileOutputStream out = new FileOutputStream(file)) {
		            	ImageIO.write(image, "png", out);
		            }
				}

	            Util.closeCancelDialog();

	            // Printing runs after the cancel dialog closes, so the print dialog is not covered
	            // by it.
	            if(action == Feature.PRINT_GRAPH) {
	            	System.out.println("Printing graph...");
	            	new ImagePrinter(image).print();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Util.closeCancelDialog();
				Util.reportError(e1.getMessage());
			} catch(Throwable e1) {
				System.out.println();
				Util.reportError(e1);
			} finally {
				// Runs on every outcome: the background and a thickness of 1 come back, and one
				// frame is re-rendered.
				Runtime.getRuntime().gc();

				if(action == Feature.PRINT_GRAPH) {
					// restore background color
					axisAttributes.setBackgroundColor(backgroundColorBeforePrint);
				}

				// restore line thickness
				axisAttributes.getSurroundAxisAppearance().setLineThicknessScale(1f);

				render();
			}
		}).start();
	}

	/**
	 * Renders one frame of the shared view into a fresh width×height buffer and blocks until it is
	 * done. The buffer is detached afterwards so the canvas does not keep a reference to the
	 * image.
	 */
	private static BufferedImage renderOffscreen(int width, int height) {
		BufferedImage bImage = new BufferedImage(width, height,
				BufferedImage.TYPE_3BYTE_BGR);
		ImageComponent2D buffer = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, bImage);
		buffer.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);

		// use the off-screen plane
		offScreenCanvas3D.setOffScreenBuffer(buffer);
		offScreenCanvas3D.renderOffScreenBuffer();
		offScreenCanvas3D.waitForOffScreenRendering();

		// now that rendering has been completed, get the image
		bImage = offScreenCanvas3D.getOffScreenBuffer().getImage();

		offScreenCanvas3D.setOffScreenBuffer(null);
		return bImage;
	}

	/**
	 * Builds one button per code in the same order: -1 shows "Custom...", 0 shows the current
	 * canvas size such as "1280x720", and a positive n shows "nxn".
	 */
	private static ButtonType[] getResolutionOptionsForDialog(int[] resolution) {
		int n = resolution.length;
		ButtonType[] result = new ButtonType[n];
		for(int i = 0; i < n; ++i) {
			if(resolution[i] == -1) {
				result[i] = new ButtonType("Custom...", ButtonData.OTHER);
			} else if(resolution[i] == 0) {
				result[i] = new ButtonType(canvas.getSize().width + "x" + canvas.getSize().height, ButtonData.OTHER);
			} else {
				result[i] = new ButtonType(resolution[i] + "x" + resolution[i], ButtonData.OTHER);
			}
		}
		return result;
	}

	/**
	 * Mutates the given Dimension in place; a non-positive w leaves it as it was.
	 */
	protected static void scaleToWidth(int w, Dimension dim) {
		// a positive width makes the image a w x w square

		if(w > 0) {
			dim.height = w;
			dim.width = w;
		}
	}

	public boolean is3D() {
		return is3D;
	}

	public static SimpleUniverse getUniverse() {
		return universe;
	}

	/**
	 * Writes the current sheet's graph group, axis included, to the chosen file;
	 * try-with-resources closes the writer even when writing fails.
	 */
	public static void saveModel() {
		File selectedFile = MainPanel.getInstance().showFileChooser(true, "obj", "Wavefront");
		if(selectedFile != null) {
			try (OBJWriter writer = new OBJWriter(selectedFile)) {
				System.out.println("Saving file..." + selectedFile);
				writer.writeNode(GraphManager.getInstance().getCurrentSheet().getRoot());
			} catch (IOException e) {
				Util.reportError(e);
			}
		}
	}

	/** Renders a single frame */
	public static synchronized void render() {
		GraphRenderer.refresh();
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	/**
	 * Applies a preset orientation: projection first, since rescaleRootTG reads it, then the
	 * rotations. The rotation goes to rootTG and the Z spin to animTG, and prevZoom is cleared so
	 * the next orthographic zoom starts from a fresh baseline.
	 */
	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
		setProjectionPolicty();
		prevZoom = 0;
		zoomAllPerspective();
		Transform3D trans1 = new Transform3D();
		Transform3D trans2 = new Transform3D();
		switch (viewMode) {
		case FRONT: trans1.rotX(-Math.PI / 2); trans2.rotZ(-Math.PI / 2); break;
		case BACK: trans1.rotX(-Math.PI / 2); trans2.rotZ(Math.PI / 2); break;
		case LEFT: trans1.rotX(-Math.PI / 2); break;
		case RIGHT: trans1.rotX(-Math.PI / 2); trans2.rotZ(-Math.PI); break;
		case TOP: trans1.rotZ(-Math.PI / 2); break;
		case BOTTOM: trans1.rotX(-Math.PI); trans2.rotZ(-Math.PI / 2); break;
		default: break;
		}
		// setTranslation keeps the rotation already in trans1 and only pushes the scene back to
		// -CAMERA_Z; DEFAULT ends up with no rotation at that distance.
		trans1.setTranslation(new Vector3d(0, 0, -CAMERA_Z));
		rootTG.setTransform(trans1);
		animTG.setTransform(trans2);

		rescaleRootTG();

		render();
	}

	/**
	 * Sets the view-platform scale, not rootTG's. Under parallel projection it is 8 times the
	 * clamped aspect ratio, so a 1600×800 canvas gives 16 and a portrait canvas gives 8; under
	 * perspective it is 1.
	 */
	private void rescaleRootTG() {
		// scale the view platform depending on the canvas aspect ratio
		TransformGroup viewPlatformTG = (TransformGroup) universe.getViewer().getView().getViewPlatform().getParent();
		Transform3D trans = new Transform3D();
		viewPlatformTG.getTransform(trans);
		if(universe.getViewer().getView().getProjectionPolicy() == View.PARALLEL_PROJECTION) {
			trans.setScale(getCanvasRatio() * 8.0);
		} else {
			trans.setScale(1.0);
		}
		viewPlatformTG.setTransform(trans);
	}

	/** This might be called when toggling the view between 2D and 3D */
	public void setProjectionPolicty() {
		double factor;
		View view = universe.getViewer().getView();
		// Parallel projection is used for the 2D sheet and for any preset view; only the 3D sheet
		// in DEFAULT uses perspective. The near-zero zoom factor stops Z zooming from moving the
		// scene under parallel projection, where zooming goes through zoomOrtho instead.
		if(!is3D || viewMode != ViewMode.DEFAULT) {
			if(view.getProjectionPolicy() != View.PARALLEL_PROJECTION) {
				view.setProjectionPolicy(View.PARALLEL_PROJECTION);
				view.setFrontClipDistance(0.1);
			}
			factor = 1e-10;
		} else {
			if(view.getProjectionPolicy() != View.PERSPECTIVE_PROJECTION) {
				view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
				view.setFrontClipDistance(1.0);
			}
			factor = 0.1;
		}

		mouseZoom.setFactor(factor);
		mouseZoomWheel.setFactor(factor);
	}

	private void zoomDefault() {
		initTrans.setTranslation(new Vector3d(0, 0, -CAMERA_Z));
	}

	/**
	 * Also resets initTrans's distance. A change in z scales the view platform by one 10% step
	 * whatever the size of the change: a lower z multiplies the scale by 1.1 (8 becomes 8.8), a
	 * higher z divides it by 1.1 (8 becomes about 7.27).
	 */
	private void zoomOrtho(double z) {
		zoomDefault();
		if(prevZoom != 0 && prevZoom != z) {
			// get current scale (from auto zoom-fit)
			TransformGroup viewPlatformTG = (TransformGroup) universe.getViewer().getView().getViewPlatform().getParent();
			Transform3D trans = new Transform3D();
			viewPlatformTG.getTransform(trans);
			trans.setScale(trans.getScale() * (z < prevZoom? 1.1 : 1.0/1.1));
			viewPlatformTG.setTransform(trans);
		}
		prevZoom = z;
	}

	/**
	 * Only initTrans changes, so the result appears on the next resetView; for aspect ratio 2 the
	 * distance becomes -50.
	 */
	private void zoomAllPerspective() {
		// transform canvas size into 3D zoom-out factor
		double z = - CAMERA_Z * getCanvasRatio();
		// A zero canvas height makes the ratio infinite or NaN, and such a value is skipped rather
		// than stored.
		if(Double.isFinite(z)) {
			initTrans.setTranslation(new Vector3d(0, 0, z));
		}
	}

	/**
	 * Width over height of the view's first Canvas3D, clamped to at least 1, so a tall canvas
	 * counts as square.
	 */
	protected double getCanvasRatio() {
		View view = universe.getViewer().getView();
		double canvasRatio = view.getCanvas3D(0).getWidth() / (double) view.getCanvas3D(0).getHeight();
		if(canvasRatio < 1) {
			canvasRatio = 1;
		}
		return canvasRatio;
	}

	/**
	 * Turns the current pose by 90° without resetting it. Side views turn rootTG about its local
	 * Y, while TOP and DEFAULT turn animTG by -90° and BOTTOM by +90° about Z. mul multiplies on
	 * the right, so each turn is applied in the node's own frame.
	 */
	public void rotateView() {
		final double angle90 = Math.PI / 2;
		Transform3D trans1 = new Transform3D();	// up/down (on Y dimension)
		Transform3D trans2 = new Transform3D();	// left/right (on Z dimension) (rotate around the graph)
		Transform3D transTmp = new Transform3D();

		rootTG.getTransform(trans1);
		animTG.getTransform(trans2);
		// do not use setViewMode() here because we just want to rotate according to trans1 trans2
		switch (viewMode) {
		case FRONT:
		case BACK:
		case LEFT:
		case RIGHT:
			transTmp.rotY(angle90);
			trans1.mul(transTmp);
			break;
		case TOP:
		case DEFAULT:
			transTmp.rotZ(-angle90);
			trans2.mul(transTmp);
			break;
		case BOTTOM:
			transTmp.rotZ(angle90);
			trans2.mul(transTmp);
			break;
		}
		rootTG.setTransform(trans1);
		animTG.setTransform(trans2);

		render();
	}

	/** Removes and then re-adds the on-screen Canvas3D, and the screenshot one
	 * once built, to the SimpleUniverse. */
	public static void reset() {
		View view = universe.getViewer().getView();
		view.removeAllCanvas3Ds();
		view.addCanvas3D(canvas.getOffscreenCanvas3D());
		// the screenshot canvas, once built, stays on the view
		if(offScreenCanvas3D != null) view.addCanvas3D(offScreenCanvas3D);
	}

	/**
	 * The error ratio is reported only the first time on Windows, because the flag saved next
	 * marks later failures as already counted.
	 */
	private static void reportVideoCardError() {
		Util.analyticsInit();
		if(!Config.getInstance().isVideoCardError() && License.isWinOS()) Util.analyticsTrackErrorRatio(true);// first time error occurred (for this user)
		Config.getInstance().setVideoCardError(true);

		if(Util.isOS64JVM32()) {
			// user is running a 32bit version of the app on a 64bit Windows OS
			promptDownload64();
		} else {
			// error is probably due to a bad video card
			promptUpdateDrivers();
		}
	}

	private static void promptDownload64() {
		Platform.runLater(() -> {
			String message = "Your video card failed to initialize properly. This is most likely because you are running a 32bit version of the app on a 64bit Windows.\nWould you like to download the 64bit version of Graphing Calculator 3D now?";

			ButtonType download = new ButtonType("Download");
			if(download == Util.showAlertAndWait(AlertType.ERROR, message, download, new ButtonType("Exit"))) {
				Util.analyticsTrack("Error", "ButtonDownload64");
				License.showFreeDownloadPage();
			} else {
				Util.analyticsTrack("Error", "ButtonExit");
			}

			System.exit(0);
		});
	}

	/**
	 * Runs the dxdiag scan on the calling thread, then shows the choice on the JavaFX thread;
	 * every choice ends the program.
	 */
	private static void promptUpdateDrivers() {
		String[] videoCard = findVideoCardInfo();

		Util.analyticsTrack("Error", "Manufacturer: " + videoCard[0], false);
		Util.analyticsTrack("Error", "Model: " + videoCard[1], false);
		Util.analyticsTrack("Error", "Card: " + videoCard[2], false);
		Util.analyticsTrack("Error", "All: " + videoCard[0] + " | " + videoCard[1] + " | " + videoCard[2]);

		// google combinations for drivers
		String googleUrlParam = "";
		// The manufacturer and model become a search query unless they hold generic placeholder
		// text; for "Maker" and "Model 5" the query is "drivers+for+Maker+Model+5". With neither
		// usable, a fixed driver page is opened instead.
		if(videoCard[0] != null && !videoCard[0].contains("System manufacturer")) {
			googleUrlParam += " " + videoCard[0];
		}
		if(videoCard[1] != null && !videoCard[1].contains("System Product Name")) {
			googleUrlParam += " " + videoCard[1];
		}
		final String url;
		if(googleUrlParam.isEmpty()) {
			url = "https://www.vendor.example/graphing-calculator/video-driver.htm";
		} else {
			googleUrlParam = "drivers for" + googleUrlParam;
			googleUrlParam = googleUrlParam.replace(' ', '+');
			url = "http://www.google.com/search?q=" + googleUrlParam;
			Util.analyticsTrack("Error", "Google: " + googleUrlParam, false);
		}

		Util.closeCancelDialog();

		String videoCardInfo = "System Manufacturer: \"" + videoCard[0] + "\"\nSystem Model: \"" + videoCard[1] + "\"\nVideo Card name: \"" + videoCard[2] + "\"";
		String message = "Your video card failed to initialize properly. This is most likely caused by older VGA drivers.\n" +
				"Please update your VGA drivers from manufacturer website.\n" +
				"If the problem persists please send us the error report along with your email address.\n\n" +
				"Your video card info: \n" + videoCardInfo + "\n\n" +
				"Would you like to update your VGA driver? Or send us the error report?";

		System.out.println("ReportError:\n" + message + "\n----------------");

		ButtonType updateDrivers = new ButtonType("Update Drivers");
		ButtonType sendErrorReport = new ButtonType("Send Error Report");
		ButtonType exit = new ButtonType("Exit");
		Platform.runLater(() -> {
			ButtonType selection = Util.showAlertAndWait(AlertType.ERROR, message, updateDrivers, sendErrorReport, exit);
			if(selection == updateDrivers) {
				Util.analyticsTrack("Error", "ButtonUpdateDrivers: " + url);
				License.openURL(url);
			} else if(selection == sendErrorReport) {
				Util.analyticsTrack("Error", "ButtonSendError");
				Util.sendErrorLog();
			} else {
				Util.analyticsTrack("Error", "ButtonExit");
			}
			System.exit(0);
		});
	}

	/** If selectTableRow is true, then selected row will be updated in
	 * the TablePanel. If false, only the ResultTextArea will be updated */
	private void moveTraceSphere(MouseEvent e, boolean selectTableRow) {
		// Picking is limited to the 3D sheet; there graphsBG is a BranchGroup, which the cast
		// below needs, while the 2D sheet uses an OrderedGroup.
		if(!is3D) return;

		PickCanvas pickCanvas = new PickCanvas(getCanvas().getOffscreenCanvas3D(), (BranchGroup) GraphManager.getInstance().getCurrentSheet().getRoot());
		pickCanvas.setMode(PickCanvas.GEOMETRY_INTERSECT_INFO);
		pickCanvas.setShapeLocation(e);

		try {
			PickResult result = pickCanvas.pickClosest();
			if(result == null) {
				setTraceSphereVisible(false);

				Platform.runLater(() -> MainPanel.getInstance().getResultTextArea().setText(""));
			} else {
				final Point3d point;
				Node sphere = result.getNode(PickResult.PRIMITIVE);
				// A hit on a Sphere primitive is a data point, so the exact point comes from its
				// parent group's translation and the small sphere is used; any other hit uses the
				// intersection point and the large sphere.
				if(sphere instanceof Sphere) {
					// this is a data point!
					Transform3D trans = new Transform3D();
					TransformGroup tg = (TransformGroup) sphere.getParent();
					tg.getTransform(trans);
					Vector3d v = new Vector3d();
					trans.get(v);
					point = new Point3d(v);
					drawTraceSphere(true);
				} else {
					// this is not a data point (somewhere in the middle)

					drawTraceSphere(false);

					point = result.getIntersection(0).getPointCoordinates();
				}

				// move the trace sphere to the picked location
				moveTraceSphere(point.x, point.y, point.z);

				// update result text
				AxisAttributes axisAttributes = axis.getAxisAttributes();
				// Scene coordinates are turned into math values one axis at a time, using indexes
				// 0, 1 and 2 for X, Y and Z.
				Number x = axisAttributes.toMathCoord(0, point.x);
				Number y = axisAttributes.toMathCoord(1, point.y);
				Number z = axisAttributes.toMathCoord(2, point.z);
				displayCoordinatesResult(x, y, z);

				// select&scroll-to corresponding row from TablePanel
				if(selectTableRow) {
					TablePanel.getInstance().selectRow(x, y, z);
				}
			}
		} catch (Exception ex) {
			// picking may fail; the failure is only logged
			System.out.println("Pick failed: NullPointerException");
		}
	}

	/**
	 * A null z gives a two-line X/Y result. The text area is updated on the JavaFX thread because
	 * this is called from AWT mouse handlers.
	 */
	public static void displayCoordinatesResult(Number x, Number y, Number z) {
		AxisAttributes axisAttributes = GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes();
		String coordText = axisAttributes.getLabelX() + " = " + Util.roundCalResult(x) + "\n" + axisAttributes.getLabelY() + " = " + Util.roundCalResult(y);
		if(z != null) {
			coordText += "\n" + axisAttributes.getLabelZ() + " = " + Util.roundCalResult(z);
		}
		final String finalCoordText = coordText;
		Platform.runLater(() -> MainPanel.getInstance().getResultTextArea().setText(finalCoordText));
	}

	/**
	 * Replaces the whole trace transform with a pure translation to scene coordinates, shows the
	 * sphere and renders a frame.
	 */
	public void moveTraceSphere(Number x, Number y, Number z) {
		setTraceSphereVisible(true);
		Transform3D trans = new Transform3D();
		trans.setTranslation(new Vector3d(x.doubleValue(), y.doubleValue(), z.doubleValue()));
		traceSphereTG.setTransform(trans);
		GraphRenderer.refresh();// re-render one more time (for sync)
	}

	public void setTraceSphereVisible(boolean visible) {
		traceSphereRenderingAttributes.setVisible(visible);
	}

	public TransformGroup getAnimTG() {
		return animTG;
	}

	/**
	 * True only after setRotating has run once and while the Alpha is not paused.
	 */
	public boolean isRotating() {
		return !firstTimeRotX && !rotAnimAlpha.isPaused();
	}

	/** Detaches the axis root while the axis is drawn, then re-inserts it
	 * as the first child. */
	public void draw() {
		// Re-inserting at index 0 keeps the axis first among the graph children; in the 2D
		// OrderedGroup that means it is rendered before the graphs.
		getRoot().removeChild(axis.getRoot());
		getAxis().draw();
		getRoot().insertChild(axis.getRoot(), 0);
	}

	public MouseWheelZoom getMouseZoomWheel() {
		return mouseZoomWheel;
	}
}
