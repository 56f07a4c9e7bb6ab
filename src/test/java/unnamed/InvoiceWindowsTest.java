/*
 * Drives three areas of the running invoice program and checks the inv_data database after their
 * steps: the roll list opened from an invoice button of the main panel, the car-wash window with
 * its void and shift-change windows, and the electronic invoice search. Each test runs a script
 * through AppRun.run and expects status 1. Tool items are pressed through tool, which fires the
 * selection without waiting, so that the test thread can then click the native message box that
 * follows with answer. Database state is read between steps with statuses and washRows, and most
 * waits poll until the expected value shows up.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.invoice.AppContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

// PrintDialog (列印 of an invoice row), ...
class InvoiceWindowsTest {

    /**
     * Every call opens a new connection to the local inv_data database.
     */
    static Connection inv() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/inv_data", "postgres", "<db-password>");
    }

    // Presses a tool item of the window by its text.
    static void tool(Shell shell, String text) {
        // Each tool item is looked for as the first item of its own ToolBar, so a toolbar is
        // matched only by its item 0.
        ToolItem item = AppRun.ui(() -> ((ToolBar) AppRun.find(shell, x -> x instanceof ToolBar && ((ToolBar) x).getItem(0).getText().equals(text))).getItem(0));
        // asyncExec returns without waiting for the handler, so the test thread can go on, for
        // example to click a message box that the handler opens.
        MainFrame.display.asyncExec(() -> item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
    }

    // Presses the right-hand (Yes or only) button of the native message box, found among the program's small untitled windows.
    static void answer() throws Exception {
        // The search is limited to this process's windows with an empty title, so windows of other
        // programs are not clicked.
        String pid = String.valueOf(ProcessHandle.current().pid());
        // Sleeps 200 ms before each of up to 100 rounds, about 20 s in all.
        for (int i = 0; i < 100; i++) {
            AppRun.sleep(200);
            for (String id : new String(new ProcessBuilder("xdotool", "search", "--onlyvisible", "--pid", pid, "--name", "^$").start().getInputStream().readAllBytes()).trim().split("\\s+")) {
                if (id.isEmpty()) continue;
                java.util.Properties g = new java.util.Properties();
                // The --shell output is made of KEY=VALUE lines, so Properties can read it and the
                // values are fetched by name.
                g.load(new ProcessBuilder("xdotool", "getwindowgeometry", "--shell", id).start().getInputStream());
                int x = Integer.parseInt(g.getProperty("X")), y = Integer.parseInt(g.getProperty("Y")), w = Integer.parseInt(g.getProperty("WIDTH")), h = Integer.parseInt(g.getProperty("HEIGHT"));
                // Only windows wider than 100 and narrower than 600, and taller than 60, count as
                // message boxes.
                if (w > 100 && w < 600 && h > 60) {
                    // Clicks 16 px above the bottom edge at 3/4 of the width: with X=300, Y=200,
                    // width 400 and height 120 that is (600, 304). It clicks once and returns
                    // without checking that the box closed.
                    new ProcessBuilder("xdotool", "mousemove", String.valueOf(x + w * 3 / 4), String.valueOf(y + h - 16), "click", "1").start().waitFor();
                    return;
                }
            }
        }
        throw new AssertionError("no message box");
    }

    static String statuses(Connection c) throws Exception {
        // Joins the status of the rows for island 07, panel 01 in inv_start order into one string,
        // so statuses 4, 4, 1 read as "441". With no rows, string_agg yields null.
        ResultSet rs = c.createStatement().executeQuery("select string_agg(status::text, '' order by inv_start) from inv_range_e_detl where island='07' and panel='01'");
        rs.next();
        return rs.getString(1);
    }

    @Test
    void printDialogSetsRollStatuses() throws Throwable {
        LocalDate d = LocalDate.now();
        // The period is the year minus 1911 in three digits, followed by the even month of the
        // current two-month period. March 2025 gives 114 and 3 + 1 = 4, and April gives 4 + 0, so
        // both make "11404".
        String period = String.format("%03d%02d", d.getYear() - 1911, d.getMonthValue() + d.getMonthValue() % 2);
        try (Connection c = inv()) {
            c.createStatement().execute("delete from inv_range_e_detl where island='07' and panel='01'");
            // The first two rolls start with status 0 and the third with 1. The rows are rewritten
            // for each run, so statuses starts from "001".
            c.createStatement().execute("insert into inv_range_e_detl values ('" + period + "','07','01',0,'XY10000000','XY10000049'),"
                    + "('" + period + "','07','01',0,'XY10000050','XY10000099'),('" + period + "','07','01',1,'XY10000100','XY10000149')");
            int status = AppRun.run(() -> {
                AppRun.login();
                MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
                MainFrame.display.asyncExec(() -> { // the status refresh rewrites these rows
                    panel.invoiceFields[0][0].setText("07泵島");
                    panel.invoiceFields[0][1].setText("01");
                    // The fields are filled and the button pressed inside asyncExec, so the test
                    // can go on to look up the dialog the button opens.
                    panel.invoiceButtons[0].notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                });
                Shell dialog = AppRun.dialog("07島01面");
                Table table = AppRun.ui(() -> (Table) AppRun.find(dialog, x -> x instanceof Table));
                assertEquals(3, (int) AppRun.ui(() -> table.getItemCount()));
                tool(dialog, "勾選");
                // 勾選 checks the first two rolls but not the third, which is the roll that started
                // with status 1.
                AppRun.waitFor("two rolls checked", () -> table.getItem(0).getChecked() && table.getItem(1).getChecked() && !table.getItem(2).getChecked());
                tool(dialog, "放行");
                answer();
                AppRun.waitFor("放行 shown", () -> table.getItem(0).getText(5).equals("放行"));
                // 放行 sets the two checked rolls to 4 and leaves the third at 1.
                assertEquals("441", statuses(c));
                String[] labels = { "不放行", "取號(人工)", "取號(1)" };
                String[] expected = { "001", "331", "111" };
                for (int i = 0; i < labels.length; i++) {
                    // The checks are set again before each press, and each press sets both rolls
                    // to the new status: "001", then "331", then "111".
                    AppRun.ui(() -> { table.getItem(0).setChecked(true); table.getItem(1).setChecked(true); return null; });
                    tool(dialog, labels[i]);
                    answer();
                    // The label is copied to a final local because the lambda below cannot capture
                    // the changing i.
                    String want = expected[i];
                    // A query that throws counts as not yet matching, so the wait keeps polling
                    // instead of failing.
                    AppRun.waitFor(labels[i], () -> { try { return statuses(c).equals(want); } catch (Exception e) { return false; } });
                }
                tool(dialog, "取消勾選");
                AppRun.waitFor("nothing checked", () -> !table.getItem(0).getChecked() && !table.getItem(1).getChecked());
                tool(dialog, "放行");
                // With nothing checked, 放行 only shows a message. After a short pause, the statuses
                // must still be "111".
                answer(); // 沒有選取資料!!
                AppRun.sleep(500);
                assertEquals("111", statuses(c));
                tool(dialog, "離開");
                AppRun.waitFor("the dialog closed", dialog::isDisposed);
                AppRun.exit();
            });
            assertEquals(1, status);
        }
    }

    static String washRows(Connection c) throws Exception {
        // Lists every wash row as invoice:void@shift in invoice order. Callers strip the shift
        // with replaceAll("@\\w+", ""), since \w matches digits and '_': "WA00000001:0@1151209_1"
        // becomes "WA00000001:0".
        ResultSet rs = c.createStatement().executeQuery("select string_agg(invoice || ':' || void || '@' || shift, ',' order by invoice) from d_wash_tran");
        rs.next();
        return rs.getString(1);
    }

    /**
     * Fills the 主管授權 dialog with employee code 001 and the given password, then presses 確定.
     */
    static void authorise(String password) {
        Shell login = AppRun.dialog("主管授權");
        AppRun.type(login, 0, "001");
        AppRun.type(login, 1, password);
        AppRun.click(login, "確定");
    }

    @Test
    void washWindowAddsVoidsAndMovesShift() throws Throwable {
        LocalDate d = LocalDate.now();
        // The year is followed by the even month of the current two-month period, so March or
        // April 2025 gives "202504" and the table inv202504_x.
        String period = d.getYear() + String.format("%02d", d.getMonthValue() + d.getMonthValue() % 2), inv = "inv" + period + "_x";
        try (Connection c = inv()) {
            c.createStatement().execute("delete from " + inv + " where invoice like 'WA%'");
            // Only WA00000002 gets an invoice row, with today's date in slashes, such as
            // "2025/03/10 00:00:01", and random code 'x'. The quick void at the end works on this
            // row.
            c.createStatement().execute("insert into " + inv + " (invoice, tran_time, island, inv_amt, random) values ('WA00000002','" + d.toString().replace('-', '/') + " 00:00:01','01',200,'x')");
            // Emptying d_wash_tran makes washRows show only the rows of this test.
            c.createStatement().execute("delete from d_wash_tran");
            c.createStatement().execute("insert into d_wash_tran (invoice, shift, tran_time, amt) values ('WA00000001','1151209_1','2026/12/09 01:00:00',100),"
                    + "('WA00000002','1151209_1','2026/12/09 02:00:00',200)");
            int status = AppRun.run(() -> {
                AppRun.login();
                AppRun.clickMain("洗車作業");
                AppRun.click(AppRun.dialog("洗車作業"), "洗車交易資料");
                Shell window = AppRun.dialog("洗車交易資料");
                Table table = AppRun.ui(() -> (Table) AppRun.find(window, x -> x instanceof Table));
                assertEquals(2, (int) AppRun.ui(() -> table.getItemCount()));
                tool(window, "新增");
                Shell form = AppRun.dialog("新增洗車交易");
                String[] values = { "WA00000009", "1151209_2", "2026/12/09 15:00:00", "150", "" };
                // The form's five fields take invoice, shift, time, amount and an empty last
                // value, in that order.
                for (int i = 0; i < values.length; i++) AppRun.type(form, i, values[i]);
                AppRun.click(form, "確定");
                AppRun.waitFor("the added row", () -> table.getItemCount() == 3);
                assertEquals("WA00000001:0,WA00000002:0,WA00000009:0", washRows(c).replaceAll("@\\w+", ""));
                AppRun.ui(() -> { table.getItem(0).setChecked(true); return null; });
                tool(window, "作廢");
                Shell login = AppRun.dialog("主管授權");
                AppRun.type(login, 0, "001");
                AppRun.type(login, 1, "9999");
                AppRun.click(login, "確定");
                // A wrong password leaves the authorisation dialog open with an error label, and
                // 取消 then aborts the void.
                AppRun.waitFor("the refusal", () -> AppRun.labels(login).contains("員工代號或通行碼錯誤"));
                AppRun.click(login, "取消");
                AppRun.sleep(500);
                assertEquals("WA00000001:0,WA00000002:0,WA00000009:0", washRows(c).replaceAll("@\\w+", ""), "a wrong password voids nothing");
                tool(window, "作廢");
                authorise("1234");
                // With the right password, the void asks for one confirmation and reports its
                // result. The voided row then leaves the table, which goes from 3 rows to 2.
                answer(); // 是否作廢所勾選的資料? (asked once, no second password)
                answer(); // 作廢結果 : 成功
                AppRun.waitFor("the voided row gone", () -> table.getItemCount() == 2);
                assertEquals("WA00000001:1,WA00000002:0,WA00000009:0", washRows(c).replaceAll("@\\w+", ""));
                tool(window, "異動班別");
                authorise("1234");
                // Picks the first target shift, and that shift's text is what the moved row must
                // carry afterwards.
                String shift = ReportMenuTest.choose(AppRun.dialog("目地班別"), 0);
                Shell change = AppRun.dialog("洗車資料班別異動");
                AppRun.type(change, 0, "WA00000002");
                tool(change, "執行洗車資料異動班別");
                answer(); // 是否確定要執行洗車資料變更班別
                answer(); // 發票變更張數 1 張
                AppRun.waitFor("the moved row", () -> { try { return washRows(c).contains("WA00000002:0@" + shift); } catch (Exception e) { return false; } });
                tool(change, "離開");
                AppRun.waitFor("the change window closed", change::isDisposed);
                tool(window, "快速作廢");
                authorise("1234");
                // The month picker is confirmed with the month it already shows.
                AppRun.click(AppRun.dialog("選擇月份"), "確定");
                Shell wash = AppRun.dialog("洗車及發票作廢系統");
                // Builds the year minus 1911, the period month, the invoice and "0000": for
                // "202504" that is "11404WA000000020000". The last four characters do not match
                // the row's random code 'x', so the entry is refused and the input is cleared.
                AppRun.type(wash, 0, (d.getYear() - 1911) + period.substring(4) + "WA000000020000");
                AppRun.ui(() -> { org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event(); e.keyCode = SWT.CR;
                    AppRun.find(wash, x -> x instanceof org.eclipse.swt.widgets.Text).notifyListeners(SWT.KeyDown, e); return null; });
                AppRun.waitFor("a wrong random code refused", () -> AppRun.labels(wash).contains("隨機碼不正確")
                        && ((org.eclipse.swt.widgets.Text) AppRun.find(wash, x -> x instanceof org.eclipse.swt.widgets.Text)).getText().isEmpty());
                // The plain invoice number is accepted.
                AppRun.type(wash, 0, "WA00000002");
                tool(wash, "執行洗車及發票作廢");
                answer(); // 是否確定要執行洗車及發票作廢?
                answer(); // 發票作廢張數 1 張
                // Both the wash row's void flag and the invoice row's cancel_reason are checked in
                // one poll. A query that throws is treated as not yet done.
                AppRun.waitFor("the wash row and invoice voided", () -> { try {
                    return washRows(c).contains("WA00000002:1") && c.createStatement().executeQuery("select 1 from " + inv + " where invoice='WA00000002' and cancel_reason='300'").next();
                } catch (Exception e) { return false; } });
                tool(wash, "離開");
                AppRun.waitFor("the void window closed", wash::isDisposed);
                tool(window, "離開");
                AppRun.waitFor("the window closed", window::isDisposed);
                AppRun.exit();
            });
            assertEquals(1, status);
        }
    }

    @Test
    void invoiceSearchFindsSortsAndRefusesUnknown() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.login();
            AppRun.clickMain("發票記錄");
            AppRun.click(AppRun.dialog("發票記錄"), "電子發票查詢");
            Shell search = AppRun.dialog("電子發票查詢");
            Table table = AppRun.ui(() -> (Table) AppRun.find(search, x -> x instanceof Table));
            // No data is seeded, so the test searches for the last invoice already listed.
            String invoice = AppRun.ui(() -> table.getItem(table.getItemCount() - 1).getText(0));
            for (String field : new String[] { "作廢時間", "發票號碼" }) {                 // ticked by the mouse: one field at a time
                // The point 8 px inside the button, in screen coordinates, is clicked with a real
                // mouse event through xdotool.
                org.eclipse.swt.graphics.Point p = AppRun.ui(() -> AppRun.find(search, x -> x instanceof org.eclipse.swt.widgets.Button
                        && ((org.eclipse.swt.widgets.Button) x).getText().equals(field)).toDisplay(8, 8));
                new ProcessBuilder("xdotool", "mousemove", "" + p.x, "" + p.y, "click", "1").start().waitFor();
                // find returns null only when no Button's selection differs from whether its text
                // is the field. That means the clicked field is the only selected button.
                AppRun.waitFor(field + " alone ticked", () -> AppRun.find(search, x -> x instanceof org.eclipse.swt.widgets.Button
                        && ((org.eclipse.swt.widgets.Button) x).getSelection() != ((org.eclipse.swt.widgets.Button) x).getText().equals(field)) == null);
            }
            AppRun.type(search, 0, invoice);
            AppRun.click(search, "搜尋");
            // A successful search shows a label with the field and the value, such as 發票號碼=
            // followed by the invoice.
            AppRun.waitFor("the found invoice", () -> AppRun.labels(search).contains("發票號碼=" + invoice));
            AppRun.type(search, 0, "ZZ");
            AppRun.click(search, "搜尋");
            answer(); // 沒有符合資料!!
            AppRun.ui(() -> { table.getColumn(3).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()); return null; });
            // The table counts as sorted by column 3 when it is the sort column and the first
            // amount is no greater than the last, which shows ascending order.
            AppRun.waitFor("sorted by amount", () -> table.getSortColumn() == table.getColumn(3)
                    && Integer.parseInt(table.getItem(0).getText(3)) <= Integer.parseInt(table.getItem(table.getItemCount() - 1).getText(3)));
            AppRun.ui(() -> { search.close(); return null; });
            AppRun.exit();
        });
        assertEquals(1, status);
    }
}
