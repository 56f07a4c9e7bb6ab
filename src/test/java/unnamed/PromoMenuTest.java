/*
 * Exercises the 特定商品兌換 menu against inv_data on port 5432. Choices 1, 2, 6 and 7 must show a known
 * value in their first table. In the windows of choices 3 and 8, selecting a row of the first
 * table must refill the second. In the window of choice 3, an edit is abandoned, then saved, then
 * voided and restored, and each step is read back from d_other_tran. Choices 4 and 5 write PDF
 * reports whose first-page text is checked; a range with no sales or a mistyped year must instead
 * raise a native box, which is found and dismissed with xdotool. The helpers open a choice by its
 * 1-based number, find the n-th Table, and flatten a table into cells.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

// 特定商品兌換 (PromoExchangeMenuListener): its windows, the edit and void of ReportWindow, the two PDF reports
class PromoMenuTest {

    /**
     * Returns the first column of the first row, or null; closing the connection in the try also
     * ends the statement and result set.
     */
    static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/inv_data", "postgres", "<db-password>")) {
            ResultSet r = c.createStatement().executeQuery(sql);
            return r.next() ? r.getString(1) : null;
        }
    }

    // Picks choice n (1-based) of the 特定商品兌換 menu and returns the window whose title holds the words.
    static Shell open(int n, String words) {
        AppRun.clickMain("特定商品兌換");
        Shell menu = AppRun.dialog("特定銷售兌換商品選項");
        AppRun.ui(() -> { ((List) AppRun.find(menu, c -> c instanceof List)).select(n - 1); return null; });
        AppRun.click(menu, "確定");
        return AppRun.dialog(words);
    }

    /**
     * count is incremented for every Table that find visits, so the predicate holds for the
     * (n+1)-th table in find's visiting order; the array lets the lambda change it.
     */
    static Table table(Shell shell, int n) {
        int[] count = { 0 };
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table && count[0]++ == n));
    }

    /**
     * Each cell is followed by '|', row after row, with no row separator: rows a,b and c,d give
     * "a|b|c|d|".
     */
    static String cells(Table table) {
        return AppRun.ui(() -> {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < table.getItemCount(); i++)
                for (int j = 0; j < table.getColumnCount(); j++) s.append(table.getItem(i).getText(j)).append('|');
            return s.toString();
        });
    }

    static void close(Shell shell) {
        AppRun.ui(() -> { shell.close(); return null; });
    }

    @Test
    void everyChoiceOpensItsWindowOnDatabaseRows() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            // Each entry is a choice number, the title words for dialog, and a value that must
            // appear in the first table.
            String[][] tables = { { "1", "特定商品銷售兌換管理參數作業|d_other_set", "每日兌換上限" }, { "2", "特定商品銷售兌換編號設定作業|d_other_prd", "拿鐵咖啡" },
                    { "6", "特定商品量多特價設定作業|d_other_discount_prd", "240" }, { "7", "咖啡寄杯商品設定作業|d_other_order_prd", "拿鐵咖啡寄杯20杯" } };
            for (String[] t : tables) {
                Shell shell = open(Integer.parseInt(t[0]), t[1]);
                AppRun.waitFor(t[1] + " rows", () -> cells(table(shell, 0)).contains(t[2]));
                close(shell);
            }
            // Choice 3 must list 3 sales, and its second table starts on the details of the last
            // sale.
            Shell sales = open(3, "d_other_tran|王小明 特定商品銷售兌換交易瀏覽作業|165點|150元");
            assertEquals(3, AppRun.ui(() -> table(sales, 0).getItemCount()));
            assertTrue(cells(table(sales, 1)).contains("拿鐵咖啡"), "the details of the last sale");
            // setSelection sends no Selection event in SWT, so the listener is notified by hand.
            AppRun.ui(() -> { Table t = table(sales, 0); t.setSelection(0); t.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event()); return null; });
            AppRun.waitFor("the details of the first sale", () -> !cells(table(sales, 1)).contains("拿鐵咖啡") && cells(table(sales, 1)).contains("|40|40|"));
            close(sales);
            Shell cups = open(8, "d_other_order_tran|王小明 咖啡寄杯交易瀏覽作業");
            assertEquals(2, AppRun.ui(() -> table(cups, 0).getItemCount()));
            // The selection is re-sent on each poll until the first deposit's two pick-ups appear.
            AppRun.waitFor("the pick-ups are shown for the first deposit", () -> {
                Table t = table(cups, 0);
                t.setSelection(0);
                t.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
                return table(cups, 1).getItemCount() == 2;
            });
            close(cups);
            AppRun.exit();
        });
    }

    @Test
    void editAndVoidInReportWindowAreSavedAndUndone() throws Throwable {
        // The sale under test is the one of island 2 with amount 110.
        String last = "island='2' and amount=110";
        AppRun.run(() -> {
            AppRun.login();
            Shell sales = open(3, "特定商品銷售兌換交易瀏覽作業");
            AppRun.click(sales, "編輯");
            // Field 11 takes the carrier number; after 不存檔 and 是 the 編輯 button must be enabled
            // again and carrier_no still empty.
            AppRun.type(sales, 11, "/XYZ9999");
            AppRun.click(sales, "不存檔");
            AppRun.click(AppRun.dialog("是否放棄修改"), "是");
            AppRun.waitFor("the edit dropped", () -> AppRun.find(sales, c -> c instanceof org.eclipse.swt.widgets.Button
                    && ((org.eclipse.swt.widgets.Button) c).getText().equals("編輯") && c.getEnabled()) != null);
            assertEquals("", query("select carrier_no from d_other_tran where " + last));
            AppRun.click(sales, "編輯");
            AppRun.type(sales, 11, "/XYZ9999");
            AppRun.click(sales, "存檔");
            AppRun.waitFor("the edit saved", () -> { try { return "/XYZ9999".equals(query("select carrier_no from d_other_tran where " + last)); } catch (Exception e) { return false; } });
            // After the save, the sale must still have its 2 detail lines.
            assertEquals("2", query("select count(*) from d_other_tran_detl d join d_other_tran t using (island, tran_time) where t." + last.replace(" and ", " and t.")));
            AppRun.click(sales, "交易作廢");
            AppRun.click(AppRun.dialog("是否確定交易作廢 1 筆"), "是");
            // A void_time of 19 characters counts as set; after the restore it must be empty.
            AppRun.waitFor("the sale voided", () -> { try { return query("select void_time from d_other_tran where " + last).length() == 19; } catch (Exception e) { return false; } });
            AppRun.click(sales, "交易作廢還原");
            AppRun.click(AppRun.dialog("是否確定交易作廢還原 1 筆"), "是");
            AppRun.waitFor("the void undone", () -> { try { return query("select void_time from d_other_tran where " + last).isEmpty(); } catch (Exception e) { return false; } });
            close(sales);
            AppRun.exit();
        });
        // returning 1 gives the update a result set, which executeQuery in query needs; this puts
        // carrier_no back after the run.
        query("update d_other_tran set carrier_no='' where " + last + " returning 1");
    }

    @Test
    void reportsMakePdfOfTheRangeOrSayNoData() throws Throwable {
        String month = query("select substr(tran_time, 1, 7) from d_other_tran order by tran_time desc");
        String day = query("select substr(tran_time, 1, 10) from d_other_tran where amount = 110");
        // The report fields take ROC years: "2025/03/14" becomes 2025 - 1911 = 114, giving
        // "114/03/14".
        String rocDay = (Integer.parseInt(day.substring(0, 4)) - 1911) + day.substring(4);
        AppRun.run(() -> {
            AppRun.login();
            File pdf = new File(AppContext.stationConfig.pdfDir, "other_detail_1.pdf");
            Shell range = open(4, "請輸入報表日期範圍");
            AppRun.type(range, 0, rocDay);
            AppRun.type(range, 1, rocDay);
            AppRun.click(range, "確定");
            AppRun.waitFor("other_detail_1.pdf", () -> pdf.length() > 0);
            String text = text(pdf);
            // The one-day range must take in the 110 sale and leave out the 40 one.
            assertTrue(text.contains("交易分析表") && text.contains("拿鐵咖啡") && text.contains("110") && !text.contains("40"), text);
            range = open(5, "請輸入報表月份範圍");
            AppRun.type(range, 0, month);
            AppRun.type(range, 1, month);
            AppRun.click(range, "確定");
            File daily = new File(AppContext.stationConfig.pdfDir, "other_detail_2.pdf");
            AppRun.waitFor("other_detail_2.pdf", () -> daily.length() > 0);
            assertTrue(text(daily).contains("每日統計表") && text(daily).contains("165"), text(daily));
            for (String year : new String[] { "100", "abc" }) {                   // a range without sales, a mistyped year
                range = open(4, "請輸入報表日期範圍");
                AppRun.type(range, 0, year + "/01/01");
                AppRun.type(range, 1, year + "/01/31");
                AppRun.click(range, "確定");
                // the native message box (a window of this process with no title under Xvfb); the UI thread waits on it
                String box = "";
                // Polls up to 100 times at 200 ms for a visible window of this JVM whose name is
                // empty, and keeps the last one found.
                for (int i = 0; i < 100 && box.isEmpty(); i++) {
                    AppRun.sleep(200);
                    for (String window : xdotool("search", "--onlyvisible", "--pid", String.valueOf(ProcessHandle.current().pid()), "--class", ".").split("\\s+"))
                        if (window.length() > 0 && xdotool("getwindowname", window).isEmpty()) box = window;
                }
                // other_detail_1.pdf must not exist while the box is shown.
                assertTrue(!pdf.exists() && box.length() > 0, "無法產生報表 查無資料 is shown");
                // The box must be focused before Return reaches it, since the UI thread stays
                // blocked until it closes.
                xdotool("windowfocus", "--sync", box, "key", "Return");
            }
            AppRun.exit();
        });
        // the PDF viewers the reports opened
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(AppContext.stationConfig.pdfDir)).forEach(ProcessHandle::destroy);
    }

    static String text(File pdf) throws Exception {
        // Only the text of page 1 is read.
        return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
    }

    /**
     * Runs xdotool on the JVM's own DISPLAY and returns its trimmed output; any exception gives
     * "", which the callers treat as no window.
     */
    static String xdotool(String... args) {
        try {
            String[] command = new String[args.length + 1];
            command[0] = "xdotool";
            System.arraycopy(args, 0, command, 1, args.length);
            return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
