/*
 * Exercises the 明細編輯 editor opened from a shift window. Changes made in its field table and its
 * product-line table must reach d_tran and d_tran_detl, and refused or forbidden edits must leave
 * the stored values in place. Tests seed rows over JDBC and use statically imported helpers such
 * as prepare, open, table, query, TRAN and SHIFT. The helpers cell and enter post clicks and typed
 * values to the display thread, and waitDb polls the database until the expected value appears.
 * Each test first deletes the shift's shift_mark row, since a locked shift refuses editing, as the
 * last test shows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static unnamed.AppRun.*;
import static unnamed.ShiftReport2Test.*;
import static unnamed.ShiftWindowsTest.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

// 班報明細編輯 (EditTablePanel): 交易欄位 (CellClickListener) 與商品明細 (CellEditListener2) 的修改寫回 d_tran / d_tran_detl
class TransactionEditTest {
    /**
     * DETL is derived from the TRAN table name: a name of the form d_tran_<suffix> becomes
     * d_tran_detl_<suffix>. KEY picks out the 10:00 transaction on island 01, gun 01.
     */
    static final String DETL = TRAN.replace("d_tran_", "d_tran_detl_"), KEY = " where island='01' and gun_no='01' and tran_time='2000/01/01 10:00:00'";

    // 點表格的一格 (MouseDown), 之後在開出的編輯框輸入並按 Enter
    static void cell(Table t, int row, int col) {
        // Posted asynchronously, so the method returns before the click happens; callers such as
        // enter must wait for its effect.
        MainFrame.display.asyncExec(() -> {
            Rectangle r = t.getItem(row).getBounds(col);
            Event e = new Event();
            e.x = r.x + 3;
            // Aims 3 pixels inside the cell's left edge at its vertical middle, so the table's hit
            // test maps the event to that row and column.
            e.y = r.y + r.height / 2;
            t.notifyListeners(SWT.MouseDown, e);
        });
    }

    static void enter(Table t, String value) {
        // The editor counts as open once a Text child exists under the table; typing into it any
        // earlier would find nothing.
        waitFor("the cell editor", () -> find(t, c -> c instanceof Text) != null);
        MainFrame.display.asyncExec(() -> {
            Text text = (Text) find(t, c -> c instanceof Text);
            text.setText(value);
            Event e = new Event();
            // A Return traversal commits the edit, the same as pressing Enter.
            e.detail = SWT.TRAVERSE_RETURN;
            text.notifyListeners(SWT.Traverse, e);
        });
    }

    // 10:00 的交易只有一行商品: 礦泉水 2 x 20
    static void oneLine(Statement s) throws Exception {
        // Deleting first guarantees exactly one line for the KEY transaction on every run: seq 1,
        // qty 2, price 20, amount 40.
        s.execute("delete from " + DETL + KEY);
        s.execute("insert into " + DETL + " (shift, island, gun_no, tran_time, seq, tax_type, class, product_id, product_name, qty, price, amt) values ('"
                + SHIFT + "', '01', '01', '2000/01/01 10:00:00', 1, 'TX', '104', 'P0001', '礦泉水', 2, 20, 40)");
    }

    // 明細編輯的交易清單, 選取第一筆後其欄位與商品明細
    static Table[] firstTransaction(Shell editor) {
        Table rows = table(editor);
        // Collects the first three tables in the order find visits them, stopping at the third. In
        // the tests, t[0] is the transaction list, t[1] the 16-row field table and t[2] the
        // product lines.
        Table[] t = ui(() -> { Table[] all = new Table[3]; int[] n = { 0 }; find(editor, x -> { if (x instanceof Table) all[n[0]++] = (Table) x; return n[0] == 3; }); return all; });
        waitFor("the transactions", () -> rows.getItemCount() == 2);
        // setSelection fires no Selection event in SWT, so the event is sent by hand to load the
        // detail tables.
        ui(() -> { rows.setSelection(0); rows.notifyListeners(SWT.Selection, new Event()); return null; });
        waitFor("the detail", () -> t[1].getItemCount() == 16 && t[2].getItemCount() == 2);
        return t;
    }

    static void waitDb(Connection c, String sql, String value) {
        // A failing query counts as "not yet", so the wait keeps polling until the timeout.
        waitFor(sql + " = " + value, () -> { try { return value.equals(query(c, sql)); } catch (Exception e) { return false; } });
    }

    // 重新載入交易明細 (點 2島金額 的表頭): 3S 的交易 (pos_data tran) 以其時間 (台灣時間, 本機時區不論) 與商品明細 (tran_detl) 複製到 d_tran / d_tran_detl
    @Test
    void reloadsAnIslandsTransactionsWithTheirTimesAndLines() throws Throwable {
        String key = " where island='02' and gun_no='03' and tran_time='2000/01/01 13:05:00'";
        try (Connection c = inv(); Statement s = c.createStatement(); Connection p = pos(); Statement ps = p.createStatement()) {
            prepare(s);
            s.execute("delete from " + DETL + key);
            // Clears this shift's lock and its POS transactions, then inserts one 13:05 sale with
            // two lines that carry no product names. The names expected later must therefore be
            // supplied during the copy.
            ps.execute("delete from shift_mark where shift='" + SHIFT + "'");
            ps.execute("delete from tran where shift='" + SHIFT + "'");
            ps.execute("delete from tran_detl" + key);
            ps.execute("insert into tran (shift, island, gun_no, tran_time, payment, tran_amt, real_amt) values ('" + SHIFT + "', '02', '03', '2000/01/01 13:05:00', '900', 100, 100)");
            ps.execute("insert into tran_detl (island, gun_no, tran_time, seq, product_id, class, qty, price, amt) values ('02', '03', '2000/01/01 13:05:00', 1, '113F1009', '101', 2, 30, 60),"
                    + " ('02', '03', '2000/01/01 13:05:00', 2, 'P0001', '104', 2, 20, 40)");
            run(() -> { try {
                Shell window = open();
                Table sum = InvoiceRecordsTest.table(window, 1);
                // Selecting column 4 of the summary table's header (2島金額) opens the editor for the
                // whole shift.
                MainFrame.display.asyncExec(() -> sum.getColumn(4).notifyListeners(SWT.Selection, new Event()));
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                click(editor, "重新載入交易明細");
                InvoiceRecordsTest.answer(true);
                Table rows = table(editor);
                // Two transactions are already in the shift, so the copied one appears as the
                // third row.
                waitFor("the copied transaction", () -> rows.getItemCount() == 3 && rows.getItem(2).getText(2).equals("2000/01/01 13:05:00"));
                assertEquals("1 92無鉛汽油 60,2 礦泉水 40", query(c, "select string_agg(seq || ' ' || product_name || ' ' || amt, ',' order by seq) from " + DETL + key));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            } catch (Throwable e) { e.printStackTrace(); throw e; } });
        }
    }

    // 序 12 簽帳車號的名稱: 列出該筆簽帳客戶 (序 11) 的車 (pos_data car_data), 選的車號寫回 d_tran; 沒有簽帳客戶時只提示 請先設定簽帳客戶編號!!
    @Test
    void picksACarOfTheChargeCustomer() throws Throwable {
        String other = " where island='01' and gun_no='01' and tran_time='2000/01/01 11:00:00'";
        try (Connection c = inv(); Statement s = c.createStatement(); Connection p = pos(); Statement ps = p.createStatement()) {
            prepare(s);
            // Only the KEY transaction gets customer C009; the 11:00 transaction keeps no
            // customer.
            s.execute("update " + TRAN + " set cust_id='C009'" + KEY);
            ps.execute("delete from shift_mark where shift='" + SHIFT + "'");
            ps.execute("delete from car_data where car_no like 'PKR-%'");
            // Two cars belong to C009 and one to C008, so a list showing exactly two cars proves
            // it is filtered by customer.
            ps.execute("insert into car_data (car_no, cust_id) values ('PKR-0001', 'C009'), ('PKR-0002', 'C009'), ('PKR-0003', 'C008')");
            run(InvoiceRecordsTest.closing(() -> {
                Shell window = open();
                click(window, "全部");
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                Table rows = table(editor);
                // The second table under the editor is the field table.
                Table fields = ui(() -> { Table[] all = new Table[2]; int[] n = { 0 }; find(editor, x -> { if (x instanceof Table) all[n[0]++] = (Table) x; return n[0] == 2; }); return all[1]; });
                waitFor("the transactions", () -> rows.getItemCount() == 2);
                ui(() -> { rows.setSelection(0); rows.notifyListeners(SWT.Selection, new Event()); return null; });
                // Row 10 is 序 11, whose third column shows the charge customer.
                waitFor("the fields", () -> fields.getItemCount() == 16 && fields.getItem(10).getText(2).equals("C009"));
                cell(fields, 11, 1);
                Shell cars = dialog("car_data@C009");
                // cells joins column 0 with a comma after each value, hence the trailing comma.
                assertEquals("PKR-0001,PKR-0002,", CommandsTest.cells(CommandsTest.table(cars), 0));
                StationLookupTest.pick(cars, "PKR-0002");
                waitDb(c, "select cust_car_no from " + TRAN + KEY, "PKR-0002");
                ui(() -> { rows.setSelection(1); rows.notifyListeners(SWT.Selection, new Event()); return null; });
                // The second transaction has no customer, so its 序 11 value is empty.
                waitFor("the other transaction", () -> fields.getItem(10).getText(2).isEmpty());
                cell(fields, 11, 1);
                InvoiceRecordsTest.answer(true);
                // Dismissing the prompt must not open any car_data lookup.
                assertNull(ui(() -> { for (Shell shell : MainFrame.display.getShells()) if (shell.getText().startsWith("car_data")) return shell; return null; }));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            }));
            // Checked after run ends: the car chosen for the first transaction was not written to
            // the other one.
            assertEquals("", query(c, "select cust_car_no from " + TRAN + other));
        }
    }

    // 資料庫拒收的修改: 提示存檔失敗, 欄位與商品明細顯示所存的值; 被拒的商品行不會刪掉原來那行
    @Test
    void aRefusedEditSaysSoAndKeepsTheStoredLine() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement(); Connection p = pos(); Statement ps = p.createStatement()) {
            prepare(s);
            // The transaction is given an an_mark before editing.
            s.execute("update " + TRAN + " set an_mark='118'" + KEY);
            oneLine(s);
            ps.execute("delete from shift_mark where shift='" + SHIFT + "'");
            run(InvoiceRecordsTest.closing(() -> {
                Shell window = open();
                click(window, "全部");
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                Table[] t = firstTransaction(editor);
                // 加點 (序 18) 打成 5- (驗證只擋單鍵): 不是整數
                cell(t[1], 1, 5);
                enter(t[1], "5-");
                InvoiceRecordsTest.answer(true);
                // The refused input is replaced by the stored 0.
                waitFor("the stored points", () -> t[1].getItem(1).getText(5).equals("0"));
                // 數量 12345678 超過欄位 (numeric(10,3))
                cell(t[2], 0, 5);
                enter(t[2], "12345678");
                InvoiceRecordsTest.answer(true);
                // Column 5 is the quantity and column 7 the amount; both show the stored values 2
                // and 40 again.
                waitFor("the stored line", () -> t[2].getItem(0).getText(5).equals("2") && t[2].getItem(0).getText(7).equals("40"));
                assertEquals("2.000 40", query(c, "select qty || ' ' || amt from " + DETL + KEY));
                // The transaction total keeps its stored 800; the refused line did not change it.
                assertEquals("800", query(c, "select tran_amt from " + TRAN + KEY));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            }));
        }
    }

    @Test
    void editsAFieldAndAProductLine() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement();
             Connection pos = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
            prepare(s);
            // AB12345600 is the starting invoice; the edit below moves it to the next number.
            s.execute("update " + TRAN + " set an_mark='118', invoice='AB12345600'" + KEY);
            oneLine(s);
            pos.createStatement().execute("delete from shift_mark where shift='" + SHIFT + "'");
            run(() -> { try {
                Shell window = open();
                click(window, "全部");
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                Table[] t = firstTransaction(editor);
                Table rows = t[0];
                // 發票號碼 (第 9 列右邊) 在購買區間內: 寫回, 發票金額 = 實收
                cell(t[1], 9, 5);
                waitFor("the cell editor", () -> find(t[1], x -> x instanceof Text) != null);
                ui(() -> { t[2].notifyListeners(SWT.MouseHover, new Event()); return null; });   // 滑鼠停在商品明細上, 編輯框仍在
                enter(t[1], "AB12345601");
                // invoice_amt is checked alongside the invoice: it becomes 800.
                waitDb(c, "select invoice || ' ' || invoice_amt from " + TRAN + KEY, "AB12345601 800");
                // 區間外的號碼被拒 (提示後清除)
                cell(t[1], 9, 5);
                enter(t[1], "AB99999999");
                InvoiceRecordsTest.answer(true);
                // After the refusal, the invoice column is emptied rather than left at the
                // previous number.
                waitDb(c, "select invoice from " + TRAN + KEY, "");
                // 商品明細的數量: 金額 = 數量 x 單價, 交易金額 = 各行合計, 清單跟著變
                cell(t[2], 0, 5);
                enter(t[2], "3");
                // 3 × 20 = 60. Since this is the only line, the transaction total also becomes 60.
                waitDb(c, "select qty || ' ' || amt from " + DETL + KEY, "3.000 60");
                waitDb(c, "select tran_amt from " + TRAN + KEY, "60");
                // Column 4 of the transaction list shows the new total.
                waitFor("the list's amount", () -> rows.getItem(0).getText(4).equals("60"));
                // 已鎖定的班別 (shift_mark status 1) 不得編輯
                pos.createStatement().execute("insert into shift_mark (shift, status) values ('" + SHIFT + "', 1)");
                cell(t[1], 9, 5);
                InvoiceRecordsTest.answer(true);
                // No editor opens on a locked shift, so no Text child appears.
                assertNull(ui(() -> find(t[1], x -> x instanceof Text)));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            } catch (Throwable e) { e.printStackTrace(); throw e; } });
            // Read after the program exits: the refused number left the invoice column empty.
            assertEquals("", query(c, "select invoice from " + TRAN + KEY));
        } finally {
            // Removes the lock inserted above even on failure, so later tests on this shift can
            // still edit.
            try (Connection pos = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
                pos.createStatement().execute("delete from shift_mark where shift='" + SHIFT + "'");
            }
        }
    }
}
