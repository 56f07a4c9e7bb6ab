package app.form;

import app.dialog.ConfirmDialog;
import app.invoice.AppContext;
import app.invoice.DataHelper;
import app.invoice.DateUtil;
import shared.resources.DialogResult;
import ui.DateTimeDialog;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 作業按鈕: 交易作廢 (作廢時間設為現在) 與 交易作廢還原 (清除作廢時間), 對象為勾選的各筆或選取的一筆;
// 鎖定設定; 其他名稱開啟同名的功能 (DataHelper.runCommand)
final class ActionButtonListener extends SelectionAdapter {
    private ReportWindow w;
    private String label;

    ActionButtonListener(ReportWindow w, String label) {
        this.w = w;
        this.label = label;
    }

    public void widgetSelected(SelectionEvent e) {
        String column = "";
        for (Object o : w.mainHeaders) if (((String[]) o)[1].equals("作廢時間")) column = ((String[]) o)[0];
        if (label.endsWith("鎖定設定")) {
            lock();
            return;
        }
        if (!label.startsWith("交易作廢") || column.length() == 0) {
            DataHelper.runCommand(w.window, "", label);
            return;
        }
        Vector keys = MainSelectionListener.checkedKeys(w);
        if (keys.size() == 0 || !ConfirmDialog.confirm(w.window, "是否確定" + label + " " + keys.size() + " 筆?")) return;
        String time = label.endsWith("還原") ? "" : DateUtil.getDateTime();
        for (Object key : keys) {
            Vector params = new Vector((Vector) key);
            params.add(0, time);
            TableData.execute(w.conn, "update " + w.tableName + " set " + column + "=?" + TableData.keyWhere(w.mainHeaders), params);
        }
        MainSelectionListener.reload(w);
    }

    // 班日報交易/槍號鎖定設定: 班別 (預設為選取的一筆) 與狀態 (主表 狀態 欄的選項 0=未鎖,1=鎖定) 寫入主表, 明細記一筆
    private void lock() {
        new DateTimeDialog(w.window, w.window.getBounds().x + 100, w.window.getBounds().y + 100, "shift", w.selectedKey.size() > 0 ? (String) w.selectedKey.get(0) : "");
        String shift = DialogResult.getPickedValue();
        if (shift.length() == 0 || shift.equals("null")) return;
        String[] options = ((String[]) w.mainHeaders.get(1))[7].split(",");
        new app.invoice.ChoiceDialog(w.window, label + " " + shift, options);
        if (AppContext.queryState.choice == 0) return;
        String status = options[AppContext.queryState.choice - 1].substring(0, 1);
        TableData.execute(w.conn, "insert into " + w.tableName + " values (?, ?) on conflict (shift) do update set status=excluded.status", new Vector(Arrays.asList(shift, status)));
        TableData.execute(w.conn, "insert into " + w.detailTableName + " select ?, coalesce(max(seq), 0) + 1, ?, ?, ?, ? from " + w.detailTableName + " where shift=?",
                new Vector(Arrays.asList(shift, status, DateUtil.getDateTime(), AppContext.stationConfig.dateTo, label, shift)));
        w.selectedKey = new Vector(Arrays.asList(shift));
        MainSelectionListener.reload(w);
    }
}
