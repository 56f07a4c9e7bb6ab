package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class LazyRowListener implements Listener {
	private InvoiceRestoreWindow owner;

	LazyRowListener(InvoiceRestoreWindow instance) {
		owner = instance;
	}

	// Fills the text of up to one page of table items starting at the requested index
	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		int start = event.index;
		if (start < 0) return;   // GTK: removeAll asks for the rows it has cleared
		// Clamped to the item count: start 15, page size 20 and 25 items fills 15 to 24.
		int end = start + owner.pageSize;
		end = Math.min(end, owner.table.getItemCount());
		String[] line = null;
		if (owner.rows.size() > 0) {
			for (int i = start; i < end; i++) {
				// Expects rows to hold at least as many entries as the table has items.
				line = (String[]) owner.rows.get(i);
				item = owner.table.getItem(i);
				item.setText(line);
			}
		}
	}
}
