package soltevan.grapher.math;

import java.util.HashMap;
import java.util.Map;

/** Holds the sheets ("0" is 2D, "1" is 3D), the sheet on show and the graph of table points. */
public class GraphManager {

	private static final GraphManager instance = new GraphManager();

	private final Map<String, Sheet> sheets = new HashMap<>();
	private Sheet currentSheet;
	private Graph currentGraph;

	public static GraphManager getInstance() {
		return instance;
	}

	/** The sheet added last is the current one, as rootSwitch starts on the last child. */
	public void addSheet(String name, Sheet sheet) {
		sheets.put(name, sheet);
		currentSheet = sheet;
	}

	public Sheet getSheet2D() {
		return sheets.get("0");
	}

	public Sheet getSheet3D() {
		return sheets.get("1");
	}

	public Sheet getCurrentSheet() {
		return currentSheet;
	}

	/** Shows the 2D (false) or 3D (true) sheet. */
	public void showSheet(boolean is3D) {
		currentSheet = is3D ? getSheet3D() : getSheet2D();
		Sheet.switchSheet(is3D ? 1 : 0);
	}

	/** The graph of the table's points, drawn on the 3D sheet. */
	public synchronized Graph getCurrentGraph() {
		if (currentGraph == null)
			currentGraph = new Graph(getSheet3D());
		return currentGraph;
	}

	/** There are no sliders in this program, so no slider animation ever runs. */
	public boolean isSliderAnimationRunning() {
		return false;
	}
}
