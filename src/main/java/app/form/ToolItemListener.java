/*
 * Runs one action per toolbar button of a report window, chosen by the button's text label. The
 * navigation buttons compute a target row from the window's selectedRow, rowLimit and row count,
 * then hand it to MainSelectionListener.show. The add button clears the edit fields, fills in the
 * table's default values, empties the detail rows and enters edit mode. The delete button removes
 * every checked record after confirmation, then reloads. All of the state it uses (table, fields,
 * mode, connection) belongs to the ReportWindow passed in.
 */
package app.form;

import app.dialog.ConfirmDialog;
import app.invoice.PosFormUtil;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

// 快速工具列: 整理, 往上/往下, 上頁/下頁, 前端/末端, 新增, 刪除, 離開
final class ToolItemListener extends SelectionAdapter {
    /**
     * The window whose fields every action reads and writes; it is shared with the other listeners
     * of the same window.
     */
    private ReportWindow w;
    /**
     * The button this listener serves; its text decides the action on each click, so one class
     * handles the whole toolbar.
     */
    private ToolItem item;

    ToolItemListener(ReportWindow w, ToolItem item) {
        this.w = w;
        this.item = item;
    }

    public void widgetSelected(SelectionEvent e) {
        String name = item.getText();
        // Index of the last row, computed on each click; it is -1 when the table is empty.
        int last = w.mainTable.getItemCount() - 1;
        if (name.equals("整理")) {
            MainSelectionListener.reload(w);
        } else if (name.equals("往上")) {
            // The row index is passed on without bounds checks, so on the first or last row this
            // sends -1 or the row count to show.
            MainSelectionListener.show(w, w.selectedRow - 1);
        } else if (name.equals("往下")) {
            MainSelectionListener.show(w, w.selectedRow + 1);
        } else if (name.equals("上頁")) {
            // Page moves are clamped to the table. Example: with selectedRow 5 and rowLimit 20,
            // page up gives max(0, -15) = 0, and with 30 rows page down gives min(29, 25) = 25.
            MainSelectionListener.show(w, Math.max(0, w.selectedRow - w.rowLimit));
        } else if (name.equals("下頁")) {
            MainSelectionListener.show(w, Math.min(last, w.selectedRow + w.rowLimit));
        } else if (name.equals("前端")) {
            MainSelectionListener.show(w, 0);
        } else if (name.equals("末端")) {
            MainSelectionListener.show(w, last);
        } else if (name.equals("新增")) {
            Vector defaults = PosFormUtil.getDefaultValues(w.tableName);
            for (int z = 0; z < w.valueTexts.length; z++) {
                // Each field is cleared first, so a column without a default ends up blank instead
                // of keeping the old record's value.
                w.valueTexts[z].setText("");
                if (w.extraTexts[z] != null) w.extraTexts[z].setText("");
                // Defaults are matched to columns by the name in element 0 and supply the value in
                // element 1; if several defaults share a name, the last one wins.
                for (Object o : defaults) if (((String[]) o)[0].equals(((String[]) w.mainHeaders.get(z))[0])) w.valueTexts[z].setText(((String[]) o)[1]);
            }
            // The detail rows are replaced by an empty list and the detail table is redrawn before
            // mode becomes "add", so the new record starts with no details.
            w.detailRows = new Vector();
            w.refreshDetailTable();
            w.mode = "add";
            EditListener.startEdit(w);
        } else if (name.equals("刪除")) {
            Vector keys = MainSelectionListener.checkedKeys(w);
            // Returns quietly when nothing is checked or the user declines; the prompt shows how
            // many records will go.
            if (keys.size() == 0 || !ConfirmDialog.confirm(w.window, "是否確定刪除 " + keys.size() + " 筆?")) return;
            for (Object key : keys) {
                // For each key, saveDetailRows is called with an empty detail vector before the
                // main row is deleted, so detail handling comes before the parent row.
                TableData.saveDetailRows(w.conn, w.detailTableName, w.detailHeaders, w.mainHeaders, (Vector) key, new Vector());
                if (w.tableName.equals("d_exg_tran"))                         // 點券收支: 兌換商品與兌換點數兩種明細
                    TableData.execute(w.conn, "delete from " + (w.detailTableName.equals("d_exg_prd") ? "d_exg_point" : "d_exg_prd") + TableData.keyWhere(w.mainHeaders), (Vector) key);
                TableData.execute(w.conn, "delete from " + w.tableName + TableData.keyWhere(w.mainHeaders), (Vector) key);
            }
            // Reloads once, after all the deletions have run.
            MainSelectionListener.reload(w);
        } else if (name.equals("離開")) {
            w.window.close();
        }
    }
}
