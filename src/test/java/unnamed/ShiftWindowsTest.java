/*
 * Shared helpers for the shift and tank tests, plus tests of the tank stock window and of
 * ReportHelper's host jobs. rocDate, inv, pos and query set up test data and read results; table,
 * check and listed find rows; answerServerJob and answerUntil play the host side and press Return
 * on native message boxes so progress windows can finish. A host job is handed over through the
 * database: the app queues a d_report row whose code ends in a progress-table name after the last
 * @@, and answerServerJob runs the job's work and writes an end row into that table. Each tank
 * test logs in, opens the window with openTankWindow, waits for its rows and closes with exit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppRun.*;

import app.invoice.AppContext;
import app.invoice.ReportHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

// 班報與油槽視窗: 油槽庫存 (TankShiftWindow), 班報對帳 (ShiftReport2), ReportHelper 的進度作業
class ShiftWindowsTest {
    /**
     * Gives the date days away from today as year minus 1911 zero-padded to three digits, then
     * two-digit month and day, seven characters in all; shift ids are this string plus _ and a
     * number.
     */
    static String rocDate(int days) {
        java.time.LocalDate d = java.time.LocalDate.now().plusDays(days);
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    /**
     * Each call opens a new connection to the local inv_data database; callers close it through
     * try-with-resources.
     */
    static Connection inv() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/inv_data", "postgres", "<db-password>");
    }

    /**
     * Returns column 1 of the first row as a string, or null when the query yields no row,
     * ignoring any further rows; counts therefore come back as text such as "0".
     */
    static String query(Connection c, String sql) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // 主機作業的代答: 取 d_report 的新作業, 先做 work (主機的計算), 再建 d_tmp 表並回 end
    static void answerServerJob(Connection c, String job, String work) throws Exception {
        // Polls up to 50 times, 200 ms apart, about 10 seconds; sleep sits in the update clause so
        // it also runs after continue.
        for (int i = 0; i < 50; i++, sleep(200)) {
            String code = query(c, "select code from d_report where id='" + job + "' order by tran_time desc limit 1");
            if (code == null) continue;
            // The progress table's name is the text after the last @@ in the newest job's code.
            String progressTable = code.substring(code.lastIndexOf("@@") + 2);
            try (Statement s = c.createStatement()) {
                // work runs before the end row is written, so the job's data changes are in place
                // by the time the end row appears.
                s.execute(work);
                // Removing the job rows keeps a later call from answering the same job again.
                s.execute("delete from d_report where id='" + job + "'");
                s.execute("create table " + progressTable + " (seq integer, gvalue text)");
                s.execute("insert into " + progressTable + " values (0, 'end')");
            }
            return;
        }
        throw new AssertionError("no " + job + " job queued");
    }

    // 回答原生訊息視窗 (預設鍵), 直到條件成立
    static void answerUntil(String what, java.util.function.Supplier<Boolean> condition) throws Exception {
        // Up to 8 rounds: the condition is checked first, then after 1.5 seconds xdotool moves the
        // pointer to 40,40 and presses Return, answering a native message box with its default
        // key.
        for (int i = 0; i < 8 && !ui(condition); i++) {
            sleep(1500);
            new ProcessBuilder("xdotool", "mousemove", "40", "40", "key", "Return").start().waitFor();
        }
        // The final waitFor fails the test if the condition still does not hold.
        waitFor(what, condition);
    }

    // 班報作業 → 油槽庫存資料處理
    static Shell openTankWindow() {
        // Does not log in; callers must call login first.
        waitFor("inv_data", () -> AppContext.invConnection != null && AppContext.posConnection != null);
        clickMain("班報作業");
        click(dialog("班報作業"), "油槽庫存資料處理");
        return dialog("油槽庫存資料處理");
    }

    /**
     * Returns the first Table that find meets in the shell, or null if there is none.
     */
    static Table table(Shell shell) {
        return ui(() -> (Table) find(shell, c -> c instanceof Table));
    }

    // 勾選班別的列 (第 1 油槽為 tank1)
    static boolean check(Table table, String shift, String tank1) {
        // Only the first matching row is checked, and the true result lets this serve as a waitFor
        // condition that also confirms the tank1 value.
        for (TableItem item : table.getItems()) if (item.getText(0).equals(shift) && item.getText(1).equals(tank1)) { item.setChecked(true); return true; }
        return false;
    }

    @Test
    void tankStockIsShownRecalculatedAndAdjusted() throws Throwable {
        String shift = rocDate(-1) + "_3";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            // answerServerJob reads d_report, so the table must exist before the window queues a
            // job.
            s.execute("create table if not exists d_report (tran_time varchar(19), id varchar(40), code varchar(80))");
            s.execute("delete from d_tank_st where shift='" + shift + "'");
            s.execute("insert into d_tank_st (shift, tank1, tank2) values ('" + shift + "', 1000, 2000)");
            run(() -> { try {
                login();
                Shell window = openTankWindow();
                Table table = table(window);
                waitFor("the shift's row", () -> check(table, shift, "1000"));
                // 重新計算庫存: 進度視窗顯示至主機作業結束, 再重讀
                click(window, "重新計算庫存");
                // The job's work sets tank1 to 1200 and a mark containing a comma, for the CSV
                // check below.
                answerServerJob(c, "d_tank_st_calc", "update d_tank_st set tank1=1200, mark='校正, 盤點' where shift='" + shift + "'");
                answerUntil("the recalculated stock", () -> check(table, shift, "1200"));
                // 轉檔: 勾選的列寫入 d_tank_st.csv, 含逗號的註記加引號
                java.io.File csv = new java.io.File(AppContext.stationConfig.pdfDir + "d_tank_st.csv");
                // The old file is deleted so the read below can only see what this export writes.
                csv.delete();
                DispatchTest.tool(window, "轉檔");
                InvoiceRecordsTest.answer(true);
                // get(1) is the second line, the checked row; the mark is quoted because it
                // contains a comma.
                assertEquals(shift + ",1200,2000,0,0,0,0,\"校正, 盤點\"", java.nio.file.Files.readAllLines(csv.toPath()).get(1));
                // 快速微調: 不是整數被拒, 整數加到所選班別的油槽
                click(window, "快速微調油槽庫存量");
                Shell adjust = dialog("快速微調油槽庫存量");
                type(adjust, 0, "x");
                click(adjust, "確定");
                waitFor("the refusal", () -> labels(adjust).contains("請輸入整數公升數"));
                type(adjust, 0, "150");
                click(adjust, "確定");
                // 1200 after recalculation plus 150 gives 1350.
                waitFor("the adjusted row", () -> check(table, shift, "1350"));
                assertTrue(query(c, "select mark from d_tank_st where shift='" + shift + "'").startsWith("微調"));
                // 顯示範圍設定: 只列所選班別區間
                click(window, "顯示範圍設定");
                Shell range = dialog("設定查詢條件");
                type(range, 0, shift);
                type(range, 1, shift);
                click(range, "確定");
                waitFor("the chosen range", () -> table.getItemCount() == 1 && table.getItem(0).getText(0).equals(shift));
                ui(() -> { window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
        }
    }

    // 第一列被選取 (如使用者點選), 視窗重讀時 GTK 的游標不在最後一列
    static void selectFirst(Table table) {
        ui(() -> { table.setSelection(0); return null; });
    }

    // 一列第一格在螢幕上的像素
    static ImageData drawn(Table table, int row) {
        return ui(() -> {
            // The cell bounds are in table coordinates and are turned into display coordinates
            // because the GC is on the Display and copies from the screen.
            Rectangle r = table.getItem(row).getBounds(0);
            Point p = table.toDisplay(r.x, r.y);
            Image image = new Image(MainFrame.display, r.width, r.height);
            GC gc = new GC(MainFrame.display);
            gc.copyArea(image, p.x, p.y);
            // The GC and Image are disposed once ImageData, plain data, has been taken from them.
            gc.dispose();
            ImageData data = image.getImageData();
            image.dispose();
            return data;
        });
    }

    // 油槽庫存: 各列畫出自己的班別; 第一列選取時, 新增, 刪除, 顯示範圍設定 重讀後各列仍在
    @Test
    void tankRowsAreDrawnAndKeptAfterEachReload() throws Throwable {
        String shift = rocDate(-1) + "_4";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            s.execute("delete from d_tank_st where shift='" + shift + "'");
            run(() -> { try {
                login();
                Shell window = openTankWindow();
                Table table = table(window);
                waitFor("the rows", () -> table.getItemCount() > 1);
                int count = ui(() -> table.getItemCount());
                // Clearing the selection and waiting 500 ms lets both rows repaint unhighlighted
                // before their pixels are compared.
                ui(() -> { table.deselectAll(); return null; });
                sleep(500);
                // Differing pixels show that each row paints its own shift rather than repeating
                // one.
                assertFalse(java.util.Arrays.equals(drawn(table, 0).data, drawn(table, 1).data), "two shifts drawn alike");
                selectFirst(table);
                DispatchTest.tool(window, "新增");
                Shell input = dialog("新增");
                type(input, 0, shift);
                click(input, "確定");
                // The added shift is expected at row 0 and the count rises by one.
                waitFor("the new row", () -> table.getItemCount() == count + 1 && table.getItem(0).getText(0).equals(shift));
                ui(() -> { table.getItem(0).setChecked(true); return null; });
                DispatchTest.tool(window, "刪除");
                InvoiceRecordsTest.answer(true);
                waitFor("the rows left", () -> table.getItemCount() == count && !table.getItem(0).getText(0).equals(shift));
                selectFirst(table);
                click(window, "顯示範圍設定");
                Shell range = dialog("設定查詢條件");
                // The bounds "0" and "9" are wide enough that the reload lists the same count as
                // before the add.
                type(range, 0, "0");
                type(range, 1, "9");
                click(range, "確定");
                waitFor("the whole range", () -> table.getItemCount() == count);
                ui(() -> { window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
        }
    }

    // 兩個油槽列 (第 1 油槽 900 與 1000 公升, 位數不同), 開啟油槽視窗並等其列出
    static Shell openWithTwoShifts(Statement s, String a, String b) throws Exception {
        s.execute("delete from d_tank_st where shift in ('" + a + "', '" + b + "')");
        // As numbers 900 < 1000, but as strings "900" > "1000", so the sort test can tell the two
        // orders apart.
        s.execute("insert into d_tank_st (shift, tank1) values ('" + a + "', 900), ('" + b + "', 1000)");
        login();
        Shell window = openTankWindow();
        waitFor("the two rows", () -> listed(table(window), a) && listed(table(window), b));
        return window;
    }

    static boolean listed(Table table, String shift) {
        for (TableItem item : table.getItems()) if (item.getText(0).equals(shift)) return true;
        return false;
    }

    static void sortBy(Table table, int column) {
        // Sends a Selection event to the column header, the event a header click produces.
        ui(() -> { table.getColumn(column).notifyListeners(SWT.Selection, new Event()); return null; });
    }

    // 油槽的數值欄依數值排序 (逆向: 大的在前), 不依字串
    @Test
    void tankColumnSortsByValue() throws Throwable {
        String a = rocDate(-3) + "_7", b = rocDate(-3) + "_8";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            run(InvoiceRecordsTest.closing(() -> {
                Shell window = openWithTwoShifts(s, a, b);
                Table table = table(window);
                sortBy(table, 1);
                // Integer.parseInt fails the test if a tank cell is not an integer.
                String order = ui(() -> { String o = ""; for (TableItem item : table.getItems()) o += Integer.parseInt(item.getText(1)) + ","; return o; });
                String[] values = order.split(",");
                // Each value must be at least the next: 1000 then 900 passes, while the string
                // order 900 then 1000 would fail.
                for (int i = 1; i < values.length; i++) assertTrue(Integer.parseInt(values[i - 1]) >= Integer.parseInt(values[i]), order);
                ui(() -> { window.close(); return null; });
                exit();
            }));
            // Runs after run returns, removing both test rows.
            s.execute("delete from d_tank_st where shift in ('" + a + "', '" + b + "')");
        }
    }

    // 依班別逆向排序後勾選的兩列, 刪除後都不再列出
    @Test
    void checkedTankRowsAllLeaveTheList() throws Throwable {
        String a = rocDate(-3) + "_5", b = rocDate(-3) + "_6";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            run(InvoiceRecordsTest.closing(() -> {
                Shell window = openWithTwoShifts(s, a, b);
                Table table = table(window);
                // After the shift sort the two rows may sit anywhere, so check finds each by its
                // shift and tank value.
                sortBy(table, 0);
                assertTrue(ui(() -> check(table, a, "900") && check(table, b, "1000")));
                DispatchTest.tool(window, "刪除");
                InvoiceRecordsTest.answer(true);
                waitFor("both rows gone", () -> !listed(table, a) && !listed(table, b));
                assertEquals("0", query(c, "select count(*) from d_tank_st where shift in ('" + a + "', '" + b + "')"));
                ui(() -> { window.close(); return null; });
                exit();
            }));
        }
    }

    static Connection pos() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>");
    }

    static int openShells() {
        // Counts shells that are undisposed and visible; 1 means only the main shell is left.
        return ui(() -> (int) java.util.Arrays.stream(MainFrame.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible()).count());
    }

    // ReportHelper: 建班報交主機作業並等其結束; 重新載入交易明細把 3S 的交易複製到 d_tran_<年月>, 沖銷 (114) 與其原交易記為作廢 3
    @Test
    void shiftReportJobAndTransactionCopyRunToTheirEnd() throws Throwable {
        // month is the year and month, the suffix of the d_tran table the copy writes to.
        String shift = rocDate(0) + "_3", month = shift.substring(0, 5);
        try (Connection c = inv(); Connection p = pos(); Statement s = c.createStatement(); Statement ps = p.createStatement()) {
            ps.execute("delete from tran where shift='" + shift + "' and island='05'");
            // A sale of 500 and its reversal of -500 marked 114, both on island 05 and gun 09.
            ps.execute("insert into tran (shift, island, gun_no, tran_time, payment, tran_amt, real_amt, an_mark) values "
                    + "('" + shift + "', '05', '09', current_date + time '10:00', '900', 500, 500, ''), ('" + shift + "', '05', '09', current_date + time '10:30', '900', -500, -500, '114')");
            s.execute("delete from d_tran_" + month + " where shift='" + shift + "'");
            run(() -> {
                login();
                waitFor("the databases", () -> AppContext.invConnection != null && AppContext.posConnection != null);
                // Posted with asyncExec so the test thread can go on waiting while the progress
                // window is shown.
                MainFrame.display.asyncExec(() -> ReportHelper.showCopyProgress(shift, "05"));
                waitFor("the copy", () -> openShells() == 1);
                // Both the reversal and the sale it reverses are stored with void 3.
                assertEquals("2", query(c, "select count(*) from d_tran_" + month + " where shift='" + shift + "' and island='05' and void=3"));
                MainFrame.display.asyncExec(() -> ReportHelper.create(shift));
                // select 1 changes no data; only the end row written after it lets the create job
                // finish.
                answerServerJob(c, "d_cmn_create", "select 1");
                waitFor("the job's end", () -> openShells() == 1);
                exit();
            });
        }
    }
}
