/*
 * Handles a click on a table by finding which cell lies under the pointer, scanning rows downward
 * from the top visible one. When a cell holds the click point, each column's text of that row is
 * appended to the shared background selection in column order, and the host shell is closed.
 */
package ui;

import worker.BackgroundWorker;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/** 使表格擁有單擊事件 */
final class TableClickListener implements Listener {
    /** 擁有表格與 Shell 的對象 */
    private TableHost            host;

    /**
     * 透過指定的表格構造一個具有單擊事件的監聽器對象。
     *
     * @param host
     *            擁有表格與 Shell 的對象
     */
    TableClickListener(TableHost host) {
        this.host = host;
    }

    /** {@inheritDoc} */
    @Override
    public final void handleEvent(Event event) {
        Rectangle area = host.table.getClientArea();

        Point pt = new Point(event.x, event.y);
        // Scanning starts at the top visible row rather than at row 0, and rows are checked one by
        // one against the click point.
        int index = host.table.getTopIndex();
        while (index < host.table.getItemCount()) {
            boolean visible = false;
            final TableItem item = host.table.getItem(index);
            for (int i = 0; i < host.table.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    // 將被點選列的每一欄文字送出後關閉視窗
                    for (int c = 0; c < host.table.getColumnCount(); c++) {
                        String s = item.getText(c);
                        // The selection is shared static state: one value is added per column, in
                        // column order, for the clicked row only.
                        BackgroundWorker.selection.addValue(s);
                    }
                    host.shell.close();
                    return;
                }
                // A row counts as visible when any of its cell rectangles overlaps the client
                // area. The first row with no overlapping cell ends the scan without a selection.
                if (!visible && rect.intersects(area)) {
                    visible = true;
                }
            }
            // 已超出可見範圍則停止
            if (!visible) {
                return;
            }
            index++;
        }
    }
}
