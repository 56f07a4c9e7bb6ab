/*
 * When the summary table's selection changes, makes the selected month current and reloads the
 * detail table for it.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionListener implements Listener {
  private BlankInvoiceWindow owner;
  
  TableSelectionListener(BlankInvoiceWindow blankInvoiceWindow) {
    owner = blankInvoiceWindow;
  }

  public final void handleEvent(Event event) {
    TableItem[] items;
    // Skips checkbox events and empty selections; the month comes from the first column of the
    // first selected item.
    if ((event.detail != SWT.CHECK)
        && ((items = owner.table.getSelection()).length > 0)) {
      owner.selectedMonth = items[0].getText(0);
      owner.detailRows = owner.queryDetailRows();
      owner.refreshDetailTable();
    }
  }
}
