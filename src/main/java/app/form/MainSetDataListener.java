/*
 * Fills each virtual main row from w.mainRows when the table asks for its text.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 主表虛擬列填入 mainRows
final class MainSetDataListener implements Listener {
    private ReportWindow w;

    MainSetDataListener(ReportWindow w) {
        this.w = w;
    }

    public void handleEvent(Event e) {
        int i = w.mainTable.indexOf((TableItem) e.item);
        // Items beyond mainRows are left empty.
        if (i >= 0 && i < w.mainRows.size()) ((TableItem) e.item).setText((String[]) w.mainRows.get(i));
    }
}
