package tpn.gui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** A renderer for table cells that shows the cell's value as a button text, matching
 * CellButtonEditor, which handles the press.
 */
@SuppressWarnings("serial")
class CellButtonRenderer extends JButton implements TableCellRenderer {
	//// PUBLIC ////

	/** Returns this button showing the value at the specified row and column.
	 *
	 * @param table the JTable that is asking the renderer to draw
	 * @param value the value of the cell to be rendered; null shows as an empty label
	 * @param isSelected is true if the cell is to be rendered with highlighting
	 * @param hasFocus is true if the cell has the focus
	 * @param row the row of the cell being drawn
	 * @param column the column of the cell being drawn
	 * @return the component used for drawing the cell
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Same selection colours as CellButtonEditor.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setText((value == null) ? "" : value.toString());

		return this;
	}

	public CellButtonRenderer() {
		setOpaque(true);
	}
}
