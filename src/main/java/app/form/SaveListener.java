/*
 * Saves the record being edited: recalculates the detail totals, writes the main row and rewrites
 * its detail rows in one transaction, then leaves edit mode and reloads.
 */
package app.form;

import app.invoice.PosFormUtil;
import dialog.ChoiceDialog;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 存檔: 更新 (或新增) 主表該筆, 重寫其明細
final class SaveListener extends SelectionAdapter {
    private ReportWindow w;

    SaveListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        // A false result from the recalculation stops the save.
        if (!PosFormUtil.calculateRows(w.window, w.tableName, w.detailTableName, w.valueTexts, w.detailTexts, w.detailTable, w.extraTexts, true, -1)) return;
        String[] values = new String[w.valueTexts.length];
        Vector key = new Vector();
        for (int z = 0; z < values.length; z++) {
            String[] h = (String[]) w.mainHeaders.get(z);
            values[z] = w.valueTexts[z].getText().trim();
            // When adding, the key is taken from the entered key-column values in header order.
            if (h[5].length() > 0) key.add(values[z]);
        }
        boolean insert = w.mode.equals("add");
        // When editing, the stored key is kept, because saveRow skips key columns and matches on
        // the old values.
        if (!insert) key = w.selectedKey;
        Vector rows = new Vector();
        for (int r = 0; r < w.detailTexts.length; r++) {
            String[] row = new String[w.detailTexts[r].length];
            for (int c = 0; c < row.length; c++) row[c] = w.detailTexts[r][c].getText().trim();
            rows.add(row);
        }
        boolean saved = false;
        try {
            w.conn.setAutoCommit(false);   // 主表與明細一起存, 有一筆被拒則全部不存
            // && skips the detail rewrite when the main write touched no row. saveDetailRows
            // returns -1 on failure, and 0 or more otherwise.
            saved = TableData.saveRow(w.conn, w.tableName, w.mainHeaders, key, values, insert) > 0
                    && TableData.saveDetailRows(w.conn, w.detailTableName, w.detailHeaders, w.mainHeaders, key, rows) >= 0;
            // A rollback on either failure leaves both the main table and the details unchanged.
            if (!saved) w.conn.rollback();
            w.conn.setAutoCommit(true);
        } catch (Exception ex) {
            saved = false;
            try {
                w.conn.rollback();
                w.conn.setAutoCommit(true);
            } catch (Exception ignored) {
            }
        }
        if (!saved) {
            ChoiceDialog.show(w.window, "存檔失敗", true);
            return;
        }
        // Keeps the saved key selected so reload shows this record.
        w.selectedKey = key;
        EditListener.endEdit(w);
        MainSelectionListener.reload(w);
    }
}
