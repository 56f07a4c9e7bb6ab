/*
 * Checks the main panel's background-updated parts against real databases and a printer process.
 * The parts are the invoice printer's status line, the sales and invoice-roll panels, and the
 * connection dashboard. Each test writes rows into inv_data (port 5432) or pos_data (port 16888)
 * through sql, runs the program with AppRun.run, and polls the label text of the relevant panel
 * until it matches. The finally blocks put the sample rows, printer settings, station lists and
 * password back, because every test shares the same databases and the static AppContext state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.CommonUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

// 背景連線: 發票機狀態, 即時發票與銷售面板, 資料庫連線監視
class ConnectorsTest {
    static { AppRun.sleep(0); }                                                            // AppRun's program directory before AppContext reads it

    /**
     * Opens one connection for all the statements and runs them in order. With JDBC's default
     * auto-commit, each statement commits on its own.
     */
    static void sql(int port, String db, String user, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/" + db, user, "<db-password>");
             Statement s = c.createStatement()) {
            for (String statement : statements) s.execute(statement);
        }
    }

    static void printer(String port, String model) throws Exception {
        // Deleting before inserting lets this run whether or not rows 301 and 302 already exist.
        // Row 301 holds the port or address and row 302 the model.
        sql(5432, "inv_data", "postgres", "delete from s_system where id in (301, 302)",
                "insert into s_system values (301, '站務開立電子發票連接埠', '" + port + "'), (302, '站務開立電子發票機型', '" + model + "')");
    }

    static MainPanel panel() {
        return AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
    }

    static String device(MainPanel panel) {
        // Reads the status panel's labels on the UI thread. The expected strings show each label
        // followed by a bar.
        return AppRun.ui(() -> AppRun.labels(panel.statusPanel));
    }

    // 每分鐘更新的面板與較慢的連線要等久一點
    static void waitLong(String what, Supplier<Boolean> condition) {
        // Allows up to 80 passes one second apart. On failure, the message lists every label of
        // the main window.
        for (int i = 0; i < 80 && !AppRun.ui(condition); i++) AppRun.sleep(1000);
        assertTrue(AppRun.ui(condition), what + ": " + AppRun.ui(() -> AppRun.labels(MainFrame.shell)));
    }

    @Test
    void printerStandInUpShowsConnectedAndModelDownShowsDisconnected() throws Throwable {
        printer("127.0.0.103", "TP805");                                                  // an address of its own: 127.0.0.1:9100 may be taken on this machine
        Process stub = new ProcessBuilder("python3", "stubs/printer/printer.py", "127.0.0.103").start();
        try {
            AppRun.run(() -> {
                AppRun.login();
                MainPanel panel = panel();
                waitLong("連線 and the model", () -> device(panel).equals("設備 TP805 |127.0.0.103|連線|"));
                stub.destroy();
                waitLong("斷線", () -> device(panel).equals("設備 TP805 |127.0.0.103|斷線|"));
                AppRun.exit();
            });
        } finally {
            // Destroyed again in finally so the process cannot outlive a failing test. The printer
            // settings then return to the defaults used by other tests.
            stub.destroy();
            printer("127.0.0.1", "W810C");
        }
    }

    @Test
    void serialPortThatIsNotThereShowsNoSuchPort() throws Throwable {
        // A serial port name that does not exist on the machine, so the status should read 無此埠.
        printer("COM9", "W810C");
        try {
            AppRun.run(() -> {
                AppRun.login();
                MainPanel panel = panel();
                waitLong("無此埠", () -> device(panel).equals("設備 W810C |COM9|無此埠|"));
                AppRun.exit();
            });
        } finally {
            printer("127.0.0.1", "W810C");
        }
    }

    @Test
    void invoiceAndSalesPanelsFollowTheDatabase() throws Throwable {
        String month = CommonUtil.formatMonth("");
        // Converts the year to three digits after subtracting 1911 and keeps the month digits. A
        // year Y and month M give five characters, (Y - 1911) padded to three plus M, which fits
        // inv_date's varchar(5).
        String invDate = CommonUtil.padNumber(Integer.parseInt(month.substring(0, 4)) - 1911, 3) + month.substring(4);
        // Only the ZZ-prefixed rolls are removed and added, so the sample rolls stay in place. The
        // roll runs from ZZ00000000 to ZZ00000049, which the panel should show as 50 numbers.
        sql(5432, "inv_data", "postgres", "create table if not exists inv_range_e_detl (inv_date varchar(5) not null, island varchar(2) not null,"
                + " panel varchar(2) not null, status integer not null default 0, inv_start varchar(10) not null, inv_end varchar(10) not null,"
                + " primary key (inv_date, island, panel, inv_start))",
                "delete from inv_range_e_detl where inv_start like 'ZZ%'",
                "insert into inv_range_e_detl values ('" + invDate + "', '01', '00', 1, 'ZZ00000000', 'ZZ00000049')");
        sql(16888, "pos_data", "sa", "update gun_status set amount = 1520.50, qty = 52, status = '等待' where island = '01' and gun_no = '01'");
        try {
            AppRun.run(() -> {
                AppRun.login();
                MainPanel panel = panel();
                Supplier<String> sales = () -> AppRun.labels(panel.salesPanel);
                Supplier<String> invoices = () -> AppRun.labels(panel.invoicePanel);
                AppRun.waitFor("the pumps of gun_status", () -> sales.get().contains("|01|01|1520.50|52|等待|連線|"));
                AppRun.waitFor("the island's invoice roll", () -> invoices.get().contains("|01泵島|00|ZZ00000000||ZZ00000049|50|"));
                sql(16888, "pos_data", "sa", "update gun_status set amount = 1999, qty = 66, status = '加油' where island = '01' and gun_no = '01'");
                sql(5432, "inv_data", "postgres", "update inv_range_e_detl set inv_end = 'ZZ00000099' where inv_start = 'ZZ00000000'");
                AppRun.waitFor("the changed pump", () -> sales.get().contains("|01|01|1999.00|66|加油|連線|"));
                // The widened roll ZZ00000000 to ZZ00000099 holds 100 numbers.
                waitLong("the changed roll at the next minute", () -> invoices.get().contains("|01泵島|00|ZZ00000000||ZZ00000099|100|"));
                sql(16888, "pos_data", "sa", "delete from gun_status where gun_no = '02'");     // a pump gone: its line and the old 合計 too
                // After pump 02 is deleted, only 01/01 and 02/03 are left. The 合計 line sums their
                // amounts and quantities: 1999 + 0 = 1999.0 and 66 + 0 = 66. The trailing bars
                // match the empty label slots of rows no longer in use.
                AppRun.waitFor("two pumps and their 合計", () -> sales.get().matches("[^|]*\\|01\\|01\\|1999.00\\|66\\|加油\\|連線\\|02\\|03\\|0.00\\|0\\|\\|離線\\|合計\\|\\|1999.0\\|66\\|\\|\\|+"));
                sql(16888, "pos_data", "sa", "delete from gun_status");
                AppRun.waitFor("no pump", () -> sales.get().matches("[^|]*\\|+"));
                // Removing the last device row on the UI thread should leave that row's invoice
                // field blank and its button hidden once the minute's refresh runs.
                int rows = AppRun.ui(() -> AppContext.deviceStatus.getItemList().size());  // a row fewer, as after a change of s_system's 配號
                AppRun.ui(() -> AppContext.deviceStatus.getItemList().remove(rows - 1));
                waitLong("the row gone at the next minute", () -> panel.invoiceFields[rows - 1][0].getText().isEmpty() && !panel.invoiceButtons[rows - 1].getVisible());
                AppRun.exit();
            });
        } finally {
            sql(5432, "inv_data", "postgres", "delete from inv_range_e_detl where inv_start like 'ZZ%'");
            // Puts back the three sample pumps. The insert lists no columns, so the values follow
            // the table's column order.
            sql(16888, "pos_data", "sa", "delete from gun_status", "insert into gun_status values ('01', '01', 1520.50, 52, '等待', '連線'), ('01', '02', 860, 29, '加油', '連線'), ('02', '03', 0, 0, '', '離線')");
        }
    }

    @Test
    void dashboardKeepsAllConnectionsOpen() throws Throwable {
        try {
            AppRun.run(() -> {
                AppRun.login();
                // Nulling both connections makes the dashboard open them itself on its next pass.
                AppContext.igasConnection = AppContext.elinConnection = null;                       // closed by the run before
                AppContext.stationConfig.rfidStations = "GGA01";                                        // rfid_stations alone: the self-service database
                MainPanel panel = panel();
                waitLong("自助加油 is rfid_data", () -> AppRun.labels(panel.panels[0]).equals("3S伺服器|連線|輔助主機|連線|自助加油|連線|會員卡|斷線|Elin|斷線|"));
                // Once both station lists name this station, the member-card and Elin connections
                // are expected to open as well.
                AppContext.stationConfig.elinStations = AppContext.stationConfig.igasStations = "GGA01";  // as elin_stations ... in the settings file
                waitLong("the five connections", () -> AppRun.labels(panel.panels[0]).equals("3S伺服器|連線|輔助主機|連線|自助加油|連線|會員卡|連線|Elin|連線|"));
                assertEquals(0, (int) AppRun.ui(() -> panel.retryCount), "no 無法連線 count while the databases are up");
                AppRun.exit();
            });
        } finally {
            // The station lists live in the shared static config, so they are cleared even when an
            // assertion fails.
            AppContext.stationConfig.elinStations = AppContext.stationConfig.igasStations = AppContext.stationConfig.rfidStations = "";
        }
    }

    @Test
    void dashboardSaysCannotConnectWhenTheAssistDatabaseIsDown() throws Throwable {
        String password = AppContext.password;
        // Saved first so finally can restore it for every later test.
        AppContext.password = "wrong";                                                    // inv_data refuses: as if it were down
        try {
            int status = AppRun.run(() -> {
                // No login here. The test only waits for the main window to hold its panel.
                AppRun.waitFor("the main window", () -> MainFrame.shell != null && !MainFrame.shell.isDisposed() && MainFrame.shell.getChildren().length > 0);
                MainPanel panel = panel();
                // retryCount is read from the test thread rather than through AppRun.ui, and is
                // polled for at most 60 seconds until it reaches 30.
                for (int i = 0; i < 60 && panel.retryCount < 30; i++) AppRun.sleep(1000);    // the message box holds the UI thread
                assertTrue(panel.retryCount >= 30 && AppContext.getConnection() == null, "30 passes without inv_data: the 無法連線 message");
                AppRun.sleep(2000);
                // Return at the screen's middle dismisses the box. The program's exit status then
                // comes back from AppRun.run.
                new ProcessBuilder("xdotool", "mousemove", "640", "500", "key", "Return").start().waitFor();   // the box sits in the middle
            });
            assertEquals(0, status, "the window closes after the message, which ends the program");
        } finally {
            AppContext.password = password;
        }
    }
}
