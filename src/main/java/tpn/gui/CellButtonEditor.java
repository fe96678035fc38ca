package tpn.gui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/** An editor for table cells. A JButton is used as editor, and the given ActionListener
 * is added to it. When the button is pressed, that listener's <code>actionPerformed()</code>
 * method is invoked.
 */
class CellButtonEditor extends DefaultCellEditor {
	//// PUBLIC ////

	/** Returns a component that will be displayed at the specified
	 * row and column in the table. In particular, the cell editor
	 * will display the value as a button text.
	 *
	 * @param table the JTable that is asking the editor to edit
	 * @param value the value of the cell to be edited; it is up to the specific editor
	 *              to interpret and draw the value. For example, if value is the string
	 *              "true", it could be rendered as a string or it could be rendered as a
	 *              check box that is checked. null is a valid value
	 * @param isSelected is true if the cell is to be rendered with highlighting
	 * @param row the row of the cell being edited
	 * @param column the column of the cell being edited
	 * @return the component for editing
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Match the button to the row's selection colours so the edited cell blends with its row.
		if (isSelected) {
			jButton.setForeground(table.getSelectionForeground());
			jButton.setBackground(table.getSelectionBackground());
		} else {
			jButton.setForeground(table.getForeground());
			jButton.setBackground(table.getBackground());
		}
		// A null cell shows as an empty label; getCellEditorValue returns this text, so the cell
		// keeps its value after a press.
		label = (value == null) ? "" : value.toString();
		jButton.setText(label);

		return jButton;
	}

	/** Returns the button text.
	 *
	 * @return button text
	 */
	@Override
	public Object getCellEditorValue() {
		return label;
	}

	public CellButtonEditor(JCheckBox checkBox, JButton jButton, ActionListener actionListener) {
		super(checkBox);
		// Opaque so the per-cell background is painted. The listener is added once and fires for
		// every row this editor serves.
		this.jButton = jButton; this.jButton.setOpaque(true); this.jButton.addActionListener(actionListener);
	}

	//// PROTECTED/PRIVATE ////

	protected JButton jButton;

	private String label;
}
