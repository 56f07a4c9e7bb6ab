/*
 * Opens the ReportTask2 table-editing window, passing every constructor argument to the superclass
 * unchanged.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 歸零校正設定作業: d_prd_collect 的資料表編輯視窗 (ReportTask2)
public class ResetCorrectionTask extends ReportTask2 {
    public ResetCorrectionTask(Shell parent, String title, Connection conn, String tableName, String mask) { super(parent, title, conn, tableName, mask); }
}
