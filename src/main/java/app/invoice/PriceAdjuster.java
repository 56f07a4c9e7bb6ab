package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 主油調價設定 (adj_price): 單一資料表編輯視窗
public class PriceAdjuster extends ReportTask2 {
    public PriceAdjuster(Shell parent, String title, Connection conn, String tableName, String mask) {
        super(parent, title, conn, tableName, mask);
    }
}
