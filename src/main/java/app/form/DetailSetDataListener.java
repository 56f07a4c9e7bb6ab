/*
 * Fills each virtual detail row from w.detailRows when the table asks for its text.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 明細虛擬列填入 detailRows
final class DetailSetDataListener implements Listener {
    private ReportWindow w;

    DetailSetDataListener(ReportWindow w) {
        this.w = w;
    }

    public void handleEvent(Event e) {
        int i = w.detailTable.indexOf((TableItem) e.item);
        // Items beyond detailRows, such as blank rows added for editing, are left empty.
        if (i >= 0 && i < w.detailRows.size()) ((TableItem) e.item).setText((String[]) w.detailRows.get(i));
    }
}
