/*
 * Reads the latest nine-character shift from shift_mark and labels it uploaded when status is 1
 * and pending otherwise. It then asks the user to confirm starting work and stores the answer in
 * stationConfig.reportReady; all of this happens in the constructor.
 */
package app.invoice;

import app.dialog.ConfirmDialog;

import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.widgets.Shell;

// 開機檢查: 顯示油站與 3S 最近班別的狀態, 確認後才開始作業 (stationConfig.reportReady)
public class CloseCheckTask implements Runnable {

    public CloseCheckTask(Shell parent) {
        // Keeps the "none" label when the query finds no row or fails.
        String lastShift = "無";
        try (Statement statement = AppContext.getPosConnection().createStatement()) {
            // The length filter keeps only fixed-width nine-character codes, so descending text
            // order yields the latest one.
            ResultSet resultset = statement.executeQuery("select shift, status from shift_mark where length(shift)=9 order by shift desc limit 1");
            if (resultset.next()) lastShift = resultset.getString(1) + (resultset.getInt(2) == 1 ? " 已上傳" : " 待上傳");
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        AppContext.stationConfig.reportReady = ConfirmDialog.confirm(parent, "開機檢查\n油站 " + AppContext.stationConfig.stationId
                + " 輔助主機 " + AppContext.stationConfig.serverIp + "\n最近班別 " + lastShift + "\n\n是否開始作業 ?");
    }

    @Override
    public void run() {
    }
}
