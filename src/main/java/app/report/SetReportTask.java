/*
 * Passes its arguments to ReportTask in that class's order, moving the three permission flags
 * after the size ratios and adding the fixed values 0.4 and false.
 */
package app.report;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 參數資料表視窗 (d_other_set): 表格視窗 ReportTask, 引數次序不同
public class SetReportTask extends app.ui.ReportTask {
    public SetReportTask(Shell parent, String title, Connection conn, String tableName, boolean allowAdd, boolean allowEdit, boolean allowDelete,
            double widthRatio, double heightRatio) {
        super(parent, title, conn, tableName, widthRatio, heightRatio, 0.4, allowAdd, allowEdit, allowDelete, false);
    }
}
