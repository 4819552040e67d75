package soltevan.grapher.math;

import static soltevan.grapher.math.AxisAttributes.SCENE_SIZE;

import org.jogamp.java3d.Group;
import org.jogamp.vecmath.Point3d;

/** The x and y axes in the plane z = 0. */
public class Axis2D extends Axis {

	@Override
	protected void drawAxes(Group group) {
		double s = SCENE_SIZE;
		group.addChild(lines(AXIS_COLORS[0], new Point3d(-s, 0, 0), new Point3d(s, 0, 0)));
		group.addChild(lines(AXIS_COLORS[1], new Point3d(0, -s, 0), new Point3d(0, s, 0)));
	}
}
