/*
 * Tests the 3S管理選項 menu against pos_data on port 16888. A cancel, and a supervisor refused as
 * 權限不足, must leave only the main shell open. Each of the 14 choices must open its window with as
 * many table rows as its pos_data table holds. The 常用代碼設定 window must add, change and delete a
 * cd_data row, and each step is read back by SQL. The helpers pick a list item in a choice dialog,
 * fill in the 主管授權 dialog, and find a shell's Table on the UI thread through AppRun.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

// 3S管理選項: each choice opens its table's window with its rows; edits are saved; a refusal or cancel opens nothing.
class ManageMenuTest {
    /**
     * TABLES[i-1] is the table of menu choice i, and the window titles in the loop below follow
     * the same order, so a new choice needs an entry at the same position in both.
     */
    static final String[] TABLES = { "set_system", "tank_data", "oil_source", "oil_change", "set_island", "shift", "cd_data", "adj_price",
            "product", "barcode_product", "vip_set_disc", "vip_paym_pnt_disc", "vip_prod_pnt_disc", "set_islanddisc" };

    /**
     * Opens a new connection on each call; the caller closes it.
     */
    static Connection pos() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>");
    }

    /**
     * Returns the first column of the first row, or null when there is no row; callers that parse
     * a count need a query that returns a row.
     */
    static String query(String sql) throws Exception {
        try (Connection c = pos(); ResultSet r = c.createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    // Picks a choice of a menu button's choice dialog (0 = 取消).
    static void choose(String button, String title, int choice) {
        // With button null only the dialog is awaited and no main-window button is clicked.
        if (button != null) AppRun.clickMain(button);
        Shell menu = AppRun.dialog(title);
        if (choice == 0) { AppRun.click(menu, "取消"); return; }
        // Choice n selects list index n - 1, so choice 1 is the first item.
        AppRun.ui(() -> { ((List) AppRun.find(menu, c -> c instanceof List)).setSelection(choice - 1); return null; });
        AppRun.click(menu, "確定");
    }

    static void authorise(String id, String password) {
        Shell login = AppRun.dialog("主管授權");
        AppRun.type(login, 0, id);
        AppRun.type(login, 1, password);
        AppRun.click(login, "確定");
    }

    static Table table(Shell shell) {
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table));
    }

    /**
     * True only while the main shell is the one shell of the display.
     */
    static boolean noWindow() {
        return AppRun.ui(() -> MainFrame.display.getShells().length == 1);
    }

    @Test
    void everyChoiceShowsItsRowsAndRefusalOpensNothing() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            choose("3S管理選項", "3S管理選項", 0);
            AppRun.sleep(500);
            assertEquals(true, noWindow(), "cancel opens nothing");
            choose("3S管理選項", "3S管理選項", 1);
            // 002/5678 must be refused; the login dialog stays open with 權限不足 and is then
            // cancelled.
            authorise("002", "5678");
            Shell login = AppRun.dialog("主管授權");
            AppRun.waitFor("the refusal", () -> AppRun.labels(login).contains("權限不足"));
            AppRun.click(login, "取消");
            AppRun.waitFor("the refusal closing", () -> noWindow());
            // A further wait after the shell count drops catches a window that opens late.
            AppRun.sleep(500);
            assertEquals(true, noWindow(), "a refused authorisation opens nothing");
            for (int i = 1; i <= TABLES.length; i++) {
                choose("3S管理選項", "3S管理選項", i);
                authorise("001", "1234");
                String label = TABLES[i - 1];
                Shell window = AppRun.dialog(new String[] { "系統管理參數設定", "油槽名稱設定", "油庫名稱設定", "油槽進油登錄", "泵島槍號設定", "各班交班時間",
                        "常用代碼設定", "主油調價設定", "商品編號設定", "商品條碼設定", "VIP卡點數兌換", "VIP卡(付款類)", "VIP卡(商品類)", "泵島售價設定" }[i - 1]);
                // The expected count is read from the table itself, and rows > 0 stops an empty
                // table from passing by showing zero rows.
                int rows = Integer.parseInt(query("select count(*) from " + label));
                AppRun.waitFor(label + " rows", () -> table(window).getItemCount() == rows && rows > 0);
                AppRun.ui(() -> { window.close(); return null; });
                // Each window must close before the next choice, because noWindow counts every
                // shell.
                AppRun.waitFor("the window closing", () -> noWindow());
            }
            AppRun.exit();
        });
    }

    @Test
    void addChangeAndDeleteAreSaved() throws Throwable {
        // Earlier class-7 rows are removed first, so the add cannot clash and the final null check
        // can hold.
        try (Connection c = pos()) { c.createStatement().executeUpdate("delete from cd_data where class='7'"); }
        AppRun.run(() -> {
            AppRun.login();
            // Choice 7 is cd_data, TABLES[6].
            choose("3S管理選項", "3S管理選項", 7);
            authorise("001", "1234");
            Shell window = AppRun.dialog("常用代碼設定作業");
            Table table = table(window);
            AppRun.click(window, "新增");
            Shell add = AppRun.dialog("新增");
            // Fields 0 to 2 of the add dialog take class, 代碼 and name; the change dialog's field 3
            // takes the note.
            AppRun.type(add, 0, "7");
            AppRun.type(add, 1, "99");
            AppRun.type(add, 2, "測試代碼");
            AppRun.click(add, "確定");
            AppRun.waitFor("the added row", () -> add.isDisposed());
            assertEquals("測試代碼", query("select name from cd_data where class='7' and id='99'"));
            // Selects the row whose second column is 99; if several rows match, the last one stays
            // selected.
            AppRun.ui(() -> { for (int i = 0; i < table.getItemCount(); i++) if (table.getItem(i).getText(1).equals("99")) table.setSelection(i); return null; });
            AppRun.click(window, "修改");
            Shell change = AppRun.dialog("修改");
            assertFalse(AppRun.ui(() -> ((Text) AppRun.find(change, c -> c instanceof Text && ((Text) c).getText().equals("99"))).getEditable()), "mask @1@2@ holds 代碼 fixed");
            AppRun.type(change, 3, "已修改");
            AppRun.click(change, "確定");
            AppRun.waitFor("the change", () -> change.isDisposed());
            assertEquals("已修改", query("select note from cd_data where class='7' and id='99'"));
            AppRun.ui(() -> { for (int i = 0; i < table.getItemCount(); i++) if (table.getItem(i).getText(1).equals("99")) table.setSelection(i); return null; });
            // Rows of other classes are counted before the delete; afterwards the table must show
            // exactly that many, which means the one class-7 row has gone.
            int others = Integer.parseInt(query("select count(*) from cd_data where class<>'7'"));
            AppRun.click(window, "刪除");
            AppRun.click(AppRun.dialog("是否確認要刪除"), "是");
            AppRun.waitFor("the deletion", () -> table.getItemCount() == others);
            assertNull(query("select name from cd_data where class='7'"));
            AppRun.click(window, "離開");
            AppRun.exit();
        });
    }
}
