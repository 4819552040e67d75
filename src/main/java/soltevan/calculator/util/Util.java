package soltevan.calculator.util;

import java.awt.Desktop;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

public class Util {

	/** When true, output stays on the console instead of the log file. */
	public static final boolean DEBUG = false;
	/** Whether this is an app-store build. */
	public static final boolean APPSTORE = false;

	private static Stage cancelDialog;

	/** Runs the task on the JavaFX thread and waits for its result. */
	private static <T> T onFXThread(Callable<T> task) {
		if (Platform.isFxApplicationThread()) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		try {
			return future.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** @return the button clicked, or null when the dialog was closed otherwise. */
	public static ButtonType showAlertAndWait(AlertType type, String message, ButtonType... buttons) {
		return onFXThread(() -> {
			Alert alert = new Alert(type, message, buttons);
			if (type == AlertType.CONFIRMATION)
				alert.getButtonTypes().add(ButtonType.CANCEL);
			alert.setTitle(License.productName());
			alert.setHeaderText(null);
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			applyJMetro(alert.getDialogPane().getScene());
			return alert.showAndWait().filter(button -> button != ButtonType.CANCEL).orElse(null);
		});
	}

	public static void showMessageDialog(AlertType type, String message) {
		showAlertAndWait(type, message, ButtonType.OK);
	}

	public static void applyJMetro(Scene scene) {
		new JMetro(scene, Style.LIGHT);
	}

	public static void reportError(String message) {
		System.out.println("Error: " + message);
		Platform.runLater(() -> showMessageDialog(AlertType.ERROR, message));
	}

	public static void reportError(Throwable e) {
		e.printStackTrace();
		reportError(e.toString());
	}

	/** Shows a small progress window; callable from any thread. */
	public static void showCancelDialog(String message) {
		Platform.runLater(() -> {
			if (cancelDialog == null) {
				cancelDialog = new Stage(StageStyle.UTILITY);
				cancelDialog.setTitle(License.productName());
			}
			ProgressBar progress = new ProgressBar();
			progress.setPrefWidth(260);
			VBox box = new VBox(10, new Label(message + "..."), progress);
			box.setPadding(new Insets(15));
			Scene scene = new Scene(box);
			applyJMetro(scene);
			cancelDialog.setScene(scene);
			cancelDialog.show();
		});
	}

	public static void closeCancelDialog() {
		Platform.runLater(() -> {
			if (cancelDialog != null)
				cancelDialog.close();
		});
	}

	/** @return the number as display text, rounded to 10 decimals and 10 significant digits, without float noise. */
	public static String roundCalResult(Number number) {
		double value = number.doubleValue();
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);
		BigDecimal rounded = new BigDecimal(value).setScale(10, RoundingMode.HALF_UP).round(new MathContext(10)).stripTrailingZeros();
		return rounded.signum() == 0 ? "0" : rounded.toPlainString();
	}

	/** @return the folder for this product's data, ending with a separator. */
	public static String getAppDataDir() {
		String base = License.isWinOS() ? System.getenv("APPDATA") : System.getProperty("user.home");
		File dir = new File(base, License.productName());
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Whether a 32-bit JVM runs on 64-bit Windows. */
	public static boolean isOS64JVM32() {
		return License.isWinOS() && "32".equals(License.getArch()) && System.getenv("ProgramFiles(x86)") != null;
	}

	/**
	 * Desktop.browse waits for GTK, which the JavaFX thread holds while it runs: there the browse
	 * runs on another thread while JavaFX goes on handling events.
	 */
	public static void browse(URI uri) throws Exception {
		if (!Platform.isFxApplicationThread()) {
			Desktop.getDesktop().browse(uri);
			return;
		}
		Object done = new Object();
		Exception[] failure = new Exception[1];
		new Thread(() -> {
			try {
				Desktop.getDesktop().browse(uri);
			} catch (Exception e) {
				failure[0] = e;
			}
			Platform.runLater(() -> Platform.exitNestedEventLoop(done, null));
		}).start();
		Platform.enterNestedEventLoop(done);
		if (failure[0] != null)
			throw failure[0];
	}

	// No analytics service exists for this build: each event is one line of the log.

	public static void analyticsInit() {
		System.out.println("Analytics: init " + License.productName() + " " + License.version());
	}

	public static void analyticsTrack(String category, String action) {
		analyticsTrack(category, action, true);
	}

	public static void analyticsTrack(String category, String action, boolean interactive) {
		System.out.println("Analytics: " + category + " / " + action + (interactive ? "" : " (non-interactive)"));
	}

	public static void analyticsTrackLimited(String label, boolean interactive) {
		analyticsTrack("limited", label, interactive);
	}

	public static void analyticsTrackErrorRatio(boolean error) {
		analyticsTrack("errorRatio", error ? "error" : "ok");
	}

	/** Puts the log on the clipboard and opens the contact page. */
	public static void sendErrorLog() {
		try {
			String log = Log.getLogString();
			onFXThread(() -> {
				ClipboardContent content = new ClipboardContent();
				content.putString(log);
				return javafx.scene.input.Clipboard.getSystemClipboard().setContent(content);
			});
			showMessageDialog(AlertType.INFORMATION, "The error log has been copied to the clipboard.\n"
					+ "Please paste it into the contact form, along with your email address.");
			License.showContact();
		} catch (Exception e) {
			reportError(e);
		}
	}
}
