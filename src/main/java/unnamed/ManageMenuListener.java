/*
 * Shows a management options dialog and, depending on the choice, opens one editor or report
 * window on its own thread, passing the POS database connection and a table name. Choice numbers
 * start at 1 and map to the options array starting at 0. Before any real choice, a background sync
 * task is started, and the handler stops if the config note is empty. The panel's menuBusy flag is
 * set while the selection is handled.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.BackgroundSyncTask;
import app.invoice.ChoiceDialog;
import app.invoice.OilChangeEditor;
import app.invoice.OilSourceEditor;
import app.invoice.PriceAdjuster;
import app.invoice.ReportTask2;
import app.ui.ReportTask;

import java.sql.Connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 系統管理選單的監聽器

final class ManageMenuListener extends SelectionAdapter {
    private MainPanel mainPanel;                                                    // MainPanel 對象

    // 構造系統管理選單的監聽器對象
    ManageMenuListener(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    // 某選單被選中後, 將啟動新執行緒執行內容
    public final void widgetSelected(SelectionEvent e) {
        Connection con;
        mainPanel.menuBusy = true; // 選單處理中
        final String options[] = { "系統管理參數設定★", "油槽名稱設定作業★", "油庫名稱設定作業★", "油槽進油登錄作業★", "泵島槍號設定作業★", "各班交班時間設定★",
                "常用代碼設定作業★", "主油調價設定作業★", "商品編號設定作業★", "商品條碼設定作業★", "VIP卡點數兌換設定★", "VIP卡(付款類)折扣積點設定★",
                "VIP卡(商品類)折扣積點設定★", "泵島售價設定作業★" }; // 選單內容
        // The shared choice is reset to 0 before the dialog thread starts, and 0 matches no
        // branch. A value left from an earlier menu therefore cannot be read as a selection unless
        // the dialog stores a new one.
        AppContext.dialogResult.setChoice(0);
        new Thread(new ChoiceDialog(MainFrame.shell, "3S管理選項", options)).start();
        // 管理選項
        int choice = AppContext.dialogResult.getChoice();
        // Only a positive choice starts the sync task and checks the note. An empty note returns
        // before any window opens.
        if (choice > 0) {
            new Thread(new BackgroundSyncTask(MainFrame.shell, true)).start();
            if (AppContext.config.getNote().length() == 0) return; // 取得權限
        }
        if (choice == 1) {
            con = AppContext.getPosConnection();
            // options[choice - 1] gives the title of the chosen entry; for example, choice 1 uses
            // options[0], the system parameter setting. Most choices use ReportTask2 with a table
            // name and an option string such as @3@.
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "set_system", "@3@")).start();
        } else if (choice == 2) {
            con = AppContext.getPosConnection();
            // Choices 2 and 9 use ReportTask, each with its own three doubles and four flags,
            // instead of an option string.
            new Thread(new ReportTask(MainFrame.shell, options[choice - 1], con, "tank_data", 0.9, 0.85, 0.5, false, false, false, false)).start();
        } else if (choice == 3) {
            con = AppContext.getPosConnection();
            new Thread(new OilSourceEditor(MainFrame.shell, options[choice - 1], con, "oil_source", "")).start();
        } else if (choice == 4) {
            con = AppContext.getPosConnection();
            // The oil change editor gets the int array {0, 7, 17} along with its table name.
            new Thread(new OilChangeEditor(MainFrame.shell, options[choice - 1], con, "oil_change", new int[] { 0, 7, 17 }, "")).start();
        } else if (choice == 5) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "set_island", "")).start();
        } else if (choice == 6) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "shift", "")).start();
        } else if (choice == 7) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "cd_data", "@1@2@")).start();
        } else if (choice == 8) {
            con = AppContext.getPosConnection();
            new Thread(new PriceAdjuster(MainFrame.shell, options[choice - 1], con, "adj_price", "@0@1@2@3@4@5@")).start();
        } else if (choice == 9) {
            // Only the product choice checks the connection for null and returns before opening
            // its window. The other branches pass on whatever getPosConnection returns.
            if ((con = AppContext.getPosConnection()) == null) return;

            new Thread(new ReportTask(MainFrame.shell, options[choice - 1], con, "product", 1.0, 0.9, 0.35, true, true, true, false)).start();
        } else if (choice == 10) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "barcode_product", "")).start();
        } else if (choice == 11) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "vip_set_disc", "")).start();
        } else if (choice == 12) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "vip_paym_pnt_disc", "")).start();
        } else if (choice == 13) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "vip_prod_pnt_disc", "")).start();
        } else if (choice == 14) {
            con = AppContext.getPosConnection();
            new Thread(new ReportTask2(MainFrame.shell, options[choice - 1], con, "set_islanddisc", "")).start();
        }
        mainPanel.menuBusy = false; // 選單處理結束
    }
}
