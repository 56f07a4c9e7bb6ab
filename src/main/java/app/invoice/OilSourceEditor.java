/*
 * Opens a ReportTask2 table editor, passing title, connection, table name and mask through
 * unchanged.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 油庫名稱設定 (oil_source): 單一資料表編輯視窗
public class OilSourceEditor extends ReportTask2 {
    public OilSourceEditor(Shell parent, String title, Connection conn, String tableName, String mask) {
        super(parent, title, conn, tableName, mask);
    }
}
