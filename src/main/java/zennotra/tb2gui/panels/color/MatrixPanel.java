/*
 * Shows a 3x3 matrix plus a three-entry vector as twelve masked text fields, laid out as "x [m m
 * m] + [v]" with a caption on each row and a Matrix model behind them. The constructor builds the
 * grid and then copies the model into the fields. The active variant adds Clear and Apply buttons;
 * otherwise every field is disabled. Apply parses all twelve fields into the model and fires the
 * "matrix" property change, while Clear resets the model and fires it with a null value. Outside
 * code exchanges the model as text through setMatrix and getMatrix.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

import zennotra.tb2basics.Matrix;
import zennotra.tb2gui.lookandfeel.GuiDefaults;

public class MatrixPanel extends JPanel {

	private static final long serialVersionUID = -6191669993125083894L;

	private Color back;

	/**
	 * Property name used for both change events: listeners receive the Matrix object after Apply
	 * and null after Clear.
	 */
	public static final String propertyMatrix = "matrix";

	private Matrix matrix;

	private String l1, l2, l3, header;

	// components
	private JButton matrixapplyButton = null;
	private JButton matrixclearButton = null;
	private JLabel matrixLabel = null;
	private JLabel line1 = null;
	private JLabel line2 = null;
	private JLabel line3 = null;
	private JLabel prod = null;
	private JLabel add = null;
	/**
	 * Fields in row-major order of the displayed grid: indices 0-2, 4-6 and 8-10 are the matrix
	 * rows, and 3, 7 and 11 are the vector entries at the end of each row.
	 */
	private JFormattedTextField allTextFields[] = null;
	private GridBagConstraints headLabelConstraints;

	/**
	 * When false, no buttons are added and all text fields are disabled, so the panel only
	 * displays values.
	 */
	private final boolean active;

	public MatrixPanel(boolean active, String header, String firstLine,
			String secondLine, String thirdLine) {
		matrix = new Matrix(3);
		// Must be set before getMatrixLayout, because getDefaultTextField uses it as each field's
		// background.
		back = Color.white;
		l1 = firstLine;
		l2 = secondLine;
		l3 = thirdLine;
		this.active = active;
		this.header = header;
		setSize(350, 175);
		setLayout(new GridBagLayout());
		if (active)
			setBorder(GuiDefaults.bottomLight);
		// The layout creates allTextFields, so it must run before setTextFields fills them from
		// the model and before deactivateLabels searches the children for them.
		getMatrixLayout();
		setTextFields();
		if (!active) {
			deactivateLabels();
		}
	}

	/**
	 * Acts only on direct children that are JTextField instances, which includes the
	 * JFormattedTextField entries; labels and buttons keep their state.
	 */
	private void deactivateLabels() {
		Component comps[] = getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JTextField) {
				comps[i].setForeground(Color.black);
				comps[i].setEnabled(false);
			}
		}
	}

	/**
	 * Places components on a GridBag grid with columns 0-6. Column 0 holds the "x" label spanning
	 * rows 1-3, columns 1-3 hold the matrix, column 4 holds the "+" (row 2 only), column 5 the
	 * vector and column 6 the row captions. Row 0 is the header, row 4 holds spacer labels and row
	 * 5 the buttons.
	 */
	private void getMatrixLayout() {

		GridBagConstraints matrixButtonsConstraints = new GridBagConstraints();
		matrixButtonsConstraints.insets = new Insets(5, 0, 0, 0);
		matrixButtonsConstraints.anchor = GridBagConstraints.WEST;

		GridBagConstraints prodLabelConstraints = new GridBagConstraints();
		prodLabelConstraints.fill = GridBagConstraints.VERTICAL;
		prodLabelConstraints.insets = new Insets(0, 0, 0, 3);
		prodLabelConstraints.gridheight = 3;

		GridBagConstraints matrixLabelConstraints = new GridBagConstraints();
		matrixLabelConstraints.insets = new Insets(0, 10, 0, 0);

		headLabelConstraints = new GridBagConstraints();
		headLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		headLabelConstraints.insets = new Insets(5, 0, 20, 0);
		// Seven columns so the centred header spans the full grid width.
		headLabelConstraints.gridwidth = 7;

		GridBagConstraints vectorConstraints = new GridBagConstraints();
		vectorConstraints.fill = GridBagConstraints.HORIZONTAL;

		GridBagConstraints matrixConstraints = new GridBagConstraints();
		matrixConstraints.fill = GridBagConstraints.HORIZONTAL;

		GridBagConstraints colLabelConstraints = new GridBagConstraints();
		colLabelConstraints.ipadx = 60;
		colLabelConstraints.ipady = 15;

		matrixLabel = new JLabel(header);
		matrixLabel.setHorizontalAlignment(SwingConstants.CENTER);
		line1 = new JLabel(l1);
		line2 = new JLabel(l2);
		line3 = new JLabel(l3);
		prod = new JLabel("x");
		add = new JLabel("+");
		add.setHorizontalTextPosition(SwingConstants.CENTER);

		int x = 0;
		int y = 0;
		headLabelConstraints.gridx = x;
		headLabelConstraints.gridy = y;
		add(matrixLabel, headLabelConstraints);

		// line 1

		y++; // 1
		prodLabelConstraints.gridx = x;
		prodLabelConstraints.gridy = y;
		add(prod, prodLabelConstraints);

		x++; // 1
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		// All twelve fields are created up front; tf then walks them in index order while x and y
		// walk the grid, so this order of adds fixes the index-to-cell mapping that getTextFields
		// and setTextFields rely on.
		allTextFields = new JFormattedTextField[12];
		for (int i = 0; i < 12; i++) {
			allTextFields[i] = getDefaultTextField();
		}
		int tf = 0;
		add(allTextFields[tf], matrixConstraints);
		allTextFields[tf].setBounds(5, 5, 60, 15);

		x++; // 2
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 3
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		// Column 4 stays empty in rows 1 and 3; only row 2 puts the "+" there.
		x += 2; // 5
		tf++;
		vectorConstraints.gridx = x;
		vectorConstraints.gridy = y;
		add(allTextFields[tf], vectorConstraints);

		x++; // 6
		// Moves tf to 4 so row 2 starts with its first matrix field.
		tf++;
		matrixLabelConstraints.gridx = x;
		matrixLabelConstraints.gridy = y;
		add(line1, matrixLabelConstraints);

		// line 2
		x = 1;
		y++; // 2

		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 2
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 3
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 4
		// tf reaches 7 before the "+" label is placed, so the vector field added next in column 5
		// is index 7.
		tf++;
		matrixLabelConstraints.gridx = x;
		matrixLabelConstraints.gridy = y;
		add(add, matrixLabelConstraints);

		x++; // 5
		vectorConstraints.gridx = x;
		vectorConstraints.gridy = y;
		add(allTextFields[tf], vectorConstraints);

		x++; // 6
		tf++;
		matrixLabelConstraints.gridx = x;
		matrixLabelConstraints.gridy = y;
		add(line2, matrixLabelConstraints);

		// line 3
		x = 1;
		y++; // 3

		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 2
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x++; // 3
		tf++;
		matrixConstraints.gridx = x;
		matrixConstraints.gridy = y;
		add(allTextFields[tf], matrixConstraints);

		x += 2; // 5
		tf++;
		vectorConstraints.gridx = x;
		vectorConstraints.gridy = y;
		add(allTextFields[tf], vectorConstraints);

		x++; // 6
		tf++;
		matrixLabelConstraints.gridx = x;
		matrixLabelConstraints.gridy = y;
		add(line3, matrixLabelConstraints);

		// extra line with dummy labels to add some pixels thick to the
		// components above
		y++; // 4
		// Empty labels with ipadx 60 and ipady 15 pad the grid; they occupy columns 1, 2, 3 and 5,
		// the matrix and vector columns.
		x = 1;
		JLabel col1 = new JLabel("");
		JLabel col2 = new JLabel("");
		JLabel col3 = new JLabel("");
		JLabel col4 = new JLabel("");
		colLabelConstraints.gridx = x;
		colLabelConstraints.gridy = y;
		add(col1, colLabelConstraints);
		x++;
		colLabelConstraints.gridx = x;
		colLabelConstraints.gridy = y;
		add(col2, colLabelConstraints);
		x++;
		colLabelConstraints.gridx = x;
		colLabelConstraints.gridy = y;
		add(col3, colLabelConstraints);
		x++;
		// x is 4 here, so x + 1 skips the "+" column and puts the last spacer under the vector
		// column 5.
		colLabelConstraints.gridx = x + 1;
		colLabelConstraints.gridy = y;
		add(col4, colLabelConstraints);

		// clear and apply buttons
		y++; // 5
		x = 1;
		// Clear spans columns 1-2 and Apply spans columns 5-6, both anchored west, in the row
		// below the spacers.
		if (active) {
			matrixButtonsConstraints.gridx = x;
			matrixButtonsConstraints.gridy = y;
			matrixButtonsConstraints.gridwidth = 2;
			add(getMatrixclearButton(), matrixButtonsConstraints);

			matrixButtonsConstraints.gridx = x + 4;
			matrixButtonsConstraints.gridy = y;
			matrixButtonsConstraints.gridwidth = 2;
			add(getMatrixapplyButton(), matrixButtonsConstraints);
		}
	}

	/**
	 * The whole array is built before fillMatrix is called, so a single unparsable field (empty,
	 * "-", "1.2.3") throws before the model changes. The catch then rewrites every field from the
	 * unchanged model and discards all edits. Example: typing "1E" into field 5 makes
	 * Double.valueOf throw, and all twelve fields revert.
	 */
	private void getTextFields() {
		try {
			double[][] mat = {
					{ Double.valueOf(allTextFields[0].getText().trim()),
							Double.valueOf(allTextFields[1].getText().trim()),
							Double.valueOf(allTextFields[2].getText().trim()) },
					{ Double.valueOf(allTextFields[4].getText().trim()),
							Double.valueOf(allTextFields[5].getText().trim()),
							Double.valueOf(allTextFields[6].getText().trim()) },
					{ Double.valueOf(allTextFields[8].getText().trim()),
							Double.valueOf(allTextFields[9].getText().trim()),
							Double.valueOf(allTextFields[10].getText().trim()) } };
			double[] vector = {
					Double.valueOf(allTextFields[3].getText().trim()),
					Double.valueOf(allTextFields[7].getText().trim()),
					Double.valueOf(allTextFields[11].getText().trim()) };

			matrix.fillMatrix(mat, vector);

		} catch (Exception e) { // some invalid data format: just reset to old
								// values from matrix
			setTextFields();
		}
	}

	/**
	 * Inverse of getTextFields: matrix entry (r, c) goes to field 4*r + c and vector entry r to
	 * field 4*r + 3. For example, (1, 0) goes to field 4, (2, 2) to field 10 and vector entry 2 to
	 * field 11, each written with String.valueOf.
	 */
	private void setTextFields() {
		int row = 0;
		int col = 0;

		allTextFields[0].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[1].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[2].setText(String.valueOf(matrix.getMatrixEntry(row, col)));

		// finished first row (0), now row 1
		col = 0;
		row++;

		allTextFields[4].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[5].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[6].setText(String.valueOf(matrix.getMatrixEntry(row, col)));

		// finished row 1, now row 2
		col = 0;
		row++;

		allTextFields[8].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[9].setText(String.valueOf(matrix.getMatrixEntry(row, col)));
		col++;
		allTextFields[10].setText(String.valueOf(matrix.getMatrixEntry(row, col)));

		// getting the vector
		col = 0;
		row++;
		allTextFields[3].setText(String.valueOf(matrix.getVectorEntry(col)));

		col++;
		allTextFields[7].setText(String.valueOf(matrix.getVectorEntry(col)));

		col++;
		allTextFields[11].setText(String.valueOf(matrix.getVectorEntry(col)));

		col = 0;
		row = 0;
	}

	/**
	 * Fires even when parsing failed and the fields reverted, so listeners get the current model
	 * either way; a null old value keeps the event from being suppressed as unchanged. The second
	 * setTextFields rewrites accepted input in the text form setTextFields produces.
	 */
	private void applyPressed() {
		getTextFields(); // checks availability
		setTextFields(); // resets hopefully in an usual format
		firePropertyChange(propertyMatrix, null, matrix);
	}

	/**
	 * Both values are null, which is still delivered because only equal non-null values are
	 * suppressed; listeners can tell it from Apply by the null new value.
	 */
	private void clearPressed() {
		clear();
		firePropertyChange(propertyMatrix, null, null);
	}

	/**
	 * Created on the first call only. Both a mouse click and Enter while the button has focus are
	 * routed to applyPressed.
	 */
	private JButton getMatrixapplyButton() {
		if (matrixapplyButton == null)
			try {
				matrixapplyButton = new JButton();
				matrixapplyButton.setText("Apply");
				matrixapplyButton.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
							applyPressed();
					}
				});

				matrixapplyButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent me) {
						applyPressed();
					}
				});
			} catch (java.lang.Throwable e) {
			}
		return matrixapplyButton;
	}

	/**
	 * Same lazy pattern as the Apply button, routing clicks and Enter to clearPressed.
	 */
	private JButton getMatrixclearButton() {
		if (matrixclearButton == null)
			try {
				matrixclearButton = new JButton();
				matrixclearButton.setText("Clear");
				matrixclearButton.setToolTipText("! All values are reset !");
				matrixclearButton.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
							clearPressed();
					}// end keyPressed
				});// end KeyListener

				matrixclearButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent me) {
						clearPressed();
					}// mouseClicked
				});// end mouseListener

			} catch (java.lang.Throwable e) {
			}
		return matrixclearButton;
	}

	private JFormattedTextField getDefaultTextField() {
		try {
			// setMask replaces the initial ten-character mask with one long enough for any
			// Double.toString result, so input is limited to 24 characters from ".-0123456789E".
			// With setAllowsInvalid(false), any other key is rejected.
			MaskFormatter nft = new MaskFormatter("**********");
			nft.setMask("************************");
			nft.setValidCharacters(".-0123456789E");
			nft.setAllowsInvalid(false);

			JFormattedTextField textField = new JFormattedTextField(nft);
			// PERSIST leaves the typed text in place when focus leaves, so the text is read only
			// when Apply parses it.
			textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
			textField.setEnabled(true);
			textField.setHorizontalAlignment(SwingConstants.CENTER);
			textField.setText("");
			textField.setBorder(GuiDefaults.bevelGrayWhite);
			textField.setBackground(back);
			textField.setForeground(Color.black);

			return textField;
		} catch (java.lang.Throwable e) {
		}
		return null;
	}

	/**
	 * Resets the model without firing an event; clearPressed wraps this and adds the property
	 * change.
	 */
	public void clear() {
		matrix.identityMatrix();
		setTextFields();
	}

	/**
	 * Skips parsing and rewriting the fields when Matrix.equalStrings reports that the text
	 * matches the current model, so unapplied edits in the fields survive an identical update.
	 */
	public void setMatrix(String matrixText) {
		if (!Matrix.equalStrings(matrix.toString(), matrixText)) {
			matrix.fromString(matrixText);
			setTextFields();
		}
	}

	/**
	 * Reflects only values applied or set through setMatrix, not edits still pending in the
	 * fields.
	 */
	public String getMatrix() {
		return matrix.toString();
	}
}
