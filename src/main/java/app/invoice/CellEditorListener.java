/*
 * Commits or cancels one inline cell edit opened by CellClickListener. Return validates the text,
 * writes it to the cell and refreshes the panel, while focus loss or Escape discards the edit.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditorListener implements Listener {
	private CellClickListener parent;
	private final Text editor;
	private final String columnKey;
	/**
	 * Text of the total cell captured when the editor opened; it is copied into row 12 column 5
	 * when a valid invoice number is entered.
	 */
	private final String value;
	private final TableItem item;
	private final int columnIndex;

	CellEditorListener(
		final CellClickListener parent, 
		final Text editor, 
		final String key, 
		final String value, 
		final TableItem item, 
		final int columnIndex
	) {
		this.parent = parent;
		this.editor = editor;
		this.columnKey = key;
		this.value = value;
		this.item = item;
		this.columnIndex = columnIndex;
	}
	
	public final void handleEvent(Event ev) {
        if (
        	ev.type == SWT.Traverse 
         && ev.detail == SWT.TRAVERSE_RETURN
        ) {
			// The text is read before disposal, because disposing the Text also tears down its
			// TableEditor.
			final StringBuilder text =new StringBuilder(editor.getText());
			editor.dispose();
			// An invoice number or uid that fails its format check becomes an empty string and is
			// still written, which clears the cell.
			if(
				columnKey.equals("invoice") && !CommonUtil.isValidInvoiceNo(text.toString())
			 || columnKey.equals("invoice_uid") && !CommonUtil.isValidUid(text.toString())
			) {
				text.setLength(0);
			}

			// Only a 10-character invoice number is checked against the panel's purchase range.
			// Outside it, the cell is cleared and a message shown; inside it, the invoice amount
			// is reset to the captured total and row 13 is recomputed.
			if(
				columnKey.equals("invoice") 
				&& text.length() == 10
			) {
				if(!EditTablePanel.isInvoiceInRange(
					text.toString(), 
					parent.panel.invoiceRange
				)) {
					text.setLength(0);
					MessageBox msg = new MessageBox(parent.panel.shell, SWT.ICON_ERROR | SWT.OK );
					msg.setText("提示訊息");
					msg.setMessage("發票號碼不在購買發票區間內!!"+"\n\n");
					msg.open();
				} else {
					parent.panel.detailTable.getItem(12).setText(5, value);
					final String amt = parent.panel.detailTable.getItem(12).getText(5);
					int total = amt.length() > 0 ? Integer.valueOf(amt) : 0;
 					int vaccount = (int)CommonUtil.roundAmount(total/(1.0+AppContext.stationConfig.getProfitRate()),AppContext.stationConfig.getProfitRate(),0);
  					parent.panel.detailTable.getItem(13).setText(5, String.valueOf(vaccount));
				}
			}
	
			item.setText(columnIndex, text.toString());
			parent.panel.detailTable.getColumn(columnIndex).pack();					
			parent.panel.refreshTable();
			parent.panel.summary = parent.panel.buildSummary();
			parent.panel.updateTotals();
			return;
		} else if (ev.type == SWT.FocusOut || ev.type == SWT.Traverse && ev.detail == SWT.TRAVERSE_ESCAPE) {
			// Cancelling leaves the cell text untouched.
			editor.dispose();
			ev.doit = false;
		} else if (ev.type == SWT.FocusIn) {
			// On focus, the caret moves to the end of the existing text.
			editor.setSelection(editor.getText().length());
		}
	}
}
