/*
 * Turns a list of (x, y, z) rows into a detachable branch of spheres added to the sheet's root.
 * Each call replaces the branch drawn before and then asks for a new frame. Math coordinates are
 * mapped to scene coordinates through the sheet's axis attributes.
 */
package soltevan.grapher.math;

import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Primitive;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/** The graph of the table's points: each point a pickable sphere in its own TransformGroup. */
public class Graph {

	private final Sheet sheet;
	private final DrawAttributes drawAttributes = new DrawAttributes();
	private BranchGroup points;

	public Graph(Sheet sheet) {
		this.sheet = sheet;
	}

	public DrawAttributes getDrawAttributes() {
		return drawAttributes;
	}

	/** Replaces the drawn points with these (x, y, z) points. */
	public synchronized void draw(List<double[]> rows) {
		// With no sheet, for example before the 3D sheet has been added, nothing is drawn.
		if (sheet == null)
			return;
		// The old branch is detached first, so after each call only the newest set of points is
		// live.
		if (points != null)
			points.detach();
		points = new BranchGroup();
		// Without ALLOW_DETACH the next draw could not remove this branch from the live scene.
		points.setCapability(BranchGroup.ALLOW_DETACH);
		Appearance appearance = new Appearance();
		Color3f color = new Color3f(1f, 0.6f, 0f);
		appearance.setMaterial(new Material(color, new Color3f(), color, new Color3f(1f, 1f, 1f), 32f));
		// With the default thickness of 4, the radius is 4 / 50 = 0.08 scene units.
		float radius = drawAttributes.getThickness() / 50f;
		AxisAttributes axisAttributes = sheet.getAxis().getAxisAttributes();
		for (double[] row : rows) {
			Transform3D trans = new Transform3D();
			// With the default range -10 to 10 and SCENE_SIZE 4, x = 5 maps to (5 + 10) / 20 × 8 −
			// 4 = 2.
			trans.setTranslation(new Vector3d(axisAttributes.toSceneCoord(0, row[0]),
					axisAttributes.toSceneCoord(1, row[1]), axisAttributes.toSceneCoord(2, row[2])));
			TransformGroup tg = new TransformGroup(trans);
			tg.addChild(new Sphere(radius, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, 30, appearance));
			points.addChild(tg);
		}
		sheet.getRoot().addChild(points);
		Sheet.render();
	}
}
