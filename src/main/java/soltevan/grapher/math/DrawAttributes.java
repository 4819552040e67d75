package soltevan.grapher.math;

/** How a graph is drawn. */
public class DrawAttributes {

	private int thickness = 4;

	/** @return the thickness, from 1 to 4. */
	public int getThickness() {
		return thickness;
	}
}
