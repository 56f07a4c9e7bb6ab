/*
 * Drives the main panel's info items by index. Item 0 toggles the invoice and sales panels, items
 * 1 to 5 and 7 open web addresses, item 8 opens today's hourly sales chart, and item 6 opens the
 * invoice detail editor after a month-and-number form. The browser comes from a line appended to
 * assistWeb.properties and is expected to write each address it gets to browser.log. The editor
 * tests page through invoices, reprint after authorisation, add and delete invoices and switch
 * months, then check the inv + PERIOD + _x and _detl tables. Native message boxes are answered by
 * xdotool key presses at fixed screen points, and finally blocks undo each test's rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

// The info bar (MenuActionListener): live panels, web addresses, today's sales chart and the invoice detail editor.
class InfoBarTest {

    /**
     * The basedir property when it is set, otherwise the current directory. Paths to the printer
     * and browser scripts are built from it.
     */
    static final String BASE = System.getProperty("basedir", new File("").getAbsolutePath());
    /**
     * The invoice tables are named inv + PERIOD + a suffix, for example _x or _detl.
     */
    static final String PERIOD = CommonUtil.formatMonth("");

    static Connection inv() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/inv_data", "postgres", "<db-password>");
    }

    static void item(int i) {
        AppRun.click(AppRun.ui(() -> (Button) ((MainPanel) MainFrame.shell.getChildren()[0]).infoItems[i]));
    }

    /**
     * Unlike DispatchTest's version, this takes the window's first toolbar and expects the item to
     * be on it.
     */
    static void tool(Shell shell, String text) {
        ToolItem item = AppRun.ui(() -> Arrays.stream(((ToolBar) AppRun.find(shell, c -> c instanceof ToolBar)).getItems())
                .filter(t -> t.getText().equals(text)).findFirst().get());
        MainFrame.display.asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
    }

    static Table table(Shell shell, int n) {
        int[] count = { 0 };
        // Returns the n-th table that find tests. The counter sits in an array so the lambda can
        // change it. This relies on find testing each control once, in a fixed order, and stopping
        // at the first match.
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table && count[0]++ == n));
    }

    // Answers the native message box centred at x, y with the keys (its default button: Return).
    static void answer(int x, int y, String... keys) throws Exception {
        // There is no polling: the box is given 1.5 s to appear before the keys are sent.
        AppRun.sleep(1500);
        List<String> command = new java.util.ArrayList<>(List.of("xdotool", "mousemove", "" + x, "" + y, "key"));
        // Without keys, Return presses the box's default button.
        command.addAll(keys.length > 0 ? List.of(keys) : List.of("Return"));
        new ProcessBuilder(command).start().waitFor();
    }

    // 補印 of the current invoice after authorisation, in the print mode chosen (0: 只有明細表, 1: 只有發票, 2: 包含發票及明細表)
    static void reprint(Shell editor, int mode) {
        tool(editor, "補印");
        Shell auth = AppRun.dialog("主管授權");
        // Authorises as 001 with 1234, the same pair used at every 主管授權 prompt in this class.
        AppRun.type(auth, 0, "001");
        AppRun.type(auth, 1, "1234");
        AppRun.click(auth, "確定");
        Shell choice = AppRun.dialog("選擇列印型態");
        // The list index is the mode number given in the comment above.
        AppRun.ui(() -> { ((org.eclipse.swt.widgets.List) AppRun.find(choice, c -> c instanceof org.eclipse.swt.widgets.List)).select(mode); return null; });
        AppRun.click(choice, "確定");
    }

    // The sample rows as 90-invoice.sql leaves them (the paper invoice there, none added, none reprinted) and the printer's address.
    static void restore(String printer) throws Exception {
        // Removes the two invoices a test may add and resets AB12345601's reprint count. It also
        // points setting 301 at the printer address and re-inserts the paper invoice XY00000001 on
        // island 09 with one detail line. Because of the deletes, it can run both before and after
        // a test.
        try (Connection c = inv()) {
            for (String t : new String[] { "_x", "_detl" })
                c.createStatement().execute("delete from inv" + PERIOD + t + " where invoice in ('XY00000001', 'AB12345650')");
            c.createStatement().execute("update inv" + PERIOD + "_x set rep=0 where invoice='AB12345601'");
            c.createStatement().execute("update s_system set set_value='" + printer + "' where id=301");
            c.createStatement().execute("insert into inv" + PERIOD + "_x (invoice, tran_time, island, invoice_type, inv_amt, inv_tax) values ('XY00000001', '"
                    + CommonUtil.getDate() + " 11:00:00', '09', 'M2', 200, 10)");
            c.createStatement().execute("insert into inv" + PERIOD + "_detl (invoice, tran_time, island, seq, pid, name, price, qty, amt) values ('XY00000001', '"
                    + CommonUtil.getDate() + " 11:00:00', '09', 1, '113F12092005', '92無鉛汽油', 30.5, 6.557, 200)");
        }
    }

    static int rep(String invoice) {
        try (Connection c = inv(); ResultSet r = c.createStatement().executeQuery("select rep from inv" + PERIOD + "_x where invoice='" + invoice + "'")) {
            // Gives -1 for a missing row or any error, so a waitFor on it keeps polling instead of
            // failing.
            return r.next() ? r.getInt(1) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    // 發票明細編輯: 本期與發票號碼
    static Shell openEditor(String invoice) {
        item(6);
        Shell form = AppRun.dialog("發票月份(作帳月)");
        // The form takes the period in field 0 and the invoice number in field 1.
        AppRun.type(form, 0, PERIOD);
        AppRun.type(form, 1, invoice);
        AppRun.click(form, "確定");
        return AppRun.dialog("發票明細編輯作業");
    }

    static String current(Shell editor) {
        // The editor shows its current invoice in the label that starts with "發票 ".
        return AppRun.ui(() -> ((Label) AppRun.find(editor, c -> c instanceof Label && ((Label) c).getText().startsWith("發票 "))).getText());
    }

    @Test
    void itemsTogglePanelsOpenAddressesAndChartTodaysSales() throws Throwable {
        AppRun.sleep(0);                                                         // the program's directory is set
        File log = new File(System.getProperty("user.dir"), "browser.log");
        // Deleted first, so the line count only counts addresses opened in this run.
        log.delete();
        File settings = new File(System.getProperty("user.dir"), "assistWeb.properties");
        // Appended so that the program launches this browser for the address items.
        Files.write(settings.toPath(), ("browser=" + BASE + "/stubs/browser/browser\n").getBytes(), StandardOpenOption.APPEND);
        AppRun.run(() -> {
            AppRun.login();
            MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
            boolean shown = AppRun.ui(() -> panel.invoicePanel.getVisible());
            item(0);
            // Both panels must flip away from the invoice panel's visibility at the start.
            AppRun.waitFor("the live panels toggled", () -> panel.invoicePanel.getVisible() != shown && panel.salesPanel.getVisible() != shown);
            for (int i : new int[] { 1, 2, 3, 4, 5, 7 }) item(i);
            // One line per address item: 1, 2, 3, 4, 5 and 7.
            AppRun.waitFor("six addresses", () -> log.exists() && AppRun.ui(() -> { try { return Files.readAllLines(log.toPath()).size() == 6; } catch (Exception e) { return false; } }));
            assertEquals(new TreeSet<>(List.of("https://www.einvoice.nat.gov.tw/", "https://vipmbr.cpc.com.tw/MCSM/", "https://cpcbcs.cpc.com.tw/CPC_FLT/CPCLogin.aspx",
                    "http://vipmember.tmtd.cpc.com.tw/CPCVIP/Members.htm", "https://www.cpc.com.tw/", "https://stge.epa.gov.tw/gasstation/website/newinfo.asp")),
                    new TreeSet<>(Files.readAllLines(log.toPath())));
            item(8);
            Shell chart = AppRun.dialog("本日銷售統計");
            Table hours = table(chart, 0);
            // Each row is the hour, the amount and the litres from the sample sales, joined with
            // spaces and closed by a bar.
            assertEquals("07 610 20.0|08 991 32.5|12 458 15.0|", AppRun.ui(() -> {
                String s = "";
                for (int r = 0; r < hours.getItemCount(); r++) s += hours.getItem(r).getText(0) + " " + hours.getItem(r).getText(1) + " " + hours.getItem(r).getText(2) + "|";
                return s;
            }));
            AppRun.ui(() -> { chart.close(); return null; });
            AppContext.stationConfig.stationId = "GGA30";                       // item 1 of station GGA30: authorise, then s_special
            item(1);
            Shell auth = AppRun.dialog("主管授權");
            AppRun.type(auth, 0, "001");
            AppRun.type(auth, 1, "1234");
            AppRun.click(auth, "確定");
            Shell special = AppRun.dialog("每日油品統計分析異動設定");
            assertEquals(2, (int) AppRun.ui(() -> table(special, 0).getItemCount()));
            AppRun.ui(() -> { special.close(); return null; });
            AppContext.stationConfig.stationId = "GGA01";
            assertEquals(6, Files.readAllLines(log.toPath()).size(), "no address for GGA30");
            AppRun.exit();
        });
    }

    // 本日銷售統計: 一小時合計 2.675 公升, 四捨五入為 2.68
    @Test
    void chartRoundsLitresHalfUp() throws Throwable {
        // Island 09 and gun 99 mark the one test row, so the deletes touch nothing else.
        String key = " where island='09' and gun_no='99'";
        try (Connection p = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
            p.createStatement().execute("delete from tran_detl" + key);
            // 2.675 litres at 03:10 today sits exactly on a half. A double holds 2.675 slightly
            // below it, so the chart can only show the expected 2.68 if its rounding goes half up
            // on the decimal value.
            p.createStatement().execute("insert into tran_detl (island, gun_no, tran_time, seq, qty, price, amt) values ('09', '99', '" + CommonUtil.getDate() + " 03:10:00', 1, 2.675, 30, 80)");
            try {
                AppRun.run(() -> {
                    AppRun.login();
                    item(8);
                    Shell chart = AppRun.dialog("本日銷售統計");
                    Table hours = table(chart, 0);
                    // Only the first hourly row is read, and it has to be hour 03.
                    assertEquals("03 80 2.68", AppRun.ui(() -> hours.getItem(0).getText(0) + " " + hours.getItem(0).getText(1) + " " + hours.getItem(0).getText(2)));
                    AppRun.ui(() -> { chart.close(); return null; });
                    AppRun.exit();
                });
            } finally {
                p.createStatement().execute("delete from tran_detl" + key);
            }
        }
    }

    @Test
    void invoiceEditFindsPagesReprintsAddsDeletesAndSwitchesMonth() throws Throwable {
        restore("127.0.0.109");                                                  // a printer address of its own
        Process printer = new ProcessBuilder("python3", BASE + "/stubs/printer/printer.py", "127.0.0.109").start();
        try {
            AppRun.run(() -> {
                AppRun.login();
                item(6);
                Shell form = AppRun.dialog("發票月份(作帳月)");
                // A number of only five characters must be refused with a message on the form. An
                // empty number must leave the form open. A valid number in month 201002, which has
                // no data, should raise a box and then close the form.
                AppRun.type(form, 0, "201002");
                AppRun.type(form, 1, "AB123");
                AppRun.click(form, "確定");
                AppRun.waitFor("a short number refused", () -> AppRun.labels(form).contains("發票號碼 輸入不正確"));
                AppRun.type(form, 1, "");
                AppRun.click(form, "確定");
                AppRun.sleep(500);
                assertFalse(AppRun.ui(() -> form.isDisposed()), "an empty number is refused");
                AppRun.type(form, 1, "AB12345602");
                AppRun.click(form, "確定");
                answer(640, 512);                                                    // 無 201002 月份資料!!
                AppRun.waitFor("the form closed", () -> form.isDisposed());

                Shell editor = openEditor("AB12345602");
                int rows = AppRun.ui(() -> table(editor, 0).getItemCount());
                Table info = table(editor, 1);
                // The second table's first column holds the invoice in row 0 and 5678 in row 15.
                assertEquals("AB12345602 5678", AppRun.ui(() -> info.getItem(0).getText(1) + " " + info.getItem(15).getText(1)));
                assertEquals(1, (int) AppRun.ui(() -> table(editor, 2).getItemCount()));
                tool(editor, "最前端");
                // XY00000001 follows AB12345601 here because restore inserted it.
                AppRun.waitFor("the first invoice", () -> current(editor).startsWith("發票 AB12345601"));
                tool(editor, "下頁");
                AppRun.waitFor("the next page", () -> current(editor).startsWith("發票 XY00000001"));
                tool(editor, "上頁");
                AppRun.waitFor("the previous page", () -> current(editor).startsWith("發票 AB12345601"));

                // Up to 600 polls of 200 ms, 120 s in all.
                for (int i = 0; i < 600 && AppContext.systemSettings.getPrinterStatus() != 1; i++) AppRun.sleep(200);   // polled every 5 s
                assertEquals(1, AppContext.systemSettings.getPrinterStatus(), "the printer on line");
                reprint(editor, 0);                                                  // 只有明細表, with a header name
                Shell header = AppRun.dialog("發票明細印抬頭");
                AppRun.type(header, 0, "範例公司");
                AppRun.click(header, "確認");
                answer(550, 330);                                                    // 列印電子發票明細表 成功
                reprint(editor, 2);                                                  // 包含發票及明細表
                // Tab moves focus off the default button before Return.
                answer(550, 330, "Tab", "Return");                                   // 是否確認補印發票? 是
                answer(550, 330);                                                    // 補印電子發票 成功
                // restore set rep to 0, so one counted reprint makes it 1.
                AppRun.waitFor("the reprint counted", () -> rep("AB12345601") == 1);

                tool(editor, "新增");
                Shell date = AppRun.dialog("發票日期");
                AppRun.type(date, 0, CommonUtil.getDate());
                // The buyer number goes in field 1. The second editor test leaves it empty.
                AppRun.type(date, 1, "12345676");
                AppRun.click(date, "確定");
                Shell create = AppRun.dialog("新增發票");
                assertTrue(AppRun.ui(() -> AppRun.labels(create)).contains("AB12345650"), "the next number of the island's roll");
                AppRun.type(create, 1, "92無鉛汽油");
                // The price 30.5 and quantity 10 give the amount 305 that is checked after the
                // run.
                AppRun.type(create, 2, "30.5");
                AppRun.type(create, 3, "10");
                AppRun.click(create, "存檔");
                AppRun.waitFor("the new invoice shown", () -> current(editor).startsWith("發票 AB12345650") && table(editor, 0).getItemCount() == rows + 1);

                // Index rows is the last row once the added invoice has made the count rows + 1.
                AppRun.ui(() -> { table(editor, 0).getItem(rows).setChecked(true); return null; });   // the last, XY00000001, a paper invoice
                tool(editor, "刪除");
                Shell auth = AppRun.dialog("主管授權");
                AppRun.type(auth, 0, "001");
                AppRun.type(auth, 1, "1234");
                AppRun.click(auth, "確定");
                answer(550, 330, "Tab", "Return");                                   // 是否刪除所勾選的資料? 是
                answer(550, 330);                                                    // 刪除結果 : 成功
                AppRun.waitFor("the paper invoice deleted", () -> table(editor, 0).getItemCount() == rows);

                tool(editor, "切換月份");
                Shell month = AppRun.dialog("選擇月份");
                AppRun.ui(() -> {
                    org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) AppRun.find(month, c -> c instanceof org.eclipse.swt.widgets.Combo);
                    // The combo lists months as year-month with a dash, so the period before is
                    // reformatted to match.
                    combo.select(combo.indexOf(PERIOD_BEFORE.substring(0, 4) + "-" + PERIOD_BEFORE.substring(4)));
                    return null;
                });
                AppRun.click(month, "確定");
                // The window title ends with the chosen period, whose only invoice is AA00000001.
                AppRun.waitFor("the month before", () -> editor.getText().endsWith(PERIOD_BEFORE) && table(editor, 0).getItemCount() == 1
                        && table(editor, 0).getItem(0).getText(0).equals("AA00000001"));
                tool(editor, "離開");
                AppRun.waitFor("the editor closed", () -> editor.isDisposed());
                AppRun.exit();
            });
            try (Connection c = inv()) {
                // Only AB12345650 should remain, with amount 305 on island 09. XY00000001 was
                // deleted in the editor.
                ResultSet r = c.createStatement().executeQuery("select string_agg(invoice || ' ' || inv_amt || ' ' || island, ',' order by invoice) from inv" + PERIOD
                        + "_x where invoice in ('XY00000001', 'AB12345650')");
                r.next();
                assertEquals("AB12345650 305 09", r.getString(1));
            }
        } finally {
            printer.destroy();
            // Puts back the sample rows and the default printer address, even when a step fails.
            restore("127.0.0.1");
        }
    }

    @Test
    void invoiceEditAddsWithoutBuyerAndPagesOnePageAPress() throws Throwable {
        try (Connection c = inv()) {                                             // 50 invoices more: a few pages
            // Adds XZ00000001 to XZ00000050 with generate_series and lpad, enough rows for several
            // pages.
            c.createStatement().execute("insert into inv" + PERIOD + "_x (invoice, tran_time, island, invoice_type, inv_amt, inv_tax) select 'XZ' || lpad(n::text, 8, '0'), '"
                    + CommonUtil.getDate() + " 11:00:00', '09', 'M2', 100, 5 from generate_series(1, 50) n");
        }
        // An array so the lambda can record the new number and the finally block can delete it.
        String[] added = { "" };
        try {
            AppRun.run(() -> {
                AppRun.login();
                Shell editor = openEditor("AB12345601");
                Table list = table(editor, 0);
                AppRun.sleep(2000);                                                  // GTK lays the rows out after the window shows
                // rows[0] stays 0, the selection before the first press.
                int[] rows = new int[4];                                             // the rows 下頁 selects from the top
                for (int i = 1; i < rows.length; i++) {
                    tool(editor, "下頁");
                    int before = rows[i - 1];
                    // Waits for the selection to move, then lets it settle for half a second
                    // before reading it.
                    AppRun.waitFor("the next page", () -> list.getSelectionIndex() != before);
                    AppRun.sleep(500);
                    rows[i] = AppRun.ui(() -> list.getSelectionIndex());
                }
                // Every press has to move by one page of at least ten rows. For example, with a
                // page of 12 the selections should be 12, 24 and 36.
                assertTrue(rows[1] >= 10 && rows[2] == 2 * rows[1] && rows[3] == 3 * rows[1], "one page a press: " + Arrays.toString(rows));
                tool(editor, "新增");                                                // an invoice without a buyer
                Shell date = AppRun.dialog("發票日期");
                AppRun.type(date, 0, CommonUtil.getDate());
                AppRun.click(date, "確定");
                Shell create = AppRun.dialog("新增發票");
                // The second bar-separated label of the add dialog holds the new invoice number.
                added[0] = AppRun.ui(() -> AppRun.labels(create)).split("\\|")[1];
                // 14 repeats of three characters make 42, more than the 40 allowed.
                AppRun.type(create, 1, "礦泉水".repeat(14));                        // a name longer than the item line's 40: nothing saved
                AppRun.type(create, 2, "20");
                AppRun.type(create, 3, "1");
                AppRun.click(create, "存檔");
                AppRun.waitFor("the refusal", () -> AppRun.labels(create).contains("存檔失敗"));
                AppRun.type(create, 1, "礦泉水");                                    // saved again, with a shorter name
                AppRun.click(create, "存檔");
                AppRun.waitFor("the invoice saved", () -> create.isDisposed());
                AppRun.ui(() -> { editor.close(); return null; });
                AppRun.exit();
            });
        } finally {
            try (Connection c = inv()) {
                c.createStatement().execute("delete from inv" + PERIOD + "_x where invoice like 'XZ%'");
                for (String t : new String[] { "_x", "_detl" }) c.createStatement().execute("delete from inv" + PERIOD + t + " where invoice='" + added[0] + "'");
            }
        }
    }

    /**
     * Two months before PERIOD. A period ending in 02 gives the previous year's December, and
     * otherwise the month drops by two in the same year, so 05 gives 03. Java initialises static
     * fields in textual order, and PERIOD is declared above, so it is already set when this runs.
     */
    static final String PERIOD_BEFORE = String.format("%04d%02d", Integer.parseInt(PERIOD.substring(0, 4)) - (PERIOD.endsWith("02") ? 1 : 0),
            PERIOD.endsWith("02") ? 12 : Integer.parseInt(PERIOD.substring(4)) - 2);
}
