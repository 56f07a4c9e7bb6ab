/*
 * Tests the form windows of 進銷存作業 and 班報作業 against inv_data. form clears earlier forms with the
 * same mark, adds a two-line form, saves it, and checks the seq:qty string of its lines and an
 * optional computed total. It then changes the second line's quantity, tries a save that the
 * database refuses (after which the header row and lines must be unchanged), abandons the edit,
 * and deletes the form along with any point lines. Other tests cover the product lookup of a
 * purchase line, the shift and nozzle locks with their history, the stock count buttons with a
 * server job answered by hand, the coupon detail windows, and the supplier and product file
 * windows. Every run is wrapped in InvoiceRecordsTest.closing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppRun.*;
import static unnamed.ShiftWindowsTest.*;

import app.invoice.AppContext;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

// 進銷存作業 (C01-C04) 與班報作業 (B11, B12) 的表單視窗 (app.form.ReportWindow): 新增兩行的表單, 修改, 被拒的存檔, 刪除; 班別與油槍的鎖定設定
class ReportWindowTest {

    static Shell open(String button, String function) {
        // The forms read inv_data, so the test waits until the connection is open before clicking.
        waitFor("inv_data", () -> AppContext.invConnection != null);
        clickMain(button);
        click(dialog(button), function);
        return dialog(function);
    }

    // 編輯中明細第 row 行第 col 欄的輸入框
    static void cell(Shell shell, int row, int col, String value) {
        // Each child of the detail table carries its TableEditor as data, and the cast relies on
        // this; the editor on the given row and column gets the value.
        ui(() -> {
            Table t = PromoMenuTest.table(shell, 1);
            for (Control c : t.getChildren())
                if (((TableEditor) c.getData()).getItem() == t.getItem(row) && ((TableEditor) c.getData()).getColumn() == col) ((Text) c).setText(value);
            return null;
        });
    }

    // 表頭第 n 個輸入框, 離開時查名稱 (如廠商名稱)
    static void field(Shell shell, int n, String value) {
        type(shell, n, value);
        // setText does not move focus, so FocusOut is sent by hand to the n-th Text to run its
        // name lookup; it is counted as in PromoMenuTest.table.
        ui(() -> { int[] i = { 0 }; find(shell, c -> c instanceof Text && i[0]++ == n).notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event()); return null; });
    }

    static void confirm(String words) {
        click(dialog(words), "是");
    }

    // 新增: 表頭各欄 fields {第幾個輸入框, 值} (第一個的值標記此表單, 存於 mark 欄), 兩行明細 lines {欄: 值}; 存檔 (計算的 total {運算式, 值}); 改第二行的數量 (欄 qty) 再存檔;
    // 第一行的欄 refused[0] 改為資料庫拒收的 refused[1]: 什麼都沒改; 刪除 (點券收支: 連同兌換點數明細)
    static void form(String function, String table, String mark, String[][] fields, String[][] lines, int qty, String[] total, String... refused) throws Throwable {
        // Lines of d_exg_tran are in d_exg_prd, and other tables use table + "_detl"; for
        // d_prd_inx with note T19, form is "from d_prd_inx t where t.note='T19'".
        String details = table.equals("d_exg_tran") ? "d_exg_prd" : table + "_detl", form = "from " + table + " t where t." + mark + "='" + fields[0][1] + "'";
        // Joins lines to their header on tran_time (and island for d_exg_tran), reusing form's
        // where clause: "from d_prd_inx_detl d join d_prd_inx t using (tran_time) where
        // t.note='T19'".
        String detail = "from " + details + " d join " + table + " t using (tran_time" + (table.equals("d_exg_tran") ? ", island)" : ")") + form.substring(form.indexOf(" where"));
        try (Connection c = inv(); Statement s = c.createStatement()) {
            // The replace turns form into "from d_prd_inx where note='T19'", so the header delete
            // runs after its lines are gone.
            s.execute("delete from " + details + " where tran_time in (select tran_time " + form + "); delete " + form.replace(" t where t.", " where "));
            run(InvoiceRecordsTest.closing(() -> {
                login();
                Shell window = open("進銷存作業", function);
                // The first tool item must read 新增 and be enabled.
                assertTrue(ui(() -> find(window, x -> x instanceof ToolBar && ((ToolBar) x).getItem(0).getText().equals("新增")).isEnabled()));
                ShiftReport2Test.tool(window, "新增");
                // Edit mode shows up as editor controls appearing in the detail table.
                waitFor("edit mode", () -> PromoMenuTest.table(window, 1).getChildren().length > 0);
                for (String[] f : fields) field(window, Integer.parseInt(f[0]), f[1]);
                // Each lines row alternates column and value, and its last value must be the
                // quantity, since the check below expects it; {"1","P0001",…,"3","10"} gives
                // "1:10".
                for (int r = 0; r < 2; r++) for (int k = 0; k < lines[r].length; k += 2) cell(window, r, Integer.parseInt(lines[r][k]), lines[r][k + 1]);
                click(window, "存檔");
                // Gives the lines as "seq:qty" pairs ordered by seq, or null once there are none.
                String[] sql = { "select string_agg(d.seq || ':' || d.qty, ',' order by d.seq) " + detail };
                waitFor("the saved form", () -> { try { return query(c, sql[0]) != null; } catch (Exception e) { return false; } });
                assertEquals("1:" + lines[0][lines[0].length - 1] + ",2:" + lines[1][lines[1].length - 1], query(c, sql[0]));
                // For the purchase, 10 × 20 + 5 × 30 = 350 must equal amount.
                if (total != null) assertEquals(total[1], query(c, "select " + total[0] + " " + form));
                click(window, "編輯");
                cell(window, 1, qty, "7");
                click(window, "存檔");
                waitFor("the changed line", () -> { try { return query(c, sql[0]).endsWith(",2:7"); } catch (Exception e) { return false; } });
                // The whole header row as text, so any change to any column fails the later
                // equality.
                String before = query(c, "select t::text " + form);
                click(window, "編輯");
                // A value 21 characters long goes into the refused column, the save fails, and the
                // second line's 8 must not be stored.
                cell(window, 0, Integer.parseInt(refused[0]), refused[1]);
                cell(window, 1, qty, "8");
                click(window, "存檔");
                InvoiceRecordsTest.answer(true);   // 存檔失敗
                assertEquals(before, query(c, "select t::text " + form));
                assertEquals("1:" + lines[0][lines[0].length - 1] + ",2:7", query(c, sql[0]));
                // Leaving edit mode returns the window to showing the form, with no editors.
                click(window, "不存檔");
                confirm("是否放棄修改");
                waitFor("the form shown", () -> PromoMenuTest.table(window, 1).getChildren().length == 0);
                String key = query(c, "select tran_time " + form);
                // For coupon forms a point line is added first, so the delete is shown to remove
                // d_exg_point rows too; on conflict lets a rerun pass.
                if (table.equals("d_exg_tran")) s.execute("insert into d_exg_point select shift, tran_time, island, 1, 'PT9', 100, '0' " + form + " on conflict do nothing");   // a point line
                ShiftReport2Test.tool(window, "刪除");
                confirm("是否確定刪除 1 筆");
                waitFor("the deleted form", () -> { try { return query(c, "select count(*) " + form).equals("0"); } catch (Exception e) { return false; } });
                assertEquals(null, query(c, sql[0]));
                // For tables other than d_exg_tran no point line was added, so this count is 0
                // either way.
                assertEquals("0", query(c, "select count(*) from d_exg_point where tran_time='" + key + "'"));
                ui(() -> { window.close(); return null; });
                exit();
            }));
        }
    }

    @Test
    void purchaseFormIsSavedChangedAndDeleted() throws Throwable {
        // Field 10 is the note that marks the form, and field 2 the supplier.
        form("進貨單", "d_prd_inx", "note", new String[][] { { "10", "T19" }, { "2", "S002" } },
                new String[][] { { "1", "P0001", "2", "礦泉水 600ml", "4", "20", "3", "10" }, { "1", "P0002", "2", "面紙一串", "4", "30", "3", "5" } }, 3, new String[] { "amount || '/' || tax", "350/17" }, "1", "P".repeat(21));
    }

    @Test
    void adjustmentFormIsSavedChangedAndDeleted() throws Throwable {
        form("商品調整單", "d_prd_iox", "mark1", new String[][] { { "2", "T19" } },
                new String[][] { { "1", "P0001", "2", "礦泉水 600ml", "3", "-2" }, { "1", "P0002", "2", "面紙一串", "3", "-1" } }, 3, null, "1", "P".repeat(21));
    }

    // 進貨單的新一行: 商品編號打入商品碼, 離開該格時帶出年度商品檔的商品編號, 名稱, 進價, 數量 1; 數量不收字母; 存檔
    @Test
    void purchaseLineLooksUpTheProductAndTakesOnlyNumbers() throws Throwable {
        // The product file's name ends in the first three characters of rocDate(0), the ROC year,
        // for example d_prd_114.
        String product = "d_prd_" + rocDate(0).substring(0, 3), form = " from d_prd_inx where note='T19B'";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            // clear removes the form, its lines and the test product; it runs before and after the
            // test.
            String clear = "delete from d_prd_inx_detl where tran_time in (select tran_time" + form + "); delete" + form + "; delete from " + product + " where id='T19B'";
            s.execute(clear + "; insert into " + product + " (id, name, barcode, cost) values ('T19B', '測試餅乾', '4719019', 15)");
            run(InvoiceRecordsTest.closing(() -> {
                login();
                Shell window = open("進銷存作業", "進貨單");
                ShiftReport2Test.tool(window, "新增");
                waitFor("edit mode", () -> PromoMenuTest.table(window, 1).getChildren().length > 0);
                field(window, 10, "T19B");
                cell(window, 0, 1, "4719019");
                // FocusOut on the column-1 editor runs the barcode lookup that fills the line.
                ui(() -> { for (Control x : PromoMenuTest.table(window, 1).getChildren()) if (((TableEditor) x.getData()).getColumn() == 1) { x.notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event()); break; } return null; });
                // The letter typed into the quantity column must be rejected, so the line keeps
                // quantity 1.
                cell(window, 0, 3, "x");
                String line = PromoMenuTest.cells(PromoMenuTest.table(window, 1));
                // The line starts with an empty first cell, then id, name, quantity 1, price 15.0
                // and amount 15.0.
                assertTrue(line.startsWith("|T19B|測試餅乾|1|15.0|15.0||"), line);
                click(window, "存檔");
                waitFor("the saved line", () -> { try { return "T19B|測試餅乾|1|15.00|15.00".equals(query(c, "select pid||'|'||name||'|'||qty||'|'||price||'|'||amount from d_prd_inx_detl where tran_time=(select tran_time" + form + ")")); } catch (Exception e) { return false; } });
                ui(() -> { window.close(); return null; });
                exit();
            }));
            s.execute(clear);
        }
    }

    @Test
    void stockCountFormIsSavedChangedAndDeleted() throws Throwable {
        form("總盤點單", "d_prd_ivtx", "mark", new String[][] { { "3", "T19" } },
                new String[][] { { "1", "P0001", "2", "礦泉水 600ml", "4", "48", "5", "47" }, { "1", "P0002", "2", "面紙一串", "4", "10", "5", "10" } }, 5, new String[] { "(select string_agg(d.mark, ',' order by d.seq) from d_prd_ivtx_detl d where d.tran_time=t.tran_time)", "盤虧 -1," }, "3", "4".repeat(21));
    }

    @Test
    void couponFormIsSavedChangedAndDeleted() throws Throwable {
        // Field 5 is change_no, which marks the form, field 1 the time and field 2 the island.
        form("點券收支", "d_exg_tran", "change_no", new String[][] { { "5", "T19" }, { "1", "2026/12/01 10:00:00" }, { "2", "09" } },
                new String[][] { { "2", "P0002", "3", "面紙一串", "5", "300", "6", "1" }, { "2", "P0003", "3", "洗碗精", "5", "500", "6", "2" } }, 6, null, "2", "P".repeat(21));
    }

    // 班日報交易/槍號鎖定設定: 今天第 3 班 (尚無此列) 鎖定再解鎖, 明細記下每次設定; 油槍錶依 s_gun_lock 拒絕或接受該班油槍的編輯
    @Test
    void shiftAndNozzleLocksAreSetAndCleared() throws Throwable {
        // Today's third shift, for example "1140314_3".
        String shift = rocDate(0) + "_3", where = " where shift='" + shift + "'";
        try (Connection c = inv(); Statement s = c.createStatement()) {
            String clear = "delete from s_shift_lock" + where + "; delete from s_shift_lock_detl" + where + "; delete from s_gun_lock" + where + "; delete from s_gun_lock_detl" + where;
            s.execute(clear);
            run(InvoiceRecordsTest.closing(() -> {
                login();
                for (String[] w : new String[][] { { "班別結帳", "班日報交易鎖定設定", "s_shift_lock" }, { "油槍結帳", "班日報槍號鎖定設定", "s_gun_lock" } }) {
                    Shell window = open("班報作業", w[0]);
                    // Status 1 locks and 0 unlocks; option holds a copy that the lambdas can use.
                    for (int status = 1; status >= 0; status--) {
                        int option = status;
                        click(window, w[1]);
                        Shell[] pick = { null };
                        // The picker is found by its exact title "shift" among all shells.
                        waitFor("the shift picker", () -> { for (Shell x : MainFrame.display.getShells()) if (x.getText().equals("shift")) pick[0] = x; return pick[0] != null; });
                        ui(() -> {
                            java.time.LocalDate d = java.time.LocalDate.now();
                            ((DateTime) find(pick[0], x -> x instanceof DateTime)).setDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
                            ((Combo) find(pick[0], x -> x instanceof Combo)).select(2);
                            return null;
                        });
                        click(pick[0], "確定");
                        Shell choice = dialog(w[1] + " " + shift);
                        ui(() -> { ((List) find(choice, x -> x instanceof List)).select(option); return null; });
                        click(choice, "確定");
                        waitFor("the status", () -> { try { return String.valueOf(option).equals(query(c, "select status from " + w[2] + where)); } catch (Exception e) { return false; } });
                        // For the nozzle lock, LogUtil.isOilLocked must agree with the status just
                        // set.
                        if (w[2].equals("s_gun_lock")) assertEquals(status == 1, app.invoice.LogUtil.isOilLocked(shift));
                    }
                    // Each setting adds a detail row, so the lock then unlock gives "1:1,2:0".
                    assertEquals("1:1,2:0", query(c, "select string_agg(seq || ':' || status, ',' order by seq) from " + w[2] + "_detl" + where));
                    ui(() -> { window.close(); return null; });
                }
                exit();
            }));
            s.execute(clear);
        }
    }

    // 總盤點單的按鈕, 對選取的一筆 (昨天的範例): 快速新增盤點商品, 列印盤點表, 更新庫存量 (主機對明細各商品的校正作業)
    @Test
    void stockCountButtonsAddProductsPrintAndUpdateStock() throws Throwable {
        String form = " from d_prd_ivtx_detl where tran_time=(select max(tran_time) from d_prd_ivtx)", year = rocDate(0).substring(0, 3);
        try (Connection c = inv(); Statement s = c.createStatement()) {
            s.execute("delete" + form + " and seq>1");
            run(InvoiceRecordsTest.closing(() -> {
                login();
                Shell window = open("進銷存作業", "總盤點單");
                click(window, "快速新增盤點商品");
                confirm("是否快速新增盤點商品");
                waitFor("the product file's lines", () -> PromoMenuTest.cells(PromoMenuTest.table(window, 1)).contains("2|3001|礦泉水600ml|4710001|40|40|"));
                java.io.File pdf = new java.io.File(AppContext.stationConfig.pdfDir, "stock_count.pdf");
                // The old file is deleted, so a length above 0 proves that a new file was written.
                pdf.delete();
                click(window, "列印盤點表");
                waitFor("stock_count.pdf", () -> pdf.length() > 0);
                assertTrue(PromoMenuTest.text(pdf).contains("礦泉水600ml"), PromoMenuTest.text(pdf));
                click(window, "更新庫存量");
                confirm("是否更新庫存量");
                for (String id : new String[] { "P0001", "3001" }) {
                    // While the window waits the UI does not answer, so d_report is polled up to
                    // 50 times at 200 ms for P0001 and then 3001, and each job is answered.
                    String code = "";   // 等候中的介面不回應: 直接查詢
                    for (int i = 0; i < 50 && !(code = String.valueOf(query(c, "select code from d_report where id='d_prd_calc'"))).startsWith(year + "@@" + id + "@@"); i++) sleep(200);
                    assertTrue(code.startsWith(year + "@@" + id + "@@"), code);
                    answerServerJob(c, "d_prd_calc", "select 1");
                }
                InvoiceRecordsTest.answer(true);   // 命令主機執行校正商品庫存結果 : 完成
                ui(() -> { window.close(); return null; });
                exit();
            }));
            s.execute("delete" + form + " and seq>1");
        }
        // Ends the viewer that was opened on stock_count.pdf.
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("stock_count.pdf")).forEach(ProcessHandle::destroy);
    }

    // 點券收支: 商品明細查詢 列出全部各筆的兌換商品; 贈品屋兌換點數 開啟點數明細的視窗, 其 贈品屋兌換商品 再開啟商品明細的視窗
    @Test
    void couponButtonsListProductsAndOpenThePointLines() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement()) {
            // Rows of island 08 are cleared before and after, and a form with one 環保袋 line is
            // inserted.
            s.execute("delete from d_exg_prd where island='08'; delete from d_exg_tran where island='08'");
            s.execute("insert into d_exg_tran (tran_time, island) values ('2026/01/01 08:00:00', '08'); insert into d_exg_prd (tran_time, island, seq, pid, name) values ('2026/01/01 08:00:00', '08', 1, 'P0009', '環保袋')");
            run(InvoiceRecordsTest.closing(() -> {
                login();
                Shell window = open("進銷存作業", "點券收支");
                // At first only the last form's line is shown; 商品明細查詢 must list the lines of every
                // form, with the island 08 line first.
                waitFor("the last form's line", () -> PromoMenuTest.cells(PromoMenuTest.table(window, 1)).equals("|1|P0002|面紙一串|0|300|1|0|0|0|"));
                click(window, "商品明細查詢");
                waitFor("every form's lines", () -> PromoMenuTest.cells(PromoMenuTest.table(window, 1)).equals("|1|P0009|環保袋|0|0|0|0|0|0||1|P0002|面紙一串|0|300|1|0|0|0|"));
                click(window, "贈品屋兌換點數");
                Shell points = dialog("贈品屋兌換點數");
                waitFor("the point lines", () -> PromoMenuTest.cells(PromoMenuTest.table(points, 1)).equals("|1|PT0001|300|0|"));
                click(points, "贈品屋兌換商品");
                Shell products = dialog("贈品屋兌換商品");
                waitFor("the product lines", () -> PromoMenuTest.cells(PromoMenuTest.table(products, 1)).contains("面紙一串"));
                // The windows are closed innermost first: products, then points, then the form
                // window.
                for (Shell x : new Shell[] { products, points, window }) InvoiceRecordsTest.close(x);
                exit();
            }));
            s.execute("delete from d_exg_prd where island='08'; delete from d_exg_tran where island='08'");
        }
    }

    // 進貨單的 廠商編號 開啟廠商檔 (d_prd_supply) 的表格視窗, 商品編號 開啟商品檔的
    @Test
    void purchaseButtonsOpenTheSupplierAndProductFiles() throws Throwable {
        run(InvoiceRecordsTest.closing(() -> {
            login();
            Shell window = open("進銷存作業", "進貨單");
            // Each entry is the button, a title word, and a text that the table's first column
            // must contain.
            for (String[] w : new String[][] { { "廠商編號", "d_prd_supply", "S002," }, { "商品編號", "d_prd_", "3001," } }) {
                click(window, w[0]);
                Shell file = dialog(w[0] + "|" + w[1]);
                waitFor(w[1] + " rows", () -> CommandsTest.cells(CommandsTest.table(file), 0).contains(w[2]));
                InvoiceRecordsTest.close(file);
            }
            InvoiceRecordsTest.close(window);
            exit();
        }));
    }
}
