/*
 * Drives a JavaFX window that takes one hex plaintext block and a hex key, filters what is typed,
 * runs the AES class when Run is pressed, and shows the recorded bytes of each round in 4x4 label
 * grids. initialize creates the cipher and the label lists and attaches the slider and text
 * listeners. Run checks the lengths, calls setKey and then encrypt, and resets the round slider.
 * Each slider change calls showRound, which reads entry i of every step list that encrypt
 * recorded. The cipher object and the label lists are the state these handlers share.
 */
package io.github.dramevia.aes_visualizer.app;

import io.github.dramevia.aes_visualizer.cipher.AES;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

public class AESController {

	@FXML
	private GridPane grdStartOfRound;

	@FXML
	private GridPane grdSubBytes;

	@FXML
	private GridPane grdRoundKey;

	@FXML
	private GridPane grdMixColumns;

	@FXML
	private GridPane grdEndOfRound;

	@FXML
	private GridPane grdShiftRows;

	@FXML
	private Slider sldRound;
	
	@FXML
	private ResourceBundle resources;
	
	@FXML
	private URL location;
	
	@FXML
	private Label lbInputKeyLength;

	@FXML
	private ToggleGroup grpMode;

	@FXML
	private GridPane grdState;

	@FXML
	private TableView<?> tbEncryption;

	@FXML
	private TextArea txtInputData;

	@FXML
	private GridPane grdCipherText;

	@FXML
	private TableView<?> tbKeyExpansion;

	@FXML
	private TextArea txtInputKey;

	@FXML
	private Label lbInputDataLength;
	
	@FXML
	private Button btnRun;

	/**
	 * Each list holds one grid's labels in the order initGrid adds them, so index k shows byte k
	 * of a 16-byte array, at column k/4 and row k%4.
	 */
	private List<Label> stateLabelList;
	private List<Label> cipherLabelList;
	private List<Label> startOfRoundLabelList;
	private List<Label> endOfRoundLabelList;
	private List<Label> subBytesLabelList;

	private List<Label> shiftRowsLabelList;

	private List<Label> mixColumnsLabelList;

	private List<Label> roundKeyLabelList;

	/**
	 * Created in initialize; setKey has to run before encrypt, because encrypt reads the key list
	 * to count rounds.
	 */
	private AES cipher;
	
	@FXML
	void btnPrevHandler(ActionEvent event) {
		// The slider's value listener then shows the round at the new index, so the buttons need
		// no call of their own.
		sldRound.decrement();
	}

	@FXML
	void btnNextHandler(ActionEvent event) {
		sldRound.increment();
	}
	
	@FXML
	void loadSampleData128(ActionEvent event) {
		// These are hex digits only, so the text listeners keep them unchanged, and their 32, 48
		// and 64 key digits match Run's accepted lengths.
		txtInputData.setText("0123456789abcdeffedcba9876543210");
		txtInputKey.setText("0f1571c947d9e8590cb7add6af7f6798");
	}
	
	@FXML
	void loadSampleData192(ActionEvent event) {
		txtInputData.setText("39f03b9af4bedc936d535ba835cd57e9");
		txtInputKey.setText("0f1571c947d9e8590cb7add6af7f67980f1571c947d9e859");
	}
	
	@FXML
	void loadSampleData256(ActionEvent event) {
		txtInputData.setText("9876543210abcdeffedcba0123456789");
		txtInputKey.setText("0f1571c947d9e8590cb7add6af7f67980f1571c947d9e8590cb7add6af7f6798");
	}

	@FXML
	void mnAboutActionHandler(ActionEvent event) throws IOException {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle("About AES Visualizer");
		alert.setHeaderText(null);
		alert.setContentText("AES Visualizer encrypts one 16-byte block with a 16, 24 or 32 byte AES key and shows the state after each step of every round.");
		alert.showAndWait();
	}

	@FXML
	void btnRunOnActionHandler(ActionEvent event) {
		// The lengths are counted in hex digits after inputHandler's filtering, with two digits
		// per byte: 32 data digits make one 16-byte block, and 32, 48 or 64 key digits make 16, 24
		// or 32 bytes.
		int keyLength = txtInputKey.getLength();
		int dataLength = txtInputData.getLength();

		// check for valid length
		if (dataLength != 32) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Invalid Input Data");
			alert.setHeaderText(null);
			alert.setContentText("Input data must be 16 bytes long!");
			alert.showAndWait();
			return;
		}

		if (keyLength != 32 && keyLength != 48 && keyLength != 64) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Invalid Input Key");
			alert.setHeaderText(null);
			alert.setContentText("AES key must be either 16, 24, or 32 bytes long!");
			alert.showAndWait();
			return;
		}

		// The key is set before encrypting; encrypt also clears the recorded step lists, so rounds
		// from an earlier run are dropped.
		cipher.setKey(txtInputKey.getText());

		int[] cipherText = cipher.encrypt(txtInputData.getText());

		// encrypt records one snapshot per round key in each step list, so every slider index from
		// 0 to size-1 is valid in showRound.
		sldRound.setMax(cipher.getKeyList().size() - 1);
		sldRound.setValue(0);

		setGrid(cipherLabelList, cipherText);

		// Called directly because when the slider already sits at 0, setValue(0) changes nothing
		// and its value listener does not fire.
		showRound(0);	
	}

	/**
	 * For i = 0 the SubBytes, ShiftRows and MixColumns entries are null, and for the last round
	 * MixColumns is null; setGrid leaves those grids blank.
	 */
	private void showRound(int i) {
		setGrid(startOfRoundLabelList, cipher.getStartOfRoundList().get(i));
		setGrid(subBytesLabelList, cipher.getSubBytesList().get(i));
		setGrid(shiftRowsLabelList, cipher.getShiftRowsList().get(i));
		setGrid(mixColumnsLabelList, cipher.getMixColumnsList().get(i));
		setGrid(roundKeyLabelList, cipher.getKeyList().get(i));
		setGrid(endOfRoundLabelList, cipher.getEndOfRoundList().get(i));
		
	}

	/**
	 * Clearing first makes a null entry show an empty grid. Each value prints as two uppercase hex
	 * digits, so 10 becomes "0A". data must not be longer than labelList.
	 */
	private void setGrid(List<Label> labelList, int[] data) {
		clearGrid(labelList);
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			labelList.get(i).setText(String.format("%02x", data[i]).toUpperCase());
		}
	}

	/**
	 * Keeps a TextArea to uppercase hex digits of at most maxLength characters and updates its
	 * length label. When a label list is given, it also previews the digits as bytes in that grid.
	 */
	private void inputHandler(TextArea txt, Label lb, String newValue, List<Label> labelList, int maxLength) {

		// change to uppercase
		newValue = newValue.toUpperCase();

		// remove special characters
		newValue = newValue.replaceAll("[^0-9A-Fa-f]", "");

		// change the value in textArea
		txt.setText(newValue.substring(0, (newValue.length() > maxLength) ? maxLength : newValue.length()));

		// update the length label
		lb.setText(String.valueOf(txt.getText().length()));

		// change state value
		if (labelList == null || labelList.isEmpty()) {
			return;
		}
		clearGrid(labelList);
		
		// Splits newValue into two-digit pairs, one per label, so "ABC" gives "AB" and then "C";
		// with an even length the last pass writes an empty string. newValue is not cut to
		// maxLength, so the break after label 15 keeps the index inside the 16 labels.
		for (int i = 0; i <= newValue.length() / 2; ++i) {
			String gridText = newValue.substring(i * 2, (i * 2 + 2 > newValue.length()) ? newValue.length() : (i * 2 + 2));
			labelList.get(i).setText(gridText);
			if (i == 15)
				break;
		}
 
	}
	
	/**
	 * Label i goes to column i/4 and row i%4, which fills the grid column by column, the same byte
	 * order the cipher's state arrays use.
	 */
	private void initGrid(GridPane grid, List<Label> labelList, Font font, Paint color) {
		for (int i = 0; i < 16; ++i) {
			Label label = new Label();
			label.setFont(font);
			label.setTextFill(color);
			labelList.add(label);
			GridPane.setHalignment(label, HPos.CENTER);
			grid.add(label, i / 4, i % 4);
		}
	}

	@FXML
	void initialize() {
		assert lbInputKeyLength != null : "fx:id=\"lbInputKeyLength\" was not injected: check your FXML file 'AES.fxml'.";
		assert grpMode != null : "fx:id=\"grpMode\" was not injected: check your FXML file 'AES.fxml'.";
		assert grdState != null : "fx:id=\"grdState\" was not injected: check your FXML file 'AES.fxml'.";
		assert tbEncryption != null : "fx:id=\"tbEncryption\" was not injected: check your FXML file 'AES.fxml'.";
		assert txtInputData != null : "fx:id=\"txtInputData\" was not injected: check your FXML file 'AES.fxml'.";
		assert grdCipherText != null : "fx:id=\"grdCipherText\" was not injected: check your FXML file 'AES.fxml'.";
		assert tbKeyExpansion != null : "fx:id=\"tbKeyExpansion\" was not injected: check your FXML file 'AES.fxml'.";
		assert txtInputKey != null : "fx:id=\"txtInputKey\" was not injected: check your FXML file 'AES.fxml'.";
		assert lbInputDataLength != null : "fx:id=\"lbInputDataLength\" was not injected: check your FXML file 'AES.fxml'.";
		assert btnRun != null : "fx:id=\"btnRun\" was not injected: check your FXML file 'AES.fxml'.";
		
		// init AES	
		cipher = new AES();
				
		// init slider
		sldRound.setMax(0);
		// A step of 1 applies to the arrow keys and to increment and decrement called by the Prev
		// and Next buttons.
		sldRound.setMajorTickUnit(1);
		sldRound.setBlockIncrement(1);
		// Snaps a dragged value to a whole round number before the second listener shows that
		// round.
		sldRound.valueProperty().addListener((observable, oldValue, newValue) -> {
			sldRound.setValue(newValue.intValue());
		});
		sldRound.valueProperty().addListener((observable, oldValue, newValue) -> {
			showRound(newValue.intValue());
		});

		// init grids
		stateLabelList = new ArrayList<Label>();
		cipherLabelList = new ArrayList<Label>();
		startOfRoundLabelList = new ArrayList<Label>();
		subBytesLabelList = new ArrayList<Label>();
		shiftRowsLabelList = new ArrayList<Label>();
		mixColumnsLabelList = new ArrayList<Label>();
		endOfRoundLabelList = new ArrayList<Label>();
		roundKeyLabelList = new ArrayList<Label>();

		for (int i = 0; i < 16; ++i) {
			Font font = new Font("Ubuntu", 21);
			initGrid(grdState, stateLabelList, font, Color.BLACK);
			initGrid(grdCipherText, cipherLabelList, font, Color.BLACK);
			initGrid(grdStartOfRound, startOfRoundLabelList, font, Color.BLACK);
			initGrid(grdSubBytes, subBytesLabelList, font, Color.BLACK);
			initGrid(grdShiftRows, shiftRowsLabelList, font, Color.BLACK);
			initGrid(grdMixColumns, mixColumnsLabelList, font, Color.BLACK);
			initGrid(grdRoundKey, roundKeyLabelList, font, Color.BLACK);
			initGrid(grdEndOfRound, endOfRoundLabelList, font, Color.BLACK);
		}

		// Input Data TextArea
		txtInputData.textProperty().addListener((observable, oldValue, newValue) -> {
			// Data is limited to 32 digits and previewed live in the state grid.
			inputHandler(txtInputData, lbInputDataLength, newValue, stateLabelList, 32);
		});

		// Input Key TextArea
		txtInputKey.textProperty().addListener((observable, oldValue, newValue) -> {
			// The key is limited to 64 digits; no grid previews it, so null is passed.
			inputHandler(txtInputKey, lbInputKeyLength, newValue, null, 64);
		});
		
	}

	/**
	 * Accepts null; blanks each label's text but keeps the label in its grid.
	 */
	private void clearGrid(List<Label> labelList) {
		if (labelList == null) {
			return;
		}
		for (Label label : labelList) {
			label.setText("");
		}
	}
	
}
