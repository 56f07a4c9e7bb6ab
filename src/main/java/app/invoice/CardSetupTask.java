/*
 * Opens the inherited single-table editor for stored_card over the connection the caller supplies.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 儲值卡編號編輯 (自助加油系統資料庫 stored_card): 單一資料表編輯視窗
public class CardSetupTask extends ReportTask2 {
    public CardSetupTask(Shell parent, String title, Connection conn) {
        super(parent, title, conn, "stored_card", "");
    }
}
