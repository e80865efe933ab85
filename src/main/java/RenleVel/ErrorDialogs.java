/*
 * Shows modal Swing error dialogs through JOptionPane: a summary of several errors, a plain
 * message, and confirm prompts that return the chosen option constant to the caller. Each message
 * joins the error's description with optional extra text, and null extra text becomes empty.
 */
package RenleVel;

import RenleVel.ErrorPanels.ErrorSummaryPanel;
import RenleVel.Interfaces.ErrorDefinition;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

public class ErrorDialogs {

	// html strings
	private static final String INFO_START = "<html><body>";
	private static final String INFO_END = "</html></body>";
	private static final String INFO_NEWLINE = "<br>";

	// this info is specifically for the cancel dialog
	private static final String INFO_CANCEL_DIALOG = INFO_START
			+ INFO_NEWLINE
			+ "To try to continue ignoring the error press 'OK'"
			+ INFO_NEWLINE
			+ "Abort the named sub task but continue with the main task press 'NO'"
			+ INFO_NEWLINE + "To abort the whole task press 'Cancel'"
			+ INFO_END;

	/**
	 * asWarning picks both the title and the icon: true gives WARNING_MESSAGE, false gives
	 * ERROR_MESSAGE.
	 */
	public static void showErrorSummaryDialog(Component parent, List<ErrorDefinition> errors, boolean asWarning) {
		JOptionPane.showMessageDialog(parent, new ErrorSummaryPanel(errors, false),
				asWarning ? "Ecounterd some Warnings" : "Error Overview", asWarning ? JOptionPane.WARNING_MESSAGE
						: JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorInfoDialog(Component parent, ErrorDefinition err, String moreInfo) {
		// Shown as an internal frame instead of a separate window.
		JOptionPane.showInternalMessageDialog(parent,
				err.getDescription() + " " + (moreInfo != null ? moreInfo : ""), err.getErrorTypeDescription(),
				JOptionPane.ERROR_MESSAGE);
	}

	public static int showErrorContinueDialog(Component parent, ErrorDefinition err, String moreInfo) {
		// Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
		return JOptionPane.showConfirmDialog(parent, err.getDescription() + " " + (moreInfo != null ? moreInfo : ""),
				err.getErrorTypeDescription(), JOptionPane.OK_CANCEL_OPTION);
	}

	public static int showErrorCancelDialog(Component parent, ErrorDefinition err, String moreInfo) {
		// Break tags put the description, extra text and the three-way instructions on separate
		// lines; the result is YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
		return JOptionPane.showConfirmDialog(parent,
				INFO_START + err.getDescription() + INFO_NEWLINE + (moreInfo != null ? moreInfo : "")
						+ INFO_NEWLINE + INFO_NEWLINE + INFO_CANCEL_DIALOG + INFO_END,
				err.getErrorTypeDescription(), JOptionPane.YES_NO_CANCEL_OPTION);
	}

	public static int showVIPErrorDialog(final Component parent, final ErrorDefinition err, final String moreInfo) {
		throw new UnsupportedOperationException("Experimental. Do not use.");
	}
}
