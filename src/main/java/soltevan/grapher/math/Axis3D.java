/*
 * Adds the z axis to the inherited x and y axes, plus a grey wireframe cube with side 2 ×
 * SCENE_SIZE around them.
 */
package soltevan.grapher.math;

import static soltevan.grapher.math.AxisAttributes.SCENE_SIZE;

import org.jogamp.java3d.Group;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

/** The x, y and z axes inside a surrounding box. */
public class Axis3D extends Axis2D {

	@Override
	protected void drawAxes(Group group) {
		super.drawAxes(group);
		double s = SCENE_SIZE;
		group.addChild(lines(AXIS_COLORS[2], new Point3d(0, 0, -s), new Point3d(0, 0, s)));

		// A cube has 12 edges of 2 points each, so the array holds 24 points. Each of the four (i,
		// j) sign pairs gives one edge along each of x, y and z; i = -1, j = -1 gives the x edge
		// from (-s, -s, -s) to (s, -s, -s).
		Point3d[] box = new Point3d[24];
		int n = 0;
		for (int i = -1; i <= 1; i += 2) {
			for (int j = -1; j <= 1; j += 2) {
				box[n++] = new Point3d(-s, i * s, j * s);
				box[n++] = new Point3d(s, i * s, j * s);
				box[n++] = new Point3d(i * s, -s, j * s);
				box[n++] = new Point3d(i * s, s, j * s);
				box[n++] = new Point3d(i * s, j * s, -s);
				box[n++] = new Point3d(i * s, j * s, s);
			}
		}
		group.addChild(lines(new Color3f(0.6f, 0.6f, 0.6f), box));
	}
}
