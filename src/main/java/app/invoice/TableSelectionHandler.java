/*
 * For a selection that is not a checkbox toggle, copies the first selected row's columns 0 to 2
 * into the owner and reloads details; an empty selection is ignored.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionHandler implements Listener {

	private InvoiceBrowser owner;

	TableSelectionHandler(InvoiceBrowser browser) {
		owner = browser;
	}

	public final void handleEvent(Event e) {
		if (e.detail != SWT.CHECK) {
			TableItem[] selection = owner.table.getSelection();
			if (selection.length <= 0)
				return;
			owner.invoiceNo = selection[0].getText(0);
			owner.tranTime = selection[0].getText(1);
			owner.island = selection[0].getText(2);
			owner.detailRows = owner.queryDetails();
			owner.refreshDetails();
		}
	}

}
