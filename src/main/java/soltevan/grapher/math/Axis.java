package soltevan.grapher.math;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

/** The axes of a sheet, drawn into a root that the sheet detaches while drawing. */
public abstract class Axis {

	protected static final Color3f[] AXIS_COLORS = { new Color3f(0.9f, 0.25f, 0.25f),
			new Color3f(0.3f, 0.8f, 0.3f), new Color3f(0.35f, 0.5f, 1f) };

	private final BranchGroup root = new BranchGroup();
	private final AxisAttributes axisAttributes = new AxisAttributes();

	protected Axis() {
		root.setCapability(BranchGroup.ALLOW_DETACH);
	}

	public BranchGroup getRoot() {
		return root;
	}

	public AxisAttributes getAxisAttributes() {
		return axisAttributes;
	}

	/** Rebuilds the axis; the root must be detached meanwhile. */
	public void draw() {
		root.removeAllChildren();
		root.addChild(axisAttributes.getBackground());
		drawAxes(root);
	}

	protected abstract void drawAxes(Group group);

	/** @return pickable lines between each pair of points, in the given colour. */
	protected Shape3D lines(Color3f color, Point3d... points) {
		LineArray lines = new LineArray(points.length, LineArray.COORDINATES | LineArray.COLOR_3);
		lines.setCoordinates(0, points);
		for (int i = 0; i < points.length; i++)
			lines.setColor(i, color);
		return new Shape3D(lines, axisAttributes.getSurroundAxisAppearance());
	}
}
