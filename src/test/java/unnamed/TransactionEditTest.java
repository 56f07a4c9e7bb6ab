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
    static final String DETL = TRAN.replace("d_tran_", "d_tran_detl_"), KEY = " where island='01' and gun_no='01' and tran_time='2000/01/01 10:00:00'";

    // 點表格的一格 (MouseDown), 之後在開出的編輯框輸入並按 Enter
    static void cell(Table t, int row, int col) {
        MainFrame.display.asyncExec(() -> {
            Rectangle r = t.getItem(row).getBounds(col);
            Event e = new Event();
            e.x = r.x + 3;
            e.y = r.y + r.height / 2;
            t.notifyListeners(SWT.MouseDown, e);
        });
    }

    static void enter(Table t, String value) {
        waitFor("the cell editor", () -> find(t, c -> c instanceof Text) != null);
        MainFrame.display.asyncExec(() -> {
            Text text = (Text) find(t, c -> c instanceof Text);
            text.setText(value);
            Event e = new Event();
            e.detail = SWT.TRAVERSE_RETURN;
            text.notifyListeners(SWT.Traverse, e);
        });
    }

    static void waitDb(Connection c, String sql, String value) {
        waitFor(sql + " = " + value, () -> { try { return value.equals(query(c, sql)); } catch (Exception e) { return false; } });
    }

    @Test
    void editsAFieldAndAProductLine() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement();
             Connection pos = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
            prepare(s);
            s.execute("update " + TRAN + " set an_mark='118', invoice='AB12345600'" + KEY);
            s.execute("delete from " + DETL + KEY);
            s.execute("insert into " + DETL + " (shift, island, gun_no, tran_time, seq, tax_type, class, product_id, product_name, qty, price, amt) values ('"
                    + SHIFT + "', '01', '01', '2000/01/01 10:00:00', 1, 'TX', '104', 'P0001', '礦泉水', 2, 20, 40)");
            pos.createStatement().execute("delete from shift_mark where shift='" + SHIFT + "'");
            run(() -> { try {
                Shell window = open();
                click(window, "全部");
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                Table rows = table(editor);
                Table[] t = ui(() -> { Table[] all = new Table[3]; int[] n = { 0 }; find(editor, x -> { if (x instanceof Table) all[n[0]++] = (Table) x; return n[0] == 3; }); return all; });
                waitFor("the transactions", () -> rows.getItemCount() == 2);
                ui(() -> { rows.setSelection(0); rows.notifyListeners(SWT.Selection, new Event()); return null; });
                waitFor("the detail", () -> t[1].getItemCount() == 16 && t[2].getItemCount() == 2);
                // 發票號碼 (第 9 列右邊) 在購買區間內: 寫回, 發票金額 = 實收
                cell(t[1], 9, 5);
                enter(t[1], "AB12345601");
                waitDb(c, "select invoice || ' ' || invoice_amt from " + TRAN + KEY, "AB12345601 800");
                // 區間外的號碼被拒 (提示後清除)
                cell(t[1], 9, 5);
                enter(t[1], "AB99999999");
                InvoiceRecordsTest.answer(true);
                waitDb(c, "select invoice from " + TRAN + KEY, "");
                // 商品明細的數量: 金額 = 數量 x 單價, 交易金額 = 各行合計, 清單跟著變
                cell(t[2], 0, 5);
                enter(t[2], "3");
                waitDb(c, "select qty || ' ' || amt from " + DETL + KEY, "3.000 60");
                waitDb(c, "select tran_amt from " + TRAN + KEY, "60");
                waitFor("the list's amount", () -> rows.getItem(0).getText(4).equals("60"));
                // 已鎖定的班別 (shift_mark status 1) 不得編輯
                pos.createStatement().execute("insert into shift_mark (shift, status) values ('" + SHIFT + "', 1)");
                cell(t[1], 9, 5);
                InvoiceRecordsTest.answer(true);
                assertNull(ui(() -> find(t[1], x -> x instanceof Text)));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            } catch (Throwable e) { e.printStackTrace(); throw e; } });
            assertEquals("", query(c, "select invoice from " + TRAN + KEY));
        } finally {
            try (Connection pos = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:16888/pos_data", "sa", "<db-password>")) {
                pos.createStatement().execute("delete from shift_mark where shift='" + SHIFT + "'");
            }
        }
    }
}
