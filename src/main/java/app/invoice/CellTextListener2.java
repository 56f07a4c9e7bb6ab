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
	private final String className;
	private final String nozzle;
	private final String originalValue;

	CellTextListener2(TableCellClickHandler celleditor, Text textfield,
			TableItem tableitem, int i, String s, String s1, String s2) {

		this.parent = celleditor;
		cellText = textfield;
		item = tableitem;
		column = i;
		className = s;
		nozzle = s1;
		originalValue = s2;
	}

	public final void handleEvent(Event event) {
		if (event.type == SWT.FocusOut
				|| (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_ESCAPE)) {
			cellText.dispose();
			event.doit = false;
			return;
		} else if ((event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN)) {
			String s = cellText.getText();
			if (s.length() == 0)
				s = "0";
			cellText.dispose();
			item.setText(column, s);

			parent.owner.updateCell(parent.owner.table, className, nozzle);
			String s1 = "";
			if (column == 2)
				s1 = "前班金額累計值";
			else if (column == 3)
				s1 = "本班金額累計值";
			else if (column == 5)
				s1 = "前班數值累計值";
			else if (column == 6)
				s1 = "本班數值累計值";
			else if (column == 8)
				s1 = "金額補正值";
			else if (column == 9)
				s1 = "數量補正值";
			if (!originalValue.equals(s))
				DbUtil.log(new StringBuilder("更改 ").append(s1).append(" ")
						.append(className).append(" ")
						.append(FetchAllTask.island).append("島 ").append(nozzle)
						.append("槍 原先數值 ").append(originalValue).append(" 改為 ")
						.append(s).toString());
			return;
		} else if (event.type == SWT.FocusIn) {
			cellText.setSelection(cellText.getText().length());
			return;
		} else {
			return;
		}
	}
}
