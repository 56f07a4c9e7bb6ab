/*
 * Keeps the form in step with the main table: show loads one record and its details, reload
 * rereads all rows, and checkedKeys gathers the keys of the rows to act on.
 */
package app.form;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 點選主表列: 編輯欄與明細顯示該筆
final class MainSelectionListener implements Listener {
    private ReportWindow w;

    MainSelectionListener(ReportWindow w) {
        this.w = w;
    }

    public void handleEvent(Event e) {
        // Checkbox clicks only tick rows; other selection events show the chosen row.
        if (e.detail != SWT.CHECK) show(w, w.mainTable.getSelectionIndex());
    }

    // 顯示第 row 列的編輯欄與明細
    static void show(ReportWindow w, int row) {
        // Math.max(1, ...) still lets row 0 through when the table is empty, so the form is
        // refreshed for an empty table.
        if (row < 0 || row >= Math.max(1, w.mainTable.getItemCount())) return;
        w.selectedRow = row;
        // selectRow is called before the detail load, which reads w.selectedKey.
        w.selectRow(row);
        w.detailRows = TableData.loadDetailRows(w.conn, w.detailTableName, w.detailHeaders, w.mainHeaders, w.selectedKey);
        w.refreshDetailTable();
    }

    // 重新讀取主表 (依 filterText), 並顯示原選取的一筆
    static void reload(ReportWindow w) {
        w.mainRows = TableData.loadRows(w.conn, w.tableName, w.mainHeaders, w.sortKey, w.filterText);
        w.refreshMainTable();
        // Keeps the previous row index, limited to the last row. For example, with selectedRow 7
        // and 5 rows it shows row 4, and with no rows it shows row 0.
        show(w, Math.min(w.selectedRow, Math.max(0, w.mainRows.size() - 1)));
    }

    // 勾選的各列主鍵, 沒有勾選時為選取列
    static Vector checkedKeys(ReportWindow w) {
        Vector keys = new Vector();
        for (int i = 0; i < w.mainTable.getItemCount(); i++) if (w.mainTable.getItem(i).getChecked()) keys.add(TableData.getTableRowKey(w.mainHeaders, w.mainTable, i));
        // Falls back to the selected row's key, so the result holds at most one key when nothing
        // is ticked.
        if (keys.size() == 0 && w.selectedKey.size() > 0) keys.add(w.selectedKey);
        return keys;
    }
}
