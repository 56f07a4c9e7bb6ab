/*
 * Handles events from the in-place cell editor. Return writes the typed value into the table row,
 * passes the table, shift and nozzle to the owner's updateCell, and logs any change. Focus loss or
 * Escape discards the editor without writing. Focus gain puts the caret at the end of the text.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellTextListener2 implements Listener {
	private TableCellClickHandler parent;
	private final Text cellText;
	private final TableItem item;
	private final int column;
	private final String shift;
	private final String nozzle;
	private final String originalValue;

	CellTextListener2(TableCellClickHandler celleditor, Text textfield,
			TableItem tableitem, int col, String shift, String nozzleNo, String original) {

		this.parent = celleditor;
		cellText = textfield;
		item = tableitem;
		column = col;
		this.shift = shift;
		nozzle = nozzleNo;
		originalValue = original;
	}

	public final void handleEvent(Event event) {
		// Cancel path: the text is dropped without writing back, and doit=false stops the
		// traversal's default action.
		if (event.type == SWT.FocusOut
				|| (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_ESCAPE)) {
			cellText.dispose();
			event.doit = false;
			return;
		} else if ((event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN)) {
			String value = cellText.getText();
			// An empty entry is stored as "0".
			if (value.length() == 0)
				value = "0";
			cellText.dispose();
			item.setText(column, value);

			// Runs after setText so updateCell works on a table that already holds the new value.
			parent.owner.updateCell(parent.owner.table, shift, nozzle);
			String label = "";
			if (column == 2)
				label = "前班金額累計值";
			else if (column == 3)
				label = "本班金額累計值";
			else if (column == 5)
				label = "前班數值累計值";
			else if (column == 6)
				label = "本班數值累計值";
			else if (column == 8)
				label = "金額補正值";
			else if (column == 9)
				label = "數量補正值";
			// Logs only an actual change, compared with the value the editor opened with; for
			// example, "100" retyped as "100" writes nothing.
			if (!originalValue.equals(value))
				DbUtil.log(new StringBuilder("更改 ").append(label).append(" ")
						.append(shift).append(" ")
						.append(FetchAllTask.island).append("島 ").append(nozzle)
						.append("槍 原先數值 ").append(originalValue).append(" 改為 ")
						.append(value).toString());
			return;
		} else if (event.type == SWT.FocusIn) {
			cellText.setSelection(cellText.getText().length());
			return;
		} else {
			return;
		}
	}
}
