package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 選擇處理月份: MonthReportTask 選到的月份改為 "yyyyMM" 留在 AppContext.session.month (取消為 "")
public class MessageWorker extends MonthReportTask {
    public MessageWorker(Shell parent, String title) {
        super(parent);
        // Runs only after the month dialog has closed, because the superclass constructor blocks.
        // "yyyy-MM" becomes "yyyyMM".
        AppContext.session.month = AppContext.session.month.replace("-", "");
    }
}
