/*
 * Shows the tran table through the inherited editor, using a newly opened AppContext connection.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 自助加油交易明細瀏覽 (自助加油系統資料庫 tran)
public class ChainTask extends ReportTask2 {
    public ChainTask(Shell parent, String title) {
        super(parent, title, AppContext.openConnection(), "tran", "", "", false);
    }
}
