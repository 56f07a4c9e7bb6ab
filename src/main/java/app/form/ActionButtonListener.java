/*
 * Handles the window's action buttons by their label. Lock labels go to lock, the two
 * gift-exchange labels open a child ReportWindow, and stock labels go to stock. Void and restore
 * labels write into the void-time column for each key from MainSelectionListener.checkedKeys and
 * then reload. Any other label is passed to DataHelper.runCommand, and so is a void label when the
 * main table has no void-time column. Every path reads and changes fields shared on ReportWindow,
 * such as selectedKey, detailRows and the connection.
 */
package app.form;

import app.dialog.ConfirmDialog;
import app.invoice.AppContext;
import app.invoice.CommonUtil;
import app.invoice.DataHelper;
import app.invoice.DateUtil;
import app.invoice.LogUtil;
import app.invoice.PdfOpener;
import app.invoice.StatisticsReportTask;
import shared.resources.DialogResult;
import ui.DateTimeDialog;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 作業按鈕: 交易作廢 (作廢時間設為現在) 與 交易作廢還原 (清除作廢時間), 對象為勾選的各筆或選取的一筆;
// 贈品屋兌換商品/點數 (點券收支的另一明細), 商品明細查詢與總盤點單的按鈕, 鎖定設定; 其他名稱開啟同名的功能 (DataHelper.runCommand)
final class ActionButtonListener extends SelectionAdapter {
    private ReportWindow w;
    private String label;

    ActionButtonListener(ReportWindow w, String label) {
        this.w = w;
        this.label = label;
    }

    public void widgetSelected(SelectionEvent e) {
        String column = "";
        // Finds the database column whose display name is 作廢時間. It stays empty when no header has
        // that name, which sends void labels down the runCommand path below.
        for (Object o : w.mainHeaders) if (((String[]) o)[1].equals("作廢時間")) column = ((String[]) o)[0];
        if (label.endsWith("鎖定設定")) {
            lock();
            return;
        }
        if (label.equals("贈品屋兌換商品") || label.equals("贈品屋兌換點數")) {
            // Opens a second ReportWindow on the same connection and table, with d_exg_prd for the
            // goods label and d_exg_point for the points label; the other arguments are passed as
            // they stand.
            new ReportWindow(w.window, label, w.conn, w.tableName, label.endsWith("商品") ? "d_exg_prd" : "d_exg_point", 1.0, 0.9, 0.55, true, true, true);
            return;
        }
        if (label.equals("商品明細查詢") || label.endsWith("盤點商品") || label.equals("更新庫存量") || label.equals("列印盤點表")) {
            stock();
            return;
        }
        if (!label.startsWith("交易作廢") || column.length() == 0) {
            DataHelper.runCommand(w.window, "", label);
            return;
        }
        Vector keys = MainSelectionListener.checkedKeys(w);
        // Stops when no row is checked and none is selected, or when the user declines the prompt,
        // which shows the label and the row count.
        if (keys.size() == 0 || !ConfirmDialog.confirm(w.window, "是否確定" + label + " " + keys.size() + " 筆?")) return;
        // Restore writes an empty string to clear the void time; voiding stamps the current
        // date-time.
        String time = label.endsWith("還原") ? "" : DateUtil.getDateTime();
        for (Object key : keys) {
            // The new value goes in front because the set placeholder comes before the key
            // placeholders of keyWhere. Copying leaves the key, which may be w.selectedKey itself,
            // unchanged.
            Vector params = new Vector((Vector) key);
            params.add(0, time);
            TableData.execute(w.conn, "update " + w.tableName + " set " + column + "=?" + TableData.keyWhere(w.mainHeaders), params);
        }
        // Rereads the main rows with the current filter so the changed void times show.
        MainSelectionListener.reload(w);
    }

    // 商品明細查詢: 勾選的各筆 (未勾選為全部) 的明細; 總盤點單的選取一筆: 快速新增盤點商品 (年度商品檔 d_prd_<民國年> 未列的商品,
    // 原始與盤點數量為其庫存量), 更新庫存量 (主機校正明細各商品的庫存, 同 校正庫存數量), 列印盤點表 (明細的 PDF)
    private void stock() {
        if (label.equals("商品明細查詢")) {
            Vector rows = new Vector();
            boolean checked = false;
            // checked becomes true if any main row is ticked; when none is, every row is included.
            for (int i = 0; i < w.mainTable.getItemCount(); i++) checked |= w.mainTable.getItem(i).getChecked();
            // Appends the detail rows of each included main row in table order, using a key read
            // from that row's displayed cells.
            for (int i = 0; i < w.mainTable.getItemCount(); i++)
                if (!checked || w.mainTable.getItem(i).getChecked()) rows.addAll(TableData.loadDetailRows(w.conn, w.detailTableName, w.detailHeaders, w.mainHeaders, TableData.getTableRowKey(w.mainHeaders, w.mainTable, i)));
            w.fillDetailTable(rows);
            return;
        }
        // The count-sheet actions work on the selected main row and do nothing when none is
        // selected.
        if (w.selectedKey.size() == 0) return;
        // The first four characters of the key are read as a Western year and turned into a ROC
        // year for the d_prd_ table name, passed to CommonUtil.padNumber with width 3. A key
        // starting 2024 gives 2024 - 1911 = 113.
        String key = (String) w.selectedKey.get(0), year = CommonUtil.padNumber(Integer.parseInt(key.substring(0, 4)) - 1911, 3);
        if (label.equals("列印盤點表")) {
            String path = LogUtil.resolvePath(AppContext.session.getReportDir() + "stock_count.pdf");
            try {
                String[] heads = new String[w.detailHeaders.size()];
                // Uses the detail columns' display names as the PDF header.
                for (int i = 0; i < heads.length; i++) heads[i] = ((String[]) w.detailHeaders.get(i))[1];
                StatisticsReportTask.writeTable(path, "總盤點單 " + key + " " + w.valueTexts[1].getText(), heads, w.detailRows);
                PdfOpener.openFile(path);
            } catch (Exception ex) {
                // A failed write or open is only logged.
                System.err.println(DataHelper.getClassName() + ".print : " + ex);
            }
        } else if (label.equals("更新庫存量")) {
            if (w.detailRows.size() == 0 || !ConfirmDialog.confirm(w.window, "是否更新庫存量 ?\n\n 共 " + w.detailRows.size() + " 筆")) return;
            boolean ok = true;
            // &= does not short-circuit, so the server command runs for the product id in column 1
            // of every detail row, even after a failure; ok ends false if any call failed.
            for (Object o : w.detailRows) ok &= LogUtil.runServerCommand(year, ((String[]) o)[1]);
            dialog.ChoiceDialog.show(w.window, "命令主機執行校正商品庫存結果 : " + (ok ? "完成" : "失敗"), !ok);
        } else if (ConfirmDialog.confirm(w.window, "是否快速新增盤點商品 ?")) {
            // Adds each product of the year file that is not marked X and not yet on this sheet.
            // Both quantities start at total_qty, and seq continues after the sheet's highest seq:
            // with a maximum of 5, the new rows get 6, 7, and so on, in product-id order. The key
            // is bound three times: for tran_time, the max(seq) subquery and the exclusion
            // subquery.
            TableData.execute(w.conn, "insert into " + w.detailTableName + " (tran_time, seq, pid, name, barcode, orig_qty, qty) select ?, (select coalesce(max(seq), 0) from "
                    + w.detailTableName + " where tran_time=?) + row_number() over (order by id), id, name, barcode, total_qty, total_qty from d_prd_" + year
                    + " where mark<>'X' and id not in (select pid from " + w.detailTableName + " where tran_time=?)", new Vector(Arrays.asList(key, key, key)));
            // Redisplays the sheet so the added detail rows appear.
            MainSelectionListener.show(w, w.selectedRow);
        }
    }

    // 班日報交易/槍號鎖定設定: 班別 (預設為選取的一筆) 與狀態 (主表 狀態 欄的選項 0=未鎖,1=鎖定) 寫入主表, 明細記一筆
    private void lock() {
        // The shift is read from DialogResult after the picker. The selected key, if any, is
        // passed as the picker's starting value.
        new DateTimeDialog(w.window, w.window.getBounds().x + 100, w.window.getBounds().y + 100, "shift", w.selectedKey.size() > 0 ? (String) w.selectedKey.get(0) : "");
        String shift = DialogResult.getPickedValue();
        // An empty result or the text null means no shift was picked.
        if (shift.length() == 0 || shift.equals("null")) return;
        // The status options come from slot [7] of the second main column, for example 0=未鎖,1=鎖定.
        String[] options = ((String[]) w.mainHeaders.get(1))[7].split(",");
        new app.invoice.ChoiceDialog(w.window, label + " " + shift, options);
        // Choice is 1-based, and 0 means the choice dialog was left without a pick.
        if (AppContext.queryState.choice == 0) return;
        // Stores only the code before the equals sign: picking 1=鎖定 stores 1.
        String status = options[AppContext.queryState.choice - 1].substring(0, 1);
        // Upserts on shift: a new shift gets a row, and an existing one only has its status
        // changed.
        TableData.execute(w.conn, "insert into " + w.tableName + " values (?, ?) on conflict (shift) do update set status=excluded.status", new Vector(Arrays.asList(shift, status)));
        // Adds a log row whose seq is one more than the shift's highest (1 when there is none),
        // followed by status, time, user name and label.
        TableData.execute(w.conn, "insert into " + w.detailTableName + " select ?, coalesce(max(seq), 0) + 1, ?, ?, ?, ? from " + w.detailTableName + " where shift=?",
                new Vector(Arrays.asList(shift, status, DateUtil.getDateTime(), AppContext.stationConfig.userName, label, shift)));
        // Selects the saved shift so reload shows it.
        w.selectedKey = new Vector(Arrays.asList(shift));
        MainSelectionListener.reload(w);
    }
}
