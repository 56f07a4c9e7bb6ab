/*
 * Drives the shift reconciliation window end to end through the running SWT app and checks the
 * effect in the inv_data and pos_data databases. Each test first calls prepare to reset today's
 * rows and seed two islands and two transactions. It then runs its UI steps inside run, where open
 * logs in, waits for both application connections and reaches the window. Because tool and
 * typeCash post their events with asyncExec, each step is followed by a waitFor, a dialog lookup
 * or a database poll rather than an immediate assertion, and every test ends by closing its shells
 * and calling exit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.AppRun.*;
import static unnamed.ShiftWindowsTest.*;

import app.invoice.AppContext;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

// 班報對帳 (ShiftReport2, B01): 班別清單, 明細編輯 (EditTablePanel) 與異動班別, 重建班報, 刪除班報
class ShiftReport2Test {
    // 今天的第 5 班 (預設範圍內最後一班, 開啟時即選取), 其 01 島兩筆交易
    static final String SHIFT = rocDate(0) + "_5", TARGET = rocDate(0) + "_4", TRAN = "d_tran_" + SHIFT.substring(0, 5);

    /**
     * Deletes and reseeds the rows of today's shifts; the deletes must run before the inserts so
     * reruns start from the same four rows.
     */
    static void prepare(Statement s) throws Exception {
        // SHIFT.substring(0, 8) is the seven-character date plus the underscore, so the like
        // pattern matches every shift of today; d_weather keeps that value in its date column
        // instead of shift.
        for (String t : new String[] { "d_cmn", "d_gun_shift", "d_weather", TRAN }) s.execute("delete from " + t + " where " + (t.equals("d_weather") ? "date" : "shift") + " like '" + SHIFT.substring(0, 8) + "%'");
        s.execute("insert into d_cmn (shift, island, amt_gun) values ('" + SHIFT + "', '01', 5000), ('" + SHIFT + "', '02', 100)");
        s.execute("insert into d_weather values ('" + SHIFT + "', '晴')");
        // Island 01 gets two transactions, 800 with payment 931 and VIP V1, and 300 with payment
        // 900; the later tests count on these amounts.
        s.execute("insert into " + TRAN + " (shift, island, gun_no, tran_time, tran_amt, real_amt, payment, vip_no) values ('" + SHIFT + "', '01', '01', '2000/01/01 10:00:00', 800, 800, '931', 'V1'),"
                + " ('" + SHIFT + "', '01', '01', '2000/01/01 11:00:00', 300, 300, '900', '')");
    }

    /**
     * The list wait ends only when the last row is SHIFT, so prepare must have run first, and the
     * returned window already has today's fifth shift loaded.
     */
    static Shell open() {
        login();
        waitFor("inv_data", () -> AppContext.invConnection != null && AppContext.posConnection != null);
        clickMain("班報作業");
        click(dialog("班報作業"), "對帳逐日資料處理");
        Shell window = dialog("對帳逐日資料處理");
        waitFor("the shift list", () -> table(window).getItemCount() > 0 && table(window).getItem(table(window).getItemCount() - 1).getText(0).equals(SHIFT));
        return window;
    }

    /**
     * Looks up the tool item by exact text on the UI thread; the find predicate returns true once
     * an item matches, which ends the search, and item stays null when none does.
     */
    static void tool(Shell shell, String text) {
        ToolItem item = ui(() -> {
            ToolItem[] found = { null };
            find(shell, c -> { if (c instanceof ToolBar) for (ToolItem i : ((ToolBar) c).getItems()) if (i.getText().equals(text)) found[0] = i; return found[0] != null; });
            return found[0];
        });
        // asyncExec returns without waiting for the handler, so the test can go on to answer any
        // dialog the handler opens.
        MainFrame.display.asyncExec(() -> item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
    }

    // 清單列出範圍內的班別; 全部 開啟所選班別的明細編輯, 勾選的交易異動到同月份的另一班
    @Test
    void listsShiftsAndMovesTransactionsInTheEditor() throws Throwable {
        // c stays open through the run lambda so the database checks inside it can use it.
        try (Connection c = inv(); Statement s = c.createStatement()) {
            prepare(s);
            run(() -> { try {
                Shell window = open();
                // 顯示範圍: 只列所輸入的班別區間; 中油點數: 該班的 VIP 交易
                click(window, "顯示範圍");
                Shell range = dialog("顯示範圍設定");
                // find returns the first Button with the CHECK style; it is ticked before the two
                // bounds are typed.
                ui(() -> { ((Button) find(range, w -> w instanceof Button && (w.getStyle() & SWT.CHECK) != 0)).setSelection(true); return null; });
                type(range, 0, SHIFT);
                type(range, 1, SHIFT);
                click(range, "確定");
                // Both bounds are SHIFT, so exactly one listed row is expected.
                waitFor("the chosen range", () -> table(window).getItemCount() == 1);
                click(window, "中油點數");
                Shell vip = dialog("中油VIP點數瀏覽");
                // Column 3 of the VIP table holds vip_no, so V1 picks out the 800 transaction.
                waitFor("the VIP transaction", () -> table(vip).getItemCount() == 1 && table(vip).getItem(0).getText(3).equals("V1"));
                ui(() -> { vip.close(); return null; });
                click(window, "全部");
                Shell editor = dialog(SHIFT + " 全部 明細編輯");
                Table rows = table(editor);
                // Rows come in tran_time order: row 0 is the 10:00 transaction of 800, row 1 the
                // 11:00 one of 300.
                waitFor("the shift's transactions", () -> rows.getItemCount() == 2 && rows.getItem(0).getText(2).equals("2000/01/01 10:00:00"));
                ui(() -> { rows.getItem(0).setChecked(true); rows.setSelection(1); return null; });   // 另一筆 (最後一列) 選取時異動
                click(editor, "異動班別");
                // The move asks for authorisation, then the target shift, then a confirmation, and
                // the answers must follow in that order.
                InvoiceWindowsTest.authorise("1234");
                Shell target = dialog("目地班別");
                type(target, 0, TARGET);
                click(target, "確定");
                InvoiceRecordsTest.answer(true);
                // Only the unchecked 11:00 row stays in the editor, while the checked 10:00 row is
                // now stored under TARGET.
                waitFor("the moved row gone", () -> rows.getItemCount() == 1 && rows.getItem(0).getText(2).equals("2000/01/01 11:00:00"));
                assertEquals("2000/01/01 10:00:00", query(c, "select tran_time from " + TRAN + " where shift='" + TARGET + "'"));
                Table fields = InfoBarTest.table(editor, 1);   // 明細: 留下的 (最後一筆) 交易的各欄
                // The second table lists 16 fields, and the amount 300 may show in column 2 or
                // column 5, so either counts.
                waitFor("the fields of the last transaction", () -> fields.getItemCount() == 16 && java.util.Arrays.stream(fields.getItems()).anyMatch(i -> i.getText(2).equals("300") || i.getText(5).equals("300")));
                ui(() -> { editor.close(); window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
        }
    }

    // O 列 (實繳現金) 一島的格子: 逐鍵輸入 (DigitVerifyListener 只收單鍵) 後按 Enter
    static void typeCash(Table t, int col, String value) {
        // With rows A to Q at indices 0 to 16, row O is 14; col is the island column, 2 for island
        // 01 and 4 for island 02 as the assertions below read them.
        TransactionEditTest.cell(t, 14, col);
        waitFor("the cell editor", () -> find(t, c -> c instanceof Text) != null);
        MainFrame.display.asyncExec(() -> {
            Text text = (Text) find(t, c -> c instanceof Text);
            text.setText("");
            // The text is cleared, then each character is inserted on its own so the verify
            // listener sees single keys.
            for (char k : value.toCharArray()) text.insert("" + k);
            Event e = new Event();
            e.detail = SWT.TRAVERSE_RETURN;
            // A Traverse event with TRAVERSE_RETURN commits the cell as an Enter key would.
            text.notifyListeners(SWT.Traverse, e);
        });
    }

    // 實繳現金 (O 列) 兩島各輸入後存入 d_cmn.cash_real 並顯示於 O 列, 盈虧 (Q) = 實繳現金 - 零用金 - 應繳現金 (N)
    @Test
    void savesTheCashPaidInOfTwoIslands() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement(); Connection p = pos()) {
            prepare(s);
            // shift_mark in pos_data is emptied for SHIFT so each run starts from the same state
            // of that table.
            p.createStatement().execute("delete from shift_mark where shift='" + SHIFT + "'");
            run(() -> { try {
                Shell window = open();
                Table sum = InvoiceRecordsTest.table(window, 1);
                // 17 rows are items A to Q.
                waitFor("the items A-Q", () -> sum.getItemCount() == 17);
                typeCash(sum, 2, "4-00");   // 不是數字: 說 存檔失敗
                // Dismisses the save failure message before the valid value is typed.
                InvoiceRecordsTest.answer(true);
                typeCash(sum, 2, "4000");
                TransactionEditTest.waitDb(c, "select cash_real from d_cmn where shift='" + SHIFT + "' and island='01'", "4000");
                // openShells() == 2 means only the main shell and this window are open, so no
                // message box is pending; Q of island 01 is 4000 - 0 - 4200 = -200.
                waitFor("the reloaded items", () -> openShells() == 2 && sum.getItem(16).getText(2).equals("-200"));
                typeCash(sum, 4, "300");
                // Q of island 02 is 300 - 0 - 100 = 200.
                waitFor("rows O and Q of island 02", () -> openShells() == 2 && sum.getItem(14).getText(4).equals("300") && sum.getItem(16).getText(4).equals("200"));
                // Each island gives cash_real, change, cash and diff joined by spaces, islands
                // joined by '|' in island order.
                assertEquals("4000 0 4200 -200|300 0 100 200", query(c, "select string_agg(cash_real || ' ' || change || ' ' || cash || ' ' || diff, '|' order by island) from d_cmn where shift='" + SHIFT + "'"));
                ui(() -> { window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
        }
    }

    // 重建班報: 主機作業 d_cmn_create (由主機作業代理 stubs/report-worker 回應) 結束後依明細重算 (信用卡 = 931 交易); 刪除: 勾選的班別與其交易;
    // 建班報: 有油槍累計值 (pos_data gun_total) 的班別由主機作業建回各島的 d_cmn
    @Test
    void rebuildsDeletesAndCreatesTheShift() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement(); Connection p = pos(); Statement ps = p.createStatement()) {
            prepare(s);
            ps.execute("delete from gun_total where shift='" + SHIFT + "'");
            // These gun_total rows for islands 01 and 02 are what the create step at the end must
            // rebuild d_cmn from.
            ps.execute("insert into gun_total (shift, island, gun_no) values ('" + SHIFT + "', '01', '01'), ('" + SHIFT + "', '02', '03')");
            // The worker answers the host jobs while run executes and is destroyed after it
            // returns.
            Process worker = CommandsTest.worker();
            run(() -> { try {
                Shell window = open();
                click(window, "重建班報");
                InvoiceRecordsTest.answer(true);
                // Query errors count as not yet done so polling goes on; 800 is the single
                // payment-931 transaction of island 01.
                waitFor("the rebuilt report", () -> { try { return "800".equals(query(c, "select credit_931 from d_cmn where shift='" + SHIFT + "' and island='01'")); } catch (Exception e) { return false; } });
                Table shifts = table(window);
                // 另一班 (第一列) 選取時, 整理與刪除重讀的清單仍列出各班
                tool(window, "最前端");
                // The count is taken after the first row is selected, so the reloads below start
                // from that selection.
                int count = ui(() -> shifts.getItemCount());
                // The TARGET row is written straight to the database, so only the reload from 整理
                // can list it, raising the count by one.
                s.execute("insert into d_cmn (shift, island) values ('" + TARGET + "', '01')");
                tool(window, "整理");
                waitFor("the listed new shift", () -> shifts.getItemCount() == count + 1);
                // The last row is SHIFT, the row the deletion below must remove.
                ui(() -> { shifts.getItem(shifts.getItemCount() - 1).setChecked(true); return null; });
                tool(window, "刪除");
                InvoiceWindowsTest.authorise("1234");
                // The delete needs authorisation and then two confirmations.
                InvoiceRecordsTest.answer(true);
                InvoiceRecordsTest.answer(true);
                waitFor("the shift gone", () -> shifts.getItemCount() == count && !shifts.getItem(count - 1).getText(0).equals(SHIFT));
                // Deleting the shift also removes its transactions from the month table.
                assertEquals("0", query(c, "select count(*) from " + TRAN + " where shift='" + SHIFT + "'"));
                tool(window, "建班報");
                Shell create = dialog("建班報");
                type(create, 0, SHIFT);
                click(create, "確定");
                InvoiceRecordsTest.answer(true);
                waitFor("the new shift listed", () -> shifts.getItem(shifts.getItemCount() - 1).getText(0).equals(SHIFT));
                // The rebuilt d_cmn has one row for each island in gun_total, so 01 and 02.
                assertEquals("01,02", query(c, "select string_agg(island, ',' order by island) from d_cmn where shift='" + SHIFT + "'"));
                ui(() -> { window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
            worker.destroy();
        }
    }
}
