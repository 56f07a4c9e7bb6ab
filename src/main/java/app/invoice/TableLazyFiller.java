package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class TableLazyFiller implements Listener {

	private InvoiceBrowser owner;

	TableLazyFiller(InvoiceBrowser browser) {
		owner = browser;
	}

	public final void handleEvent(Event e) {
		Widget item = e.item;
		int start = e.index;
		if (start < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
		int end = Math.min(start + owner.visibleRows, owner.table
				.getItemCount());
		for (int i = start; i < end; i++) {
			TableItem item2 = owner.table.getItem(i);
			String[] s = (String[]) owner.invoiceRows.get(i);
			item2.setText(s);
		}
	}

}
