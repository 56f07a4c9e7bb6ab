/*
 * Finds the first table row whose first column exactly equals the search text, scrolls to it,
 * selects it and loads its details through the owner's key fields; otherwise shows a no-match
 * message box.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class SearchButtonListener extends SelectionAdapter {

	private InvoiceBrowser owner;

	private final Text searchText;

	SearchButtonListener(InvoiceBrowser browser, Text searchText) {
		owner = browser;
		this.searchText = searchText;
	}

	public final void widgetSelected(SelectionEvent event) {
		owner.table.setFocus();
		String searchKey = searchText.getText();
		boolean found = false;
		int i = 0;
		// On a match the loop leaves i at that row; with no match i ends at the item count and is
		// not used.
		for (; i < owner.table.getItemCount(); i++) {
			TableItem tableItem = owner.table.getItem(i);
			if (tableItem.getText(0).equals(searchKey)) {
				found = true;
				break;
			}
		}

		if (found) {
			owner.table.setTopIndex(i);
			owner.table.setSelection(i);
			// Columns 0 to 2 become the keys set before queryDetails, the same as in the paging
			// and selection handlers.
			owner.invoiceNo = owner.table.getItems()[i].getText(0);
			owner.tranTime = owner.table.getItems()[i].getText(1);
			owner.island = owner.table.getItems()[i].getText(2);
			owner.detailRows = owner.queryDetails();
			owner.refreshDetails();
		}
		else {
			MessageBox mb = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
			mb.setText("");
			mb.setMessage("沒有符合資料!!");
			mb.open();
		}
	}

}
