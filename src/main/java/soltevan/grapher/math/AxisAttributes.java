package soltevan.grapher.math;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

/** Labels, math ranges, background colour and line appearance of an axis. */
public class AxisAttributes {

	/** Half the length of an axis in scene units. */
	public static final double SCENE_SIZE = 4.0;

	private final String[] labels = { "x", "y", "z" };
	private final double[] min = { -10, -10, -10 };
	private final double[] max = { 10, 10, 10 };
	private final Background background = new Background();
	private final LineAppearance surroundAxisAppearance = new LineAppearance(1.5f);

	public AxisAttributes() {
		background.setCapability(Background.ALLOW_COLOR_WRITE);
		background.setApplicationBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
		background.setColor(new Color3f(0.12f, 0.13f, 0.18f));
	}

	public String getLabelX() {
		return labels[0];
	}

	public String getLabelY() {
		return labels[1];
	}

	public String getLabelZ() {
		return labels[2];
	}

	/** @return the math value of a scene coordinate on axis 0 (x), 1 (y) or 2 (z). */
	public Number toMathCoord(int axis, double sceneValue) {
		return min[axis] + (sceneValue + SCENE_SIZE) / (2 * SCENE_SIZE) * (max[axis] - min[axis]);
	}

	/** @return the scene coordinate of a math value on axis 0 (x), 1 (y) or 2 (z). */
	public double toSceneCoord(int axis, double mathValue) {
		return (mathValue - min[axis]) / (max[axis] - min[axis]) * 2 * SCENE_SIZE - SCENE_SIZE;
	}

	public Color3f getBackgroundColor() {
		Color3f color = new Color3f();
		background.getColor(color);
		return color;
	}

	/** The drawn background follows at once. */
	public void setBackgroundColor(Color3f color) {
		background.setColor(color);
		Sheet.render();
	}

	Background getBackground() {
		return background;
	}

	public LineAppearance getSurroundAxisAppearance() {
		return surroundAxisAppearance;
	}

	/** An appearance whose line width can be scaled while it is live. */
	public static class LineAppearance extends Appearance {

		private final float width;
		private final LineAttributes lineAttributes = new LineAttributes();

		public LineAppearance(float width) {
			this.width = width;
			lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
			lineAttributes.setLineWidth(width);
			lineAttributes.setLineAntialiasingEnable(true);
			setLineAttributes(lineAttributes);
		}

		public void setLineThicknessScale(float scale) {
			lineAttributes.setLineWidth(width * scale);
		}
	}
}
