/*
 * Handles clicks on the window's toolbar items and picks the action by the clicked item's text.
 * The actions are rebuild, four paging moves on the table's top index and selection, dropping
 * checked or failed rows, running the restore, and closing. Every action except closing returns
 * focus to the invoice input.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionListener extends SelectionAdapter {
	private InvoiceRestoreWindow owner;

	private final ToolItem toolItem;

	ToolbarActionListener(InvoiceRestoreWindow instance, ToolItem item) {
		owner = instance;
		toolItem = item;
	}

	public final void widgetSelected(SelectionEvent event) {
		if (toolItem.getText().equals("整理"))
			owner.refresh();
		else if (toolItem.getText().equals("上頁")) {
			// Pages back with one row of overlap: top 40 with pageSize 23 gives 18, and anything
			// at or below 0 becomes 0.
			owner.pageStart = (owner.table.getTopIndex() - owner.pageSize + 1);
			if (owner.pageStart <= 0) {
				owner.pageStart = 0;
			}
			owner.table.setTopIndex(owner.pageStart);
			owner.table.setSelection(owner.pageStart);
		} else if (toolItem.getText().equals("下頁")) {
			// Pages forward: top 0 with pageSize 23 gives 22, so the previous last row stays
			// visible. Past the end it stops at the last index.
			owner.pageStart = (owner.table.getTopIndex() + owner.pageSize - 1);
			if (owner.pageStart >= owner.table.getItemCount()) {
				owner.pageStart = (owner.table.getItemCount() - 1);
			}
			owner.table.setTopIndex(owner.pageStart);
			owner.table.setSelection(owner.pageStart);
		} else if (toolItem.getText().equals("最前端")) {
			owner.pageStart = 0;
			owner.table.setTopIndex(owner.pageStart);
			owner.table.setSelection(owner.pageStart);
		} else if (toolItem.getText().equals("最末端")) {
			// An empty table gives -1 here, so pageStart falls back to 0.
			if (owner.table.getItemCount() - 1 < 0)
				owner.pageStart = 0;
			else
				owner.pageStart = (owner.table.getItemCount() - 1);
			owner.table.setTopIndex(owner.pageStart);
			owner.table.setSelection(owner.pageStart);
		} else if (toolItem.getText().equals("清除點選")) {
			MessageBox mb = new MessageBox(owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("");
			mb.setMessage("是否確定要清除點選資料?");
			int id = mb.open();
			if (id == SWT.YES) {
				// Keep only unchecked rows without a check error
				Vector rtn = new Vector();
				// The new rows are rebuilt from the items' texts, not from the old rows vector.
				for (int i = 0; i < owner.table.getItemCount(); i++) {
					if ((!owner.table.getItems()[i].getChecked()) && (owner.table.getItems()[i].getText(6).length() == 0)) {
						rtn.addElement(new String[] { owner.table.getItems()[i].getText(0), owner.table.getItems()[i].getText(1),
								owner.table.getItems()[i].getText(2), owner.table.getItems()[i].getText(3),
								owner.table.getItems()[i].getText(4), owner.table.getItems()[i].getText(5),
								owner.table.getItems()[i].getText(6) });
					}
				}
				owner.rows = rtn;
				owner.refresh();
			}
		} else if (toolItem.getText().equals("執行還原")) {
			MessageBox mb = new MessageBox(owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("");
			mb.setMessage("是否確定要執行發票註銷還原 ?\n\n發票將重新上傳財政部網站");
			int id = mb.open();
			if (id == SWT.YES) {
				int counter = owner.restoreInvoices();
				MessageBox mb2 = new MessageBox(owner.shell, SWT.ICON_INFORMATION | SWT.OK);
				mb2.setText("");
				mb2.setMessage("發票註銷還原張數 " + counter + " 張");
				mb2.open();
				// rows is cleared after every confirmed restore, whatever the count.
				owner.rows = new Vector();
				owner.refresh();
			}
		} else if (toolItem.getText().equals("離開")) {
			// Returns early so the input is not refocused after closing.
			owner.shell.close();
			return;
		}
		owner.invoiceInput.setFocus();
	}
}
