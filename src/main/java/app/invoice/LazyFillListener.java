/*
 * Fills virtual rows of the summary table on SWT.SetData by copying text from the owner's
 * invoiceRows for a run of rows that starts at the requested index.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class LazyFillListener implements Listener {
  private BlankInvoiceWindow owner;
  
  LazyFillListener(BlankInvoiceWindow blankInvoiceWindow) {
    owner = blankInvoiceWindow;
  }

  public final void handleEvent(Event event) {
    int start = event.index;
    if (start < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
    // Fills up to visibleRowCount rows but never past the item count, e.g. index 10,
    // visibleRowCount 12 and 15 items fill rows 10 to 14.
    int end = Math.min(start + owner.visibleRowCount, owner.table.getItemCount());
    for (int i = start; i < end; i++) {
      TableItem tableItem = owner.table.getItem(i);
      tableItem.setText((String[]) owner.invoiceRows.get(i));
    }
  }
}
