/*
 * Checks the 油槍錶 window of 班報對帳 against inv_data and pos_data. Two island-01 d_gun_acc rows are
 * set up for the test shift, and pos_data holds a meter of 1800 for nozzle 01. While s_gun_lock
 * holds '1' for the shift, 轉入累計值 is refused and amt_now stays 1000. Once the lock row is deleted,
 * the transfer loads 1800, and the joined d_gun_shift row must read amt_real 800 with qty_now
 * 72.500. The pos_data rows of the shift are deleted before the inserts and again in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.AppRun.*;
import static unnamed.ShiftWindowsTest.*;

import app.invoice.ShiftReport2;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

// 油槍錶 (FetchAllTask): 班報對帳的 油槍錶 列出本班 01 島各槍累計值; 轉入累計值 由原始槍號累計錶 (gun_total, shift_01_gun) 載入本班累計值, 油槍已結帳時拒絕
class MeterWindowTest {
    /**
     * POS is the statement that clears the shift's rows from both pos_data tables.
     */
    static final String SHIFT = ShiftReport2Test.SHIFT, POS = "delete from gun_total where shift='" + SHIFT + "'; delete from shift_01_gun where shift='" + SHIFT + "'";

    @Test
    void showsTransfersAndRefusesLockedMeters() throws Throwable {
        try (Connection c = inv(); Statement s = c.createStatement()) {
            ShiftReport2Test.prepare(s);
            s.execute("delete from d_gun_acc where shift='" + SHIFT + "'; delete from s_gun_lock where shift='" + SHIFT + "'; insert into s_gun_lock values ('" + SHIFT + "', '1')");
            // The expected figures follow from these rows: nozzle 02 goes from 2000 to 2600, which
            // is 600; after the load, nozzle 01 goes from 1000 to 1800, which is 800, and the
            // third row's 1400 is 800 + 600.
            s.execute("insert into d_gun_acc values ('" + SHIFT + "', '01', '01', 1000, 1000, 40, 40, 0, 0), ('" + SHIFT + "', '01', '02', 2000, 2600, 80, 100, 0, 0)");
            ConnectorsTest.sql(16888, "pos_data", "sa", POS, "insert into gun_total values ('" + SHIFT + "', '01', '01', 1800)",
                    "insert into shift_01_gun values ('" + SHIFT + "', '01', '01', '92', 40, 72.5, 32.5)");
            run(() -> { try {
                Shell window = ShiftReport2Test.open();
                click(window, "油槍錶");
                Shell meters = dialog(SHIFT + " 各島油槍累計值");
                Table rows = table(meters);
                waitFor("the island's nozzles", () -> rows.getItemCount() == 3 && rows.getItem(1).getText(10).equals("600") && rows.getItem(2).getText(10).equals("600"));
                // The first row is checked before each transfer.
                ui(() -> { rows.getItem(0).setChecked(true); return null; });
                ShiftReport2Test.tool(meters, "轉入累計值");
                // The answered message is the lock refusal, so amt_now must still be 1000.
                InvoiceRecordsTest.answer(true);   // 油槍 : 班別 已被鎖定
                assertEquals("1000", query(c, "select amt_now from d_gun_acc where shift='" + SHIFT + "' and gun_no='01'"));
                // The lock is removed in the database while the window stays open, and the
                // transfer is repeated.
                s.execute("delete from s_gun_lock where shift='" + SHIFT + "'");
                ShiftReport2Test.tool(meters, "轉入累計值");
                InvoiceRecordsTest.answer(true);
                Shell choice = dialog("選擇轉入方式");
                // The first transfer method of the list is chosen.
                ui(() -> { ((List) find(choice, w -> w instanceof List)).select(0); return null; });
                click(choice, "確定");
                InvoiceRecordsTest.answer(true);
                InvoiceRecordsTest.answer(true);   // 轉入累計值結果 : 完成
                waitFor("the loaded meter", () -> rows.getItem(0).getText(3).equals("1800") && rows.getItem(2).getText(10).equals("1400"));
                assertEquals("800 72.500", query(c, "select amt_real || ' ' || qty_now from d_gun_shift join d_gun_acc using (shift, island, gun_no) where shift='" + SHIFT + "' and gun_no='01'"));
                ui(() -> { meters.close(); return null; });
                // Closing the meter window must lead to ShiftReport2.getHelpOpen() turning false
                // before the shift window is closed.
                waitFor("the shift summary recomputed", () -> !ShiftReport2.getHelpOpen());
                ui(() -> { window.close(); return null; });
                exit();
            } catch (Throwable t) { t.printStackTrace(); throw t; } });
        } finally {
            ConnectorsTest.sql(16888, "pos_data", "sa", POS);
        }
    }
}
