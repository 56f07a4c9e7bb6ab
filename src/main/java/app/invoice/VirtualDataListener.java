/*
 * Supplies text to a virtual table on demand, filling up to pageSize rows from panel.rowList
 * starting at the requested index; each rowList entry must be a String array.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class VirtualDataListener implements Listener {
    private EditTablePanel panel;
    
    VirtualDataListener(EditTablePanel panel) {
        this.panel = panel;
    }
    
    public final void handleEvent(Event e) {
        int start = e.index;
        if (start < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
        // For start 40, pageSize 20, 50 items and 55 list rows, end is 50 and rows 40 to 49 are
        // filled.
        int end = Math.min(start + panel.pageSize, Math.min(panel.table.getItemCount(), panel.rowList.size()));   // setItemCount 減列時仍是舊列數
        for (int i = start; i < end; i++) {
            TableItem rowItem = panel.table.getItem(i);
            rowItem.setText((String[]) panel.rowList.get(i));
        }
    }
}
