package soltevan.grapher;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/** Test helpers: the JavaFX thread, dialogs answered as a user would, and waiting. */
public class FX {

	public static void start() {
		try {
			Platform.startup(() -> { });
			Platform.setImplicitExit(false); // dialogs are the only windows in some tests
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	public static <T> T call(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(20, TimeUnit.SECONDS);
	}

	public static void run(Runnable task) throws Exception {
		call(() -> { task.run(); return null; });
	}

	/** Calls the task on the JavaFX thread without waiting, for tasks that show a dialog. */
	public static void later(Runnable task) {
		Platform.runLater(task);
	}

	/** Waits for a dialog with that button and clicks it; @return the dialog's text. */
	public static String answer(String buttonText) throws Exception {
		CompletableFuture<String> text = new CompletableFuture<>();
		waitFor(() -> {
			try {
				return call(() -> {
					for (Window window : Window.getWindows())
						if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
							DialogPane pane = (DialogPane) window.getScene().getRoot();
							for (ButtonType type : pane.getButtonTypes())
								if (type.getText().equals(buttonText)) {
									text.complete(pane.getContentText());
									((Button) pane.lookupButton(type)).fire();
									return true;
								}
						}
					return false;
				});
			} catch (Exception e) {
				return false;
			}
		});
		return text.get();
	}

	/** Whether the browser stand-in was handed a URL holding the text. */
	public static boolean browsed(String text) {
		try {
			return Files.readString(Path.of(System.getenv("STUB_BROWSER_LOG"))).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
