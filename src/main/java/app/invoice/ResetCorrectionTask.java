package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 歸零校正設定作業: d_prd_collect 的表格視窗
public class ResetCorrectionTask extends app.ui.ReportTask {
    public ResetCorrectionTask(Shell parent, String title, Connection conn, String tableName, String mask) {
        super(parent, title, conn, tableName, 0.6, 0.6, 0.5, true, true, true, false);
    }
}
