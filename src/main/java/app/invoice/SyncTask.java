/*
 * The constructor reloads system settings only when a database connection exists, but sets both
 * request flags either way; run does nothing.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 重新整理: 重讀 s_system 設定, 並要求背景執行緒立即同步發票字軌與重建發票號碼資訊
public class SyncTask implements Runnable {

    public SyncTask(Shell parent) {
        if (AppContext.getConnection() != null) AppContext.systemSettings.loadSystemSettings();
        AppContext.systemSettings.syncInvoiceRange = true;
        AppContext.systemSettings.refreshInvoiceInfo = true;
    }

    @Override
    public void run() {
    }
}
