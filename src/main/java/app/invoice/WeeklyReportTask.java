/*
 * Asks for a report month range through ReportPrepTask, with both start and end defaulting to the
 * first seven characters of the offset-0 date text.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 報表月份範圍 (yyyy/MM): 起迄留在 AppContext.settings.getStartMonth/getEndMonth (取消為 "")
public class WeeklyReportTask extends ReportPrepTask {

    public WeeklyReportTask(Shell parent, String title) {
        super(parent, "請輸入報表月份範圍" + title, new String[] { "起始月份", "截止月份" },
                new String[] { DateUtil.getOffsetDateText(0).substring(0, 7), DateUtil.getOffsetDateText(0).substring(0, 7) });
    }
}
