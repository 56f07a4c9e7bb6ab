/*
 * When a row's print button is selected, opens a print dialog on a new thread, passing today's
 * formatted date and the first two characters of that row's first two fields.
 */
package unnamed;

import app.invoice.PrintDialog;
import app.invoice.DateUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * TableRowListener — 單列列印按鈕事件處理器。
 */
final class TableRowListener extends SelectionAdapter {

    private MainPanel owner;
    private final int rowIndex;

    TableRowListener(MainPanel owner, int rowIndex) {
        this.owner = owner;
        this.rowIndex = rowIndex;
    }

    public final void widgetSelected(SelectionEvent e) {
        String today = DateUtil.formatDate(DateUtil.now());
        // Both field texts must hold at least two characters, or substring throws.
        new Thread(new PrintDialog(MainFrame.shell, today, owner.invoiceFields[rowIndex][0].getText().substring(0, 2), owner.invoiceFields[rowIndex][1].getText().substring(0, 2))).start();
    }
}
