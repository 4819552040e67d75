/*
 * Shows the points as an editable three-column table backed by an observable list of double[3]
 * rows, whose arrays are edited in place. Each accepted edit or added row redraws the whole point
 * set through GraphManager's current graph. The row count is capped by the edition limit.
 * selectRow maps a point back to its row by comparing rounded display text.
 */
package soltevan.grapher.gui;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;
import soltevan.calculator.util.License;
import soltevan.calculator.util.License.Feature;
import soltevan.calculator.util.Util;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.util.LicenseGC3;

/** The table of the current graph's points (x, y, z), drawn as spheres on the 3D sheet. */
public class TablePanel extends VBox {

	private static TablePanel instance;

	private final ObservableList<double[]> rows = FXCollections.observableArrayList();
	private final TableView<double[]> table = new TableView<>(rows);

	/** Call first on the JavaFX thread. */
	public static synchronized TablePanel getInstance() {
		if (instance == null)
			instance = new TablePanel();
		return instance;
	}

	private TablePanel() {
		table.setEditable(true);
		String[] names = { "x", "y", "z" };
		for (int i = 0; i < 3; i++) {
			final int column = i;
			TableColumn<double[], Double> tableColumn = new TableColumn<>(names[i]);
			// Each column reads one index of the row array, wrapped in a property the table can
			// read.
			tableColumn.setCellValueFactory(row -> new ReadOnlyObjectWrapper<>(row.getValue()[column]));
			tableColumn.setCellFactory(TextFieldTableCell.forTableColumn(new StringConverter<Double>() {
				@Override public String toString(Double value) {
					// Cells show values through the shared rounding, e.g. 0.1 + 0.2 shows as "0.3"
					// rather than 0.30000000000000004.
					return value == null ? "" : Util.roundCalResult(value);
				}
				@Override public Double fromString(String text) {
					try {
						// Text that does not parse becomes null instead of throwing, so the commit
						// handler can reject it.
						return Double.valueOf(text.trim());
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}));
			tableColumn.setOnEditCommit(e -> {
				// Double.valueOf accepts "NaN" and "Infinity", so finiteness is checked as well as
				// null. On rejection the row array is left as it was and refresh redraws the cells
				// from it.
				if (e.getNewValue() == null || !Double.isFinite(e.getNewValue())) {
					table.refresh();
					Util.showMessageDialog(javafx.scene.control.Alert.AlertType.WARNING, "Please enter a number.");
				} else {
					// Writes into the row's own array, so the list keeps the same row object and
					// the graph is redrawn from it.
					e.getRowValue()[column] = e.getNewValue();
					redraw();
				}
			});
			table.getColumns().add(tableColumn);
		}
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

		Button add = new Button("Add Point");
		add.setOnAction(e -> addPoint(0, 0, 0));
		VBox.setVgrow(table, Priority.ALWAYS);
		getChildren().addAll(table, add);
	}

	/**
	 * Adds a point unless the edition's row limit is reached.
	 * @return whether the point was added
	 */
	public boolean addPoint(double x, double y, double z) {
		// isLimitedEdition is consulted only once the count has reached the maximum, through the
		// short-circuit &&. With a limit of 5, for example, adding to 5 rows is refused in the
		// limited edition.
		if (rows.size() >= LicenseGC3.getMaxTableRows()
				&& License.isLimitedEdition(Feature.TABLE, "Free Edition is limited to " + LicenseGC3.getMaxTableRows() + " table rows."))
			return false;
		rows.add(new double[] { x, y, z });
		redraw();
		return true;
	}

	private void redraw() {
		// Redraws every row, not only the changed one.
		GraphManager.getInstance().getCurrentGraph().draw(rows);
	}

	/** Selects and scrolls to the first row whose point shows as (x, y, z); callable from any thread. */
	public void selectRow(Number x, Number y, Number z) {
		Number[] point = { x, y, z };
		Platform.runLater(() -> {
			for (int i = 0; i < rows.size(); i++) {
				boolean match = true;
				for (int j = 0; j < 3; j++)
					match &= Util.roundCalResult(rows.get(i)[j]).equals(Util.roundCalResult(point[j]));
				if (match) {
					// The first match wins, so duplicate points select the earlier row.
					table.getSelectionModel().clearAndSelect(i);
					table.scrollTo(i);
					return;
				}
			}
		});
	}
}
