/*
 * Fills table rows on demand from owner.invoiceRows, setting the text of up to visibleRows rows
 * starting at the requested index.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableLazyFiller implements Listener {

	private InvoiceBrowser owner;

	TableLazyFiller(InvoiceBrowser browser) {
		owner = browser;
	}

	public final void handleEvent(Event e) {
		int start = e.index;
		if (start < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
		// Clamped to the item count; index 95 with 20 visible rows and 100 items fills rows 95 to
		// 99.
		int end = Math.min(start + owner.visibleRows, owner.table
				.getItemCount());
		for (int i = start; i < end; i++) {
			TableItem item = owner.table.getItem(i);
			item.setText((String[]) owner.invoiceRows.get(i));
		}
	}

}
