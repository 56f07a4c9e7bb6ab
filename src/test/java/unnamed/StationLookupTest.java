/*
 * Drives the running program through its main-window buttons 中油站代號, 重新整理 and 更新程式, then checks
 * what each one leaves behind. The evidence is the settings saved in assistWeb.properties, rows in
 * the inv_data and pos_data databases, the state of the program's POS connection, and the files
 * under Update. Each test runs its steps inside AppRun.run and asserts on the status it returns: 1
 * after a plain exit, 3 after the update's restart. The helpers are shared: setting rereads the
 * properties file on every call so that waits can poll it, and pick is also used by
 * TransactionEditTest to choose a row in a lookup table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

// 中油站代號, 重新整理, 更新程式 (stand-in: stubs/update-server)
class StationLookupTest {
    /**
     * Fixed once, when the class loads, so every later setting call reads the file from that one
     * directory.
     */
    static final File DIR = dir();

    static File dir() {
        AppRun.sleep(0); // the driver sets the program directory first
        return new File(System.getProperty("user.dir"));
    }

    static String setting(String key) throws Exception {
        Properties props = new Properties();
        // The file is reopened and read as UTF-8 on each call, so values the program writes
        // between calls are seen. A missing key comes back as "", which the tests rely on when
        // they join two settings with a space.
        try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(new File(DIR, "assistWeb.properties")), "UTF-8")) { props.load(in); }
        return props.getProperty(key, "");
    }

    // Clicks the row of the lookup table whose first cell is code.
    static void pick(Shell lookup, String code) {
        // Waits until the table has more than one row, so the search below does not run against a
        // table that is still empty or nearly so.
        AppRun.waitFor("the station rows", () -> ((Table) AppRun.find(lookup, c -> c instanceof Table)).getItemCount() > 1);
        AppRun.ui(() -> {
            Table table = (Table) AppRun.find(lookup, c -> c instanceof Table);
            for (int i = 0; i < table.getItemCount(); i++)
                if (table.getItem(i).getText(0).equals(code)) {
                    // The mouse-down lands 2 pixels inside the first cell of the matching row, so
                    // the table's own hit test resolves to that row. Only the first match is
                    // clicked; if no row matches, nothing is clicked.
                    Rectangle r = table.getItem(i).getBounds(0);
                    Event e = new Event();
                    e.x = r.x + 2;
                    e.y = r.y + 2;
                    table.notifyListeners(SWT.MouseDown, e);
                    break;
                }
            return null;
        });
    }

    @Test
    void lookupPickSavesHostIp() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.login();
            AppContext.stationConfig.setElinStation(true);
            AppContext.stationConfig.setCpcCount("5");                          // cleared in the file when the station changes
            AppRun.clickMain("中油站代號");
            pick(AppRun.dialog("elin_cpc_station"), "GGA02");
            // Polls the properties file until host_int holds the expected host, then checks the
            // other settings that were written with it.
            AppRun.waitFor("the saved host", () -> { try { return setting("host_int").equals("10.1.2.102"); } catch (Exception e) { return false; } });
            // "GGA02 " means cpc_station was saved as GGA02 and cpc_count, set to 5 above, is now
            // empty.
            assertEquals("GGA02 ", setting("cpc_station") + " " + setting("cpc_count"));
            AppContext.stationConfig.setElinStation(false);
            // With only the ns flag set, the same button opens the ns_cpc_station dialog, and the
            // choice is recorded under gas_station.
            AppContext.stationConfig.setNsStation(true);
            AppContext.stationConfig.setCpcCount("5");
            AppRun.clickMain("中油站代號");
            pick(AppRun.dialog("ns_cpc_station"), "HHA02");
            AppRun.waitFor("the saved ns host", () -> { try { return setting("host_int").equals("10.2.1.222"); } catch (Exception e) { return false; } });
            assertEquals("南區加油站 ", setting("gas_station") + " " + setting("cpc_count"));
            AppContext.stationConfig.setNsStation(false);
            AppRun.exit();
        });
        assertEquals(1, status);
    }

    @Test
    void refreshSyncsInvoiceRanges() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.login();
            try (java.sql.Connection pos = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
                // Waits three seconds after login before removing the row.
                AppRun.sleep(3000);
                String where = " from inv_range where inv_start='AB12345600' and code='3'";
                // Deletes the one inv_range row with inv_start AB12345600 and code 3, then polls
                // until the refresh has written it back.
                pos.createStatement().executeUpdate("delete" + where);
                AppRun.clickMain("重新整理");
                AppRun.waitFor("s_invrange copied to inv_range", () -> { try { return pos.createStatement().executeQuery("select 1" + where).next(); } catch (Exception e) { return false; } });
            }
            AppRun.exit();
        });
        assertEquals(1, status);
    }

    @Test
    void refreshWithARollVoidedAtThePosKeepsThePosConnectionUsable() throws Throwable {
        java.time.LocalDate d = java.time.LocalDate.now();
        // Rounds an odd month up to the even month that ends its two-month period. For example,
        // March gives 3 + 1 = 4, and April gives 4 + 0 = 4.
        int m = d.getMonthValue() + d.getMonthValue() % 2;                  // the roll's two-month period
        // month uses the Gregorian year and invDate uses year minus 1911. For example, April 2024
        // gives "202404" and "11304".
        String month = d.getYear() + String.format("%02d", m), invDate = (d.getYear() - 1911) + String.format("%02d", m);
        ConnectorsTest.sql(5432, "inv_data", "postgres", "delete from s_invrange where inv_start='DB00000000'",
                "insert into s_invrange values ('" + month + "', 'E', 0, 'DB00000000', 'DB00000049')");
        ConnectorsTest.sql(16888, "pos_data", "sa", "delete from inv_range where inv_start='DB00000000'",
                "insert into inv_range values ('" + invDate + "', 'DB00000000', 'DB00000049', '3', 1)");   // voided at the POS: the copy is refused
        try {
            assertEquals(1, AppRun.run(() -> {
                AppRun.login();
                AppRun.sleep(3000);
                java.sql.Connection pos = AppContext.getPosConnection();
                AppRun.clickMain("重新整理");
                AppRun.sleep(3000);
                // The connection must be the same object as before the refresh, still in
                // autocommit mode, and still valid.
                assertTrue(pos == AppContext.getPosConnection() && pos.getAutoCommit() && app.invoice.CommonUtil.isValid(pos), "the 3S connection is left as it was");
                AppRun.exit();
            }));
        } finally {
            // Runs even when the assertions fail, so the seeded DB00000000 rows never leak into
            // later runs.
            ConnectorsTest.sql(5432, "inv_data", "postgres", "delete from s_invrange where inv_start='DB00000000'");
            ConnectorsTest.sql(16888, "pos_data", "sa", "delete from inv_range where inv_start='DB00000000'");
        }
    }

    @Test
    void updateRestoresBackupOnFailureThenFetchesAndRestartsWithCode3() throws Throwable {
        // The update server is started on root. remote is the directory it is expected to serve
        // the executable from, and exe is the local copy the update replaces.
        File root = Files.createTempDirectory("ftp").toFile(), remote = new File(root, "home/ns_user/download/assistWeb"), exe = new File(DIR, "Update/assistWeb.exe");
        exe.getParentFile().mkdirs();
        // The "old" marker lets the test tell whether the backup was restored.
        Files.writeString(exe.toPath(), "old");
        Process server = new ProcessBuilder("bash", "stubs/update-server/run", root.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            AppRun.sleep(1500);
            // First run: the remote directory is still empty, so the download fails.
            assertEquals(1, AppRun.run(() -> { // the server has no such file
                AppRun.login();
                AppRun.clickMain("更新程式");
                Shell ask = AppRun.dialog("更新執行檔");
                AppRun.click(ask, "是");
                while (!ask.isDisposed()) AppRun.sleep(100); // the message box below has the same title
                String box = "";
                // Polls up to 100 times at 200 ms intervals, about 20 seconds in all. Each poll
                // asks xdotool for a visible 提示訊息 window owned by this process, and a non-empty
                // output means one was found.
                for (int i = 0; i < 100 && box.isEmpty(); i++, AppRun.sleep(200))
                    box = new String(new ProcessBuilder("xdotool", "search", "--onlyvisible", "--pid", "" + ProcessHandle.current().pid(), "--name", "提示訊息").start().getInputStream().readAllBytes()).trim();
                assertFalse(box.isEmpty(), "the failure message is shown");
                assertEquals("old", Files.readString(exe.toPath()), "the backup is restored");
                // Presses Return to dismiss the message box so that exit can proceed.
                new ProcessBuilder("xdotool", "mousemove", "40", "40", "key", "Return").start().waitFor();
                AppRun.exit();
            }));
            // Second run: the remote file now exists, so the fetch succeeds and the program
            // restarts.
            remote.mkdirs();
            Files.writeString(new File(remote, "assistWeb.exe").toPath(), "new");
            assertEquals(3, AppRun.run(() -> {
                AppRun.login();
                AppRun.clickMain("更新程式");
                AppRun.click(AppRun.dialog("更新執行檔"), "是");
                AppRun.click(AppRun.dialog("完成"), "是");
            }), "a restart ends with code 3");
            assertEquals("new", Files.readString(exe.toPath()));
            // After a successful update, the local file holds the fetched content and the
            // assistWebx.exe backup no longer exists.
            assertFalse(new File(DIR, "Update/assistWebx.exe").exists(), "the backup is removed");
            assertEquals("", setting("host_int"));
        } finally {
            // Stops the update server on every path, including failed assertions.
            server.destroy();
        }
    }
}
