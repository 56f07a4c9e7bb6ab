/*
 * Drives the running invoice program through four functions of the 發票記錄 button and checks both the
 * windows and the database. Each test first seeds or clears its own rows over JDBC. It then hands
 * AppRun.run a script wrapped by closing, so that a failed assertion disposes the open windows.
 * The script logs in, opens a window with open, reads SWT tables through table and rows on the UI
 * thread, and answers native message boxes with answer, which finds them through xdotool and
 * clicks by screen position. Two tests query the database again once the run has returned.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;

import java.io.File;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.YearMonth;
import java.util.Arrays;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

// 發票記錄按鈕的視窗: 上傳空白發票記錄, 註銷還原電子發票, 匯總發票記錄瀏覽, 快速載入發票號碼
class InvoiceRecordsTest {

    // the period of db/inv_data/25-records.sql's inv<yyyyMM>_x: four months before the current two-month period
    static final YearMonth PERIOD = YearMonth.now().plusMonths(YearMonth.now().getMonthValue() % 2 - 4);
    /**
     * PERIOD shifts the current month by month % 2 - 4. In March 2025 that is 1 - 4 = -3, and in
     * April 2025 it is 0 - 4 = -4, so both give December 2024, P is "202412", and the tests use
     * inv202412_x and inv202412_detl.
     */
    static final String P = PERIOD.format(DateTimeFormatter.ofPattern("yyyyMM"));

    /**
     * Every call opens a new connection to the local inv_data database, and the caller closes it.
     */
    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/inv_data", "postgres", "<db-password>");
    }

    /**
     * Renders the result the same way rows renders a table: cells are joined by "|" and each row
     * ends in "\n", so expected strings can be written for both alike. A SQL null is appended as
     * the text "null".
     */
    static String query(String sql) throws Exception {
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder b = new StringBuilder();
            while (rs.next()) for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : "|");
            return b.toString();
        }
    }

    /**
     * The statement runs on its own connection, which JDBC leaves in auto-commit mode, so the
     * program under test sees the change as soon as this returns.
     */
    static void update(String sql) throws Exception {
        try (Connection c = db()) { c.createStatement().executeUpdate(sql); }
    }

    // Picks a function of the 發票記錄 button; a month picker (if any) gets the month.
    static Shell open(String function, String window, String month) {
        AppRun.clickMain("發票記錄");
        AppRun.click(AppRun.dialog("發票記錄"), function);
        // A null month skips the picker, for functions that open their window directly. Otherwise
        // the month text, such as "2024-12" from YearMonth.toString, is set into the picker's
        // Combo on the UI thread before 確定 is pressed.
        if (month != null) {
            Shell picker = AppRun.dialog("選擇月份");
            AppRun.ui(() -> { ((Combo) AppRun.find(picker, c -> c instanceof Combo)).setText(month); return null; });
            AppRun.click(picker, "確定");
        }
        // The window is looked up by its own title, which can differ from the function's button
        // text: 註銷還原電子發票 opens 發票註銷還原系統.
        return AppRun.dialog(window);
    }

    static Table table(Shell shell, int n) {
        // The counter advances only when the control is a Table, because && stops on anything
        // else, so n counts tables in the order find visits them, starting at 0. It sits in a
        // one-element array because a lambda can only capture an effectively final local.
        return AppRun.ui(() -> { int[] i = { 0 }; return (Table) AppRun.find(shell, c -> c instanceof Table && i[0]++ == n); });
    }

    /**
     * SWT widgets may only be read on the UI thread, so the whole table is read in one ui call and
     * returned as text.
     */
    static String rows(Table table) {
        return AppRun.ui(() -> {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < table.getItemCount(); i++) {
                for (int j = 0; j < table.getColumnCount(); j++) b.append(table.getItem(i).getText(j)).append(j == table.getColumnCount() - 1 ? "\n" : "|");
            }
            return b.toString();
        });
    }

    static String sh(String... command) throws Exception {
        // Returns the command's standard output, read until the process closes it. Standard error
        // is not read.
        return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes());
    }

    // Clicks a button of the open native message box (a dialog with no title): yes = the right one (是, or the only 確定), else the left (否).
    static void answer(boolean yes) throws Exception {
        // Polls up to 50 times with 200 ms between rounds, about 10 s in all, because the box
        // appears some time after the click that causes it.
        for (int i = 0; i < 50; i++, AppRun.sleep(200)) {
            // The name pattern matches windows titled 提示訊息 or with no title, and the window-type
            // check keeps only dialogs.
            for (String id : sh("xdotool", "search", "--onlyvisible", "--name", "^(提示訊息)?$").split("\\s+")) {
                if (id.isEmpty() || !sh("xprop", "-id", id, "_NET_WM_WINDOW_TYPE").contains("DIALOG")) continue;
                // The --shell output has lines such as X=120, so the text after '=' is parsed,
                // giving g[1] = X, g[2] = Y, g[3] = width and g[4] = height.
                int[] g = Arrays.stream(sh("xdotool", "getwindowgeometry", "--shell", id).trim().split("\n"))
                        .mapToInt(l -> Integer.parseInt(l.substring(l.indexOf('=') + 1))).toArray();   // WINDOW, X, Y, WIDTH, HEIGHT, SCREEN
                // Skips windows too small, too wide or placed off screen to be a message box.
                if (g[3] <= 50 || g[3] >= 1280 || g[4] <= 50 || g[1] < 0) continue;
                // Clicks up to 5 times, but only while the window is still listed as visible, so a
                // click that lands before the box is ready gets a retry.
                for (int k = 0; k < 5 && sh("xdotool", "search", "--onlyvisible", "--name", "^(提示訊息)?$").contains(id); k++) {
                    // The click goes 16 px above the bottom edge, at 3/4 of the width for yes or
                    // 1/4 for no. With X=100, Y=200, width 400 and height 150, yes clicks (400,
                    // 334) and no clicks (200, 334).
                    sh("xdotool", "mousemove", String.valueOf(g[1] + (yes ? g[3] * 3 / 4 : g[3] / 4)), String.valueOf(g[2] + g[4] - 16));
                    AppRun.sleep(300);
                    sh("xdotool", "click", "1");
                    AppRun.sleep(500);
                }
                // Returns after the first box that passes the filters, whether or not it closed
                // within the 5 clicks.
                return;
            }
        }
        throw new AssertionError("no message box");
    }

    // The windows catch every exception in their loops: on a failure they are closed first, so that the program ends.
    static AppRun.Script closing(AppRun.Script script) {
        // After the other shells are disposed, the throwable is rethrown so that AppRun.run still
        // sees the failure. The main shell is left open.
        return () -> {
            try {
                script.run();
            } catch (Throwable t) {
                t.printStackTrace();
                AppRun.ui(() -> { for (Shell s : MainFrame.display.getShells()) if (s != MainFrame.shell) s.dispose(); return null; });
                throw t;
            }
        };
    }

    /**
     * close asks the shell to close, as its close box would, then waits until it is disposed.
     */
    static void close(Shell shell) {
        AppRun.ui(() -> { shell.close(); return null; });
        AppRun.waitFor("the window to close", () -> shell.isDisposed());
    }

    @Test
    void blankInvoiceRecordsShowMonthsAndDetails() throws Throwable {
        // Removes the 2024 months so that only the two months expected below are left when the
        // window opens. The test adds three such months itself later on.
        update("delete from s_invblank where month like '2024%'");
        assertEquals(1, AppRun.run(closing(() -> {
            AppRun.login();
            Shell window = open("上傳空白發票記錄", "上傳空白發票記錄", null);
            AppRun.waitFor("the rows", () -> table(window, 0).getItemCount() == 2);
            assertEquals("202509|2025/11/05 10:12:30|150\n202511|2026/01/06 09:30:00|80\n", rows(table(window, 0)));
            // The detail table opens on the last month, 202511. Its one range has 80 numbers,
            // which matches that month's count of 80.
            assertEquals("CD22220020|CD22220099|80|E\n", rows(table(window, 1)), "the details of the last month");
            DispatchTest.tool(window, "最前端");
            // After 最前端 the detail table follows the selection to the first month, 202509, which
            // has two ranges.
            AppRun.waitFor("the first month's details", () -> table(window, 1).getItemCount() == 2);
            // with the first month selected, 整理, a sort and 整理 again keep the rows
            update("insert into s_invblank values ('202401', '', 1), ('202403', '', 1), ('202405', '', 1)");
            DispatchTest.tool(window, "整理");
            // 整理 reloads from the database, so the three inserted months appear and the count goes
            // from 2 to 5.
            AppRun.waitFor("the months reloaded", () -> table(window, 0).getItemCount() == 5);
            DispatchTest.tool(window, "最前端");
            // The header click runs through asyncExec so that the test thread does not wait on the
            // sort handler.
            MainFrame.display.asyncExec(() -> table(window, 0).getColumn(0).notifyListeners(SWT.Selection, new Event()));
            AppRun.waitFor("the months sorted down", () -> rows(table(window, 0)).startsWith("202511|") && table(window, 0).getItemCount() == 5);
            DispatchTest.tool(window, "最前端");
            DispatchTest.tool(window, "整理");
            // A second 整理 reloads in ascending month order again, so the first row goes back from
            // 202511 to 202401.
            AppRun.waitFor("the months reloaded", () -> rows(table(window, 0)).startsWith("202401|") && table(window, 0).getItemCount() == 5);
            DispatchTest.tool(window, "離開");
            AppRun.waitFor("the window to close", () -> window.isDisposed());
            AppRun.exit();
        })));
    }

    @Test
    void restoreClearsTheVoidOfCheckedInvoicesAndWritesTheLog() throws Throwable {
        // Builds the first day of PERIOD in the program's date format: for P = "202412" it is
        // "2024/12/01 08:00:00".
        String time = P.substring(0, 4) + "/" + P.substring(4) + "/01 08:00:00";
        update("delete from inv" + P + "_x where invoice like 'RS%'");
        // RS00000001 is voided, with a void time, void upload status and uuid set. RS00000002 has
        // never been voided, and RS99999999 is not inserted at all.
        update("insert into inv" + P + "_x (invoice, tran_time, island, inv_amt, random, up_status, void_time, void_up_status, uuid) values"
                + " ('RS00000001', '" + time + "', '01', 1000, '1234', 'C', '" + time + "', 'C', 'a1b2c3'),"
                + " ('RS00000002', '" + time + "', '02', 500, '5678', 'C', '', '', '')");
        // Clearing earlier log rows lets the final query expect exactly one row.
        update("delete from s_log where message = '註銷還原發票共 1 張'");
        assertEquals(1, AppRun.run(closing(() -> {
            AppRun.login();
            Shell window = open("註銷還原電子發票", "發票註銷還原系統", PERIOD.toString());
            // Each number is typed into the window's first Text and sent with an Enter key-down,
            // which is what adds it to the list.
            for (String invoice : new String[] { "RS00000001", "RS00000002", "RS99999999" }) {
                AppRun.ui(() -> {
                    Text input = (Text) AppRun.find(window, c -> c instanceof Text);
                    input.setText(invoice);
                    Event enter = new Event();
                    enter.keyCode = SWT.CR;
                    input.notifyListeners(SWT.KeyDown, enter);
                    return null;
                });
            }
            AppRun.waitFor("the looked-up rows", () -> table(window, 0).getItemCount() == 3);
            // Row by row, the table shows the voided invoice with no message, the unvoided one
            // marked 尚未註銷, and the unknown number with amount 0 marked 無此號碼.
            assertEquals("RS00000001|E|" + time + "|1000||" + time + "|\nRS00000002|E|" + time + "|500|||尚未註銷\n"
                    + "RS99999999|||0|||無此號碼\n", rows(table(window, 0)));
            DispatchTest.tool(window, "最前端");
            DispatchTest.tool(window, "清除點選");
            answer(true);                                                  // 是否確定要清除點選資料?
            // 清除點選 removes the rows that carry a message, leaving only RS00000001.
            AppRun.waitFor("the error-free row left", () -> rows(table(window, 0)).equals("RS00000001|E|" + time + "|1000||" + time + "|\n"));
            DispatchTest.tool(window, "執行還原");
            answer(true);                                                  // 是否確定要執行發票註銷還原 ?
            answer(true);                                                  // 發票註銷還原張數 1 張
            // An empty list after the two confirmations is the sign that the restore has finished.
            AppRun.waitFor("the list to clear", () -> table(window, 0).getItemCount() == 0);
            close(window);
            AppRun.exit();
        })));
        // The restored invoice has its void time, void upload status, uuid and upload status
        // cleared. RS00000002, which was never listed for restore, keeps up_status C.
        assertEquals("RS00000001||||\nRS00000002||||C\n",
                query("select invoice, void_time, void_up_status, uuid, up_status from inv" + P + "_x where invoice like 'RS%' order by 1"));
        // Exactly one log line is written for the single restored invoice, under the logged-in
        // user's name.
        assertEquals("王小明\n", query("select name from s_log where message = '註銷還原發票共 1 張'"));
    }

    @Test
    void summaryInvoicesShowSearchAndPrint() throws Throwable {
        // The CL rows are the only ones the window is expected to list, so the total below is
        // their sum.
        update("delete from s_collect where invoice like 'CL%'");
        update("insert into s_collect values ('CL00000001', '2026/11/02 08:30:00', '01', 'E', '12345676', 'ABC-1234', 2100, 100, 'TX'),"
                + " ('CL00000002', '2026/11/15 14:05:10', '02', 'E', '87654321', '', 1050, 50, 'TX')");
        assertEquals(1, AppRun.run(closing(() -> {
            // The old PDF is deleted first, so the later check that it exists proves it was
            // written in this run.
            File pdf = new File(AppContext.stationConfig.pdfDir + "collect.pdf");
            pdf.delete();
            AppRun.login();
            Shell window = open("匯總發票記錄瀏覽", "匯總發票記錄瀏覽", null);
            AppRun.waitFor("the rows and the total", () -> table(window, 0).getItemCount() == 3);
            // The third row is the total line: 2100 + 1050 = 3150 and 100 + 50 = 150.
            assertEquals("合計||||||3150|150|\n", rows(table(window, 0)).split("\n", 3)[2]);
            AppRun.type(window, 0, "CL00000001");
            AppRun.click(window, "搜尋");
            // The search selects the matching row (row 0), and the lower table then shows that
            // invoice's one detail line.
            AppRun.waitFor("the invoice found", () -> table(window, 0).getSelectionIndex() == 0);
            assertEquals("113F 12092005|92無鉛汽油|70.0|30.0|2100|\n", rows(table(window, 1)));
            // The row is inserted while the window is open, so only 整理 makes it appear: 3 listed
            // rows, plus the total row, make 4.
            update("insert into s_collect values ('CL00000003', '2026/11/20 09:00:00', '01', 'E', '', '', 500, 25, 'TX')");
            DispatchTest.tool(window, "整理");
            AppRun.waitFor("the new invoice", () -> table(window, 0).getItemCount() == 4);
            MainFrame.display.asyncExec(() -> table(window, 0).getColumn(0).notifyListeners(SWT.Selection, new Event()));
            // After the header click, the first row is no longer CL00000001, which shows the order
            // was reversed.
            AppRun.waitFor("the invoices sorted down", () -> table(window, 0).getItemCount() == 4 && !rows(table(window, 0)).startsWith("CL00000001|"));
            AppRun.type(window, 0, "ZZ99999999");
            AppRun.click(window, "搜尋");
            // An unknown number brings up a message box, which is answered with its only button.
            answer(true);                                                  // 沒有符合資料!!
            DispatchTest.tool(window, "列印");
            // 列印 asks for a tax number in field 0 and a date range in fields 2 and 3. The range
            // covers all three CL rows.
            Shell form = AppRun.dialog("統一編號");
            AppRun.type(form, 0, "12345676");
            AppRun.type(form, 2, "2026/11/01");
            AppRun.type(form, 3, "2026/11/30");
            AppRun.click(form, "確定");
            AppRun.waitFor("the PDF", () -> pdf.exists());
            String viewer = "";
            // Waits up to 25 tries of 200 ms for an xpdf process whose command line ends in the
            // PDF's path. Its process id is then killed so that no viewer stays open after the
            // test.
            for (int i = 0; i < 25 && viewer.isEmpty(); i++, AppRun.sleep(200)) viewer = sh("pgrep", "-f", "^xpdf.* " + pdf.getPath()).trim();
            assertTrue(viewer.length() > 0, "the PDF is opened in the viewer");
            sh("kill", viewer);
            close(window);
            AppRun.exit();
        })));
    }

    @Test
    void quickLoadCopiesTheTransactionsOfTheIslandAndRange() throws Throwable {
        update("delete from inv" + P + "_x where invoice like 'QL%'");
        update("delete from inv" + P + "_detl where invoice like 'QL%'");
        update("delete from d_tran_get where invoice like 'QL%'");
        // Two QL rows are on island 01 and one is on island 02. All three share the QL prefix and
        // the same shift.
        update("insert into d_tran_get values ('2026/08/03 07:10:00', '01', '01', 'QL00000001', '113F 12092005', '92無鉛汽油', 30, 20, 600, 0, '', '', 600, 29, '1111', '1150803_1'),"
                + " ('2026/08/03 07:20:00', '01', '02', 'QL00000002', '113F 12095001', '95無鉛汽油', 31, 10, 310, 10, '', '', 300, 14, '2222', '1150803_1'),"
                + " ('2026/08/03 07:30:00', '02', '05', 'QL00000003', '113F 12092005', '92無鉛汽油', 30, 5, 150, 0, '', '', 150, 7, '3333', '1150803_1')");
        assertEquals(1, AppRun.run(closing(() -> {
            AppRun.login();
            Shell dialog = open("快速載入發票號碼", "快速載入發票號碼", PERIOD.toString());
            // The first opening is cancelled to check that 取消 closes the dialog. The function is
            // then opened again for the real load.
            AppRun.click(dialog, "取消");
            AppRun.waitFor("the dialog to close", () -> dialog.isDisposed());
            Shell again = open("快速載入發票號碼", "快速載入發票號碼", PERIOD.toString());
            // Field 0 takes the island as "1", while the rows store '01'. Fields 3 and 4 take the
            // first and last invoice number of the range.
            AppRun.type(again, 0, "1");
            AppRun.type(again, 3, "QL00000001");
            AppRun.type(again, 4, "QM00000003");
            // An end number with a different prefix, QM against QL, is refused with a message, and
            // the dialog stays open for a corrected end number.
            AppRun.click(again, "確認");
            answer(true);                                                  // 來源發票字軌不相同
            AppRun.type(again, 4, "QL00000003");
            AppRun.click(again, "確認");
            // Only 2 invoices match, because QL00000003 is on island 02 and is left out.
            answer(true);                                                  // 符合條件發票張數 : 2
            answer(true);                                                  // 快速載入發票號碼執行 完成
            AppRun.waitFor("the dialog to close", () -> again.isDisposed());
            AppRun.exit();
        })));
        // Both island-01 invoices are copied as type E with their random codes. QL00000002 gets a
        // header amount of 300.
        assertEquals("QL00000001|01|E|600|1111\nQL00000002|01|E|300|2222\n",
                query("select invoice, island, invoice_type, inv_amt, random from inv" + P + "_x where invoice like 'QL%' order by 1"));
        // QL00000002 gets two detail lines whose amounts add up to its header amount: 310 - 10 =
        // 300. QL00000001 has a single line of 600.
        assertEquals("QL00000001|1|113F 12092005|600\nQL00000002|1|113F 12095001|310\nQL00000002|2|9030195001|-10\n",
                query("select invoice, seq, pid, amt from inv" + P + "_detl where invoice like 'QL%' order by 1, 2"));
    }
}
