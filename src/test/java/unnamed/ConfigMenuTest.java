/*
 * Drives the self-service management menu that the main panel's nonGunButton opens. For each
 * choice, the first test checks either that the window lists as many rows as its table in the
 * rfid_data database, or, for choices 10 and 11, that every s_machine flag was set. The second
 * test adds and deletes a stored_s row through the window's dialogs. It then closes the
 * self-service connection and clears the station list, and checks that no window or menu opens.
 * Both tests run the program inside AppRun.run and call startSelfService first, so the connection
 * is open before any choice is made.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

// 自助加油機: each choice opens its self-service table (rfid_data) with its rows or sets the pumps' flag; an edit is saved;
// with the self-service database down the program says so and opens nothing.
class ConfigMenuTest {
    static final String MENU = "[晨光資訊]自助加油機管理選項";
    /**
     * Indexed by choice minus one, so choice i reads TABLES[i - 1]. The two empty entries are
     * choices 10 and 11, which set a flag instead of opening a table.
     */
    static final String[] TABLES = { "s_system", "s_machine", "rfid", "price_reduction", "price_reduction_qty", "cpcvip_reduction", "stored_card",
            "stored_s", "stored_ss", "", "", "stored_tran", "tran" };
    /**
     * Parallel to TABLES: the window title that each choice is expected to open.
     */
    static final String[] TITLES = { "自助系統參數設定", "自助機台參數", "自助管理卡片設定", "自助降價依[金額區間]", "自助降價依[數量區間]",
            "自助VIP點數", "儲值卡編號編輯", "儲值卡加值設定(1)", "儲值卡加值設定(2)", "", "", "儲值卡交易明細", "自助加油交易明細" };

    static Connection rfid() throws Exception {
        // Opens a new connection on each call, on port 25432. Every caller closes it with
        // try-with-resources.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:25432/rfid_data", "postgres", "<db-password>");
    }

    static String query(String sql) throws Exception {
        try (Connection c = rfid(); ResultSet r = c.createStatement().executeQuery(sql)) {
            // Gives the first column of the first row, or null when there is no row. Callers use
            // count(*) and min/max, which always return one row.
            return r.next() ? r.getString(1) : null;
        }
    }

    static void choose(int choice) {
        // The main panel is the shell's first child, read on the UI thread. Clicking nonGunButton
        // opens the menu that choose then picks from.
        MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
        AppRun.click(panel.nonGunButton);
        ManageMenuTest.choose(null, MENU, choice);
    }

    // Answers the native message box (提示訊息: centred, where the program's own dialogs open at 0,0): 是 (Yes, the right button) or its default button.
    static void answerMessage(boolean yes) throws Exception {
        // For yes, the pointer goes to three quarters of the box's width and 18 pixels above its
        // bottom edge. For no, it moves out of the way and Return presses the default button.
        String answer = yes ? "xdotool mousemove $((X+WIDTH*3/4)) $((Y+HEIGHT-18)) click 1" : "xdotool mousemove 40 40 key Return";
        // Up to 100 passes 0.2 s apart look for a visible window narrower than 600 with X above 0.
        // The script exits 0 only after answering one, so with no box the assertion fails after
        // about 20 s plus xdotool's own time.
        assertEquals(0, new ProcessBuilder("bash", "-c", "for i in $(seq 100); do for w in $(xdotool search --onlyvisible --class .); do"
                + " eval $(xdotool getwindowgeometry --shell $w); if [ $WIDTH -lt 600 ] && [ $X -gt 0 ]; then sleep 0.3; " + answer + "; exit 0; fi; done; sleep 0.2; done; exit 1")
                .start().waitFor(), "a message box");
    }

    static void startSelfService() {
        AppRun.dialog("是否開始作業");                                              // the settings file is read by now
        AppContext.stationConfig.rfidStations = "GGA01";                              // as rfid_stations=GGA01 in it
        AppRun.login();
        // Polls every 200 ms, at most 300 times.
        for (int i = 0; i < 300 && AppContext.openConnection() == null; i++) AppRun.sleep(200);   // RfidConnector: up to 30 s
        // openConnection is asked once more after the loop, so a connection made on the last pass
        // still counts.
        assertTrue(AppContext.openConnection() != null, "the self-service database");
    }

    @Test
    void everyChoiceShowsItsRowsOrSetsTheFlag() throws Throwable {
        // Clears the flag on every pump, so the later check sees values that this run's menu wrote
        // and not a previous run's.
        try (Connection c = rfid()) { c.createStatement().executeUpdate("update s_machine set flag=''"); }
        AppRun.run(() -> {
            startSelfService();
            // Choice 0 is the menu's cancel. After half a second, no window may be open.
            choose(0);
            AppRun.sleep(500);
            assertTrue(ManageMenuTest.noWindow(), "cancel opens nothing");
            for (int i = 1; i <= TABLES.length; i++) {
                choose(i);
                // Each of these choices raises two message boxes, answered yes and then with their
                // default. min(flag) and max(flag) can only both equal the letter when every
                // non-null flag holds it, for example "UU" for choice 10.
                if (i == 10 || i == 11) {
                    answerMessage(true);
                    answerMessage(false);
                    String flag = i == 10 ? "U" : "E";
                    assertEquals(flag + flag, query("select min(flag) || max(flag) from s_machine"), "every pump is flagged");
                    continue;
                }
                Shell window = AppRun.dialog(TITLES[i - 1]);
                // Counted before waiting, so the window has to show exactly the table's current
                // row count. Requiring rows > 0 keeps an empty table from passing trivially.
                int rows = Integer.parseInt(query("select count(*) from " + TABLES[i - 1]));
                AppRun.waitFor(TABLES[i - 1] + " rows", () -> ManageMenuTest.table(window).getItemCount() == rows && rows > 0);
                AppRun.click(window, "離開");
                // Waiting until no window is open stops the next choice's dialog lookup from
                // finding this window.
                AppRun.waitFor("the window closing", () -> ManageMenuTest.noWindow());
            }
            AppRun.exit();
        });
    }

    @Test
    void editIsSavedAndDatabaseDownOpensNothing() throws Throwable {
        AppRun.run(() -> {
            startSelfService();
            choose(8);
            // Choice 8 opens the window for stored_s.
            Shell window = AppRun.dialog(TITLES[7]);
            AppRun.click(window, "新增");
            Shell add = AppRun.dialog("新增");
            AppRun.type(add, 0, "5000");
            AppRun.type(add, 1, "250");
            AppRun.click(add, "確定");
            AppRun.waitFor("the added row", () -> add.isDisposed());
            // The two typed values become amount 5000 and bonus 250 in stored_s.
            assertEquals("250", query("select bonus from stored_s where amount=5000"));
            // Selects the third row. The wait for two items and the zero count of amount 5000 then
            // show that the row deleted was the one just added.
            AppRun.ui(() -> { ManageMenuTest.table(window).setSelection(2); return null; });
            AppRun.click(window, "刪除");
            AppRun.click(AppRun.dialog("是否確認要刪除"), "是");
            AppRun.waitFor("the deletion", () -> ManageMenuTest.table(window).getItemCount() == 2);
            assertEquals("0", query("select count(*) from stored_s where amount=5000"));
            AppRun.click(window, "離開");
            // With the self-service connection closed, the next choice hits a database that is
            // down. Its message is answered with the default button.
            AppContext.closeConnection(AppContext.rfidConnection);
            choose(1);
            answerMessage(false);
            AppRun.sleep(500);
            assertTrue(ManageMenuTest.noWindow(), "自助加油系統資料庫無法連接: nothing opens");
            // With no station listed, this station is no longer self-service, so the button opens
            // no menu at all.
            AppContext.stationConfig.rfidStations = "";
            MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
            AppRun.click(panel.nonGunButton);
            AppRun.sleep(500);
            assertTrue(ManageMenuTest.noWindow(), "not a self-service station: no menu");
            AppRun.exit();
        });
    }
}
