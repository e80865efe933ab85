package com.j3d.gui.connectedcomponents;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.StringModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Text field kept in sync with a StringModel, with optional edit, revert and apply buttons.
 * The typed text is written to the model on apply, on enter and when the field loses focus;
 * revert shows the model's value again. With the edit button shown, the field is read-only
 * until edit is pressed.
 */

public class ConnectedTextEdit extends JPanel implements ModelListener {
	//disconnected until model is set
	private StringModel connectedModel;

	private final JTextField textField = new JTextField();
	private final JButton editButton = new JButton("Edit");
	private final JButton revertButton = new JButton("Revert");
	private final JButton applyButton = new JButton("Apply");

	private boolean showEdit = false;
	private boolean editing = false;

	public ConnectedTextEdit() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(textField);
		add(editButton);
		add(revertButton);
		add(applyButton);
		// The edit button stays hidden until setShowEdit(true).
		editButton.setVisible(false);

		textField.addActionListener(applyListener);
		applyButton.addActionListener(applyListener);
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus loss, such as switching windows, does not apply, and neither
				// does moving focus to revert, so revert can still discard the typed text.
				if (!e.isTemporary() && e.getOppositeComponent() != revertButton) apply();
			}
		});
		revertButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				revert();
			}
		});
		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Edit mode lasts until the next apply or revert.
				editing = true;
				updateEditable();
				textField.requestFocusInWindow();
			}
		});
		updateEditable();
	}

	/**
	 * add/remove and call valueChanged.
	 * @param model
	 */
	public void setConnectedModel(StringModel model) {
		if (connectedModel == model) return;
		if (connectedModel != null) {
			connectedModel.removeListener(this);
		}
		connectedModel = model;
		if (connectedModel != null) {
			connectedModel.addListener(this);
			valueChanged(connectedModel, true);
		}
	}

	public void setColumns(int columns) {
		textField.setColumns(columns);
	}

	public void setShowEdit(boolean show) {
		showEdit = show;
		editButton.setVisible(show);
		updateEditable();
	}

	public void setShowRevert(boolean show) {
		revertButton.setVisible(show);
	}

	public void setShowApply(boolean show) {
		applyButton.setVisible(show);
	}

	private void updateEditable() {
		// Without an edit button the field is always editable.
		textField.setEditable(!showEdit || editing);
		editButton.setEnabled(!editing);
	}

	private void apply() {
		// A read-only field never writes, and unchanged text causes no model update.
		if (connectedModel != null && textField.isEditable()
				&& !textField.getText().equals(connectedModel.getValue())) {
			connectedModel.setValue(textField.getText());
		}
		// Editing ends even when nothing was written or no model is connected.
		editing = false;
		updateEditable();
	}

	private void revert() {
		if (connectedModel != null) {
			textField.setText(String.valueOf(connectedModel.getValue()));
		}
		editing = false;
		updateEditable();
	}

	private final ActionListener applyListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			apply();
		}
	};

	/**
	 * No guard flag is needed: the field writes to the model only through apply, so setText here
	 * cannot loop back.
	 */
	@Override
	public void valueChanged(Model source, boolean updated) {
		//this source
		if (source != connectedModel) {
			source.removeListener(this);
			return;
		}
		Object value = source.getValue();
		// A null model value shows as an empty field.
		textField.setText(value == null ? "" : value.toString());
	}
}
