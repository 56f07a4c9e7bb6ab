/*
 * Dispatches on the clicked tool item's text: reload, four kinds of navigation, file conversion or
 * closing. Navigation picks a row index. A valid index takes that row's month from column 0 before
 * the detail rows are requeried and redrawn, then the table scrolls to and selects the row.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

// 上傳空白發票記錄的工具列: 整理, 上頁, 下頁, 最前端, 最末端, 轉檔, 離開 (同 PagingToolListener, 無列印)
final class ToolItemListener extends SelectionAdapter {

	private BlankInvoiceWindow owner;

	private final ToolItem item;

	ToolItemListener(BlankInvoiceWindow window, ToolItem item) {
		owner = window;
		this.item = item;
	}

	public final void widgetSelected(SelectionEvent event) {
		String text = item.getText();
		int count = owner.table.getItemCount();
		int index = -1;
		if (text.equals("整理")) {
			owner.invoiceRows = owner.loadInvoiceRows();
			owner.refreshInvoiceTable();
			owner.detailRows = owner.queryDetailRows();
			owner.refreshDetailTable();
		} else if (text.equals("上頁")) {
			// Moves back by one visible page less one row; a top of 30 with 20 visible rows gives
			// 11, clamped at 0.
			index = Math.max(0, owner.table.getTopIndex() - owner.visibleRowCount + 1);
		} else if (text.equals("下頁")) {
			// A top of 30 with 20 visible rows gives 49, clamped to the last row.
			index = Math.min(owner.table.getTopIndex() + owner.visibleRowCount - 1, count - 1);
		} else if (text.equals("最前端")) {
			index = 0;
		} else if (text.equals("最末端")) {
			index = count - 1;
		} else if (text.equals("轉檔")) {
			FileConverter.convert(owner.shell, owner.table);
		} else if (text.equals("離開")) {
			owner.shell.close();
		}
		// An empty table fails this check for every navigation item, since index 0 is not below a
		// count of 0.
		if (index >= 0 && index < count) {
			owner.selectedMonth = owner.table.getItem(index).getText(0);
			owner.detailRows = owner.queryDetailRows();
			owner.refreshDetailTable();
			owner.table.setTopIndex(index);
			owner.table.setSelection(index);
		}
	}
}
