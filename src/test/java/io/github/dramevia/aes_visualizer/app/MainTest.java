/*
 * Starts the JavaFX runtime once, opens the program's window on a shared static Stage through
 * Main.start, and then drives that same window from both tests. Every read or change of a control
 * goes through fx, which runs it on the FX thread and waits for it, so assertion failures inside
 * it reach the test thread. Actions that open a dialog are posted with Platform.runLater instead,
 * and closeDialog polls for the dialog from the test thread and closes it.
 */
package io.github.dramevia.aes_visualizer.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the program's window through Main and drives its own controls on the FX thread.
 */
public class MainTest {

	private static Stage stage;

	@BeforeAll
	static void startWindow() throws Exception {
		// Platform.startup may only be called once per JVM, so the toolkit is started here in
		// @BeforeAll.
		Platform.startup(() -> {
		});
		// Keeps the runtime alive when the last window closes, for example after a dialog is
		// dismissed.
		Platform.setImplicitExit(false);
		fx(() -> {
			stage = new Stage();
			new Main().start(stage);
			return null;
		});
	}

	static <T> T fx(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		Platform.runLater(task);
		// Throws TimeoutException after 10 seconds; an exception inside the callable comes back
		// wrapped in an ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	static Node node(String id) {
		return stage.getScene().lookup("#" + id);
	}

	static void fireMenuItem(String id) {
		// Looks up by style class, which returns the first MenuBar in the scene.
		MenuBar menuBar = (MenuBar) stage.getScene().lookup(".menu-bar");
		// Only the direct items of each top-level menu are searched, and an unknown id fires
		// nothing without any error.
		menuBar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
				.filter(item -> id.equals(item.getId())).findFirst().ifPresent(MenuItem::fire);
	}

	// the first 16 labels of a grid carry its bytes, column by column
	static String gridText(String id) {
		return ((GridPane) node(id)).getChildren().stream().filter(child -> child instanceof Label).limit(16)
				.map(label -> ((Label) label).getText()).collect(Collectors.joining());
	}

	/**
	 * Waits for the dialog that an action opened, returns its title and content text and closes
	 * it with OK.
	 */
	static String closeDialog() throws Exception {
		// Gives up after 100 tries 100 ms apart, about 10 seconds in all.
		for (int i = 0; i < 100; ++i) {
			String text = fx(() -> {
				for (Window window : Window.getWindows()) {
					if (window.getScene().getRoot() instanceof DialogPane) {
						DialogPane pane = (DialogPane) window.getScene().getRoot();
						// Read before OK is fired, while the pane is still showing.
						String read = ((Stage) window).getTitle() + ": " + pane.getContentText();
						((Button) pane.lookupButton(ButtonType.OK)).fire();
						return read;
					}
				}
				return null;
			});
			if (text != null) {
				return text;
			}
			// Sleeps off the FX thread, so the FX thread stays free to open the dialog.
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog opened");
	}

	@Test
	void runsSampleAndStepsThroughRounds() throws Exception {
		fx(() -> {
			TextArea txtInputData = (TextArea) node("txtInputData");
			// Spaces, colons and lowercase letters are fed in on purpose; the next line requires
			// the stored text to drop the separators and be uppercased, leaving 32 characters.
			txtInputData.setText("01 23:45 67 89ab cdef fedcba9876543210ffff");
			assertEquals("0123456789ABCDEFFEDCBA9876543210", txtInputData.getText());
			assertEquals("32", ((Label) node("lbInputDataLength")).getText());
			// The state grid follows the typed input before anything is run.
			assertTrue(gridText("grdState").startsWith("01"));

			fireMenuItem("mnSample128");
			((Button) node("btnRun")).fire();
			assertEquals("FF0B844A0853BF7C6934AB4364148FB9", gridText("grdCipherText"));
			Slider sldRound = (Slider) node("sldRound");
			// Eleven round keys give slider positions 0 to 10.
			assertEquals(10, sldRound.getMax());

			sldRound.setValue(10);
			assertEquals("B48EF352BA98134E7F4D592086261876", gridText("grdRoundKey"));
			// At the last round the end-of-round state is the cipher text.
			assertEquals(gridText("grdCipherText"), gridText("grdEndOfRound"));
			((Button) node("btnPrev")).fire();
			assertEquals(9, sldRound.getValue());
			return null;
		});
	}

	@Test
	void showsInvalidDataAndAboutDialogs() throws Exception {
		String cipherText = fx(() -> {
			((TextArea) node("txtInputData")).setText("0011");
			return gridText("grdCipherText");
		});
		// Posted rather than run through fx, so this thread does not wait on the action and can go
		// on to close its dialog.
		Platform.runLater(() -> ((Button) node("btnRun")).fire());
		assertEquals("Invalid Input Data: Input data must be 16 bytes long!", closeDialog());
		// The failed run must leave the earlier cipher text untouched.
		assertEquals(cipherText, fx(() -> gridText("grdCipherText")));

		Platform.runLater(() -> fireMenuItem("mnAbout"));
		assertTrue(closeDialog().startsWith("About"));
	}

}
