/*
 * A ReportTask2 editor for one table; every constructor argument is forwarded as given.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 自助加油系統參數資料表編輯視窗
public class ParamUpdateTask extends ReportTask2 {
    public ParamUpdateTask(Shell parent, String title, Connection conn, String tableName, String mask) {
        super(parent, title, conn, tableName, mask);
    }
}
