/*
 * Asks for from/to bounds on each key column, builds a SQL filter from them and reloads the main
 * table.
 */
package app.form;

import app.invoice.ReportPrepTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 顯示範圍: 輸入查詢欄位的起迄, 重新讀取主表
final class RangeListener extends SelectionAdapter {
    private ReportWindow w;

    RangeListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        // Two inputs per key column, from then to, prefilled with the bounds kept in slots [2] and
        // [3].
        String[] labels = new String[w.keyColumns.size() * 2], values = new String[labels.length];
        for (int i = 0; i < w.keyColumns.size(); i++) {
            String[] key = (String[]) w.keyColumns.get(i);
            labels[i * 2] = key[1] + " 起";
            labels[i * 2 + 1] = key[1] + " 迄";
            values[i * 2] = key[2];
            values[i * 2 + 1] = key[3];
        }
        // A null result means the range dialog was cancelled, and the filter is left as it was.
        if ((values = ReportPrepTask.askRange(w.window, "設定查詢條件", labels, values)) == null) return;
        String filter = "";
        for (int i = 0; i < w.keyColumns.size(); i++) {
            String[] key = (String[]) w.keyColumns.get(i);
            // Keeps the entered bounds on the key column, so the next dialog opens with them.
            key[2] = values[i * 2];
            key[3] = values[i * 2 + 1];
            // Empty bounds add no condition. Quotes are doubled, so a bound of O'K becomes 'O''K';
            // for example, a from-bound of 2024-01-01 adds " and col>='2024-01-01'".
            if (key[2].length() > 0) filter += " and " + key[0] + ">='" + key[2].replace("'", "''") + "'";
            if (key[3].length() > 0) filter += " and " + key[0] + "<='" + key[3].replace("'", "''") + "'";
        }
        w.filterText = filter;
        MainSelectionListener.reload(w);
    }
}
