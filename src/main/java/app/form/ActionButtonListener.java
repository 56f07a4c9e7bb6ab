package app.form;

import app.dialog.ConfirmDialog;
import app.invoice.DateUtil;
import dialog.ChoiceDialog;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 作業按鈕: 交易作廢 (作廢時間設為現在) 與 交易作廢還原 (清除作廢時間), 對象為勾選的各筆或選取的一筆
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
        if (!label.startsWith("交易作廢") || column.length() == 0) {
            ChoiceDialog.show(w.window, label + " 本站未提供", true);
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
}
