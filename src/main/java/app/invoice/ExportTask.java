/*
 * Browses table stored_tran through ReportTask2, on the connection from AppContext.openConnection.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 儲值卡交易明細瀏覽 (自助加油系統資料庫 stored_tran)
public class ExportTask extends ReportTask2 {
    public ExportTask(Shell parent, String title) {
        super(parent, title, AppContext.openConnection(), "stored_tran", "", "", false);
    }
}
