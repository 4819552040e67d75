/*
 * Starts the JavaFX toolkit and license state once, looks up the shared TablePanel's TableView and
 * seeds two points, then runs ordered tests against that shared table. UI work goes through the FX
 * helpers: run and call execute on the FX thread, later queues an action that opens a dialog, and
 * answer replies to that dialog and returns its message. The order matters because the order-1
 * tests rely on the two seeded rows. The order-2 test fills the table up to the license row limit,
 * which would break the others if it ran first.
 */
package soltevan.grapher.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import javafx.event.Event;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import soltevan.grapher.FX;
import soltevan.grapher.util.LicenseGC3;

/** The table alone, without the 3D view. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TablePanelTest {

	static TablePanel panel;
	static TableView<double[]> table;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void start() throws Exception {
		FX.start();
		LicenseGC3.init();
		panel = FX.call(TablePanel::getInstance);
		table = (TableView<double[]>) panel.lookup(".table-view");
		FX.run(() -> {
			panel.addPoint(1, 2, 3);
			panel.addPoint(-4, 0, 5);
		});
	}

	@Test
	@Order(1)
	void selectRowMatchesThePointAsItIsShown() throws Exception {
		// These values differ from the stored (-4, 0, 5) only by tiny amounts, and the test
		// expects row 1 to be selected; the later 3.5 differs visibly and must select nothing.
		panel.selectRow(-4.0000000000004, 1e-14, 5);
		// selectRow is called from the test thread, so the selection is polled for rather than
		// read at once.
		FX.waitFor(() -> table.getSelectionModel().getSelectedIndex() == 1);
		FX.run(() -> table.getSelectionModel().clearSelection());
		panel.selectRow(1, 2, 3.5);
		assertNull(FX.call(() -> table.getSelectionModel().getSelectedItem()));
	}

	@Test
	@Order(1)
	@SuppressWarnings("unchecked")
	void entryThatIsNotANumberIsRefused() throws Exception {
		TableColumn<double[], Double> x = (TableColumn<double[], Double>) table.getColumns().get(0);
		// Uses the column's own cell converter to turn "abc" into the value an edit would commit.
		Double entry = FX.call(() -> ((TextFieldTableCell<double[], Double>) x.getCellFactory().call(x)).getConverter().fromString("abc"));
		// Queued with later because the commit opens a modal dialog that answer must close.
		FX.later(() -> Event.fireEvent(x, new TableColumn.CellEditEvent<>(table, new TablePosition<>(table, 0, x), TableColumn.editCommitEvent(), entry)));
		assertEquals("Please enter a number.", FX.answer("OK"));
		// Row 0 must keep its seeded values after the refused entry.
		assertArrayEquals(new double[] { 1, 2, 3 }, table.getItems().get(0));
	}

	@Test
	@Order(2)
	void freeEditionStopsAtItsRowLimit() throws Exception {
		int limit = LicenseGC3.getMaxTableRows();
		FX.run(() -> {
			// Each addPoint below the limit must succeed.
			while (table.getItems().size() < limit)
				assertTrue(panel.addPoint(0, 0, 0));
		});
		CompletableFuture<Boolean> added = new CompletableFuture<>();
		// The add past the limit blocks on a dialog, so it is queued, and the future carries its
		// return value back.
		FX.later(() -> added.complete(panel.addPoint(1, 1, 1)));
		// Answering No declines the upgrade, so the add must report false and the row count must
		// stay at the limit.
		assertEquals("Free Edition is limited to " + limit + " table rows.\n\nWould you like to upgrade?", FX.answer("No"));
		assertFalse(added.get());
		assertEquals(limit, table.getItems().size());
	}
}
