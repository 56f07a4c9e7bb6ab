/*
 * Opens each of the 11 entries of 3S報表選項 on the rows of yesterday's data. Choices 1 to 9 pick
 * yesterday's second shift and compare the row count with a fixed expectation. Choice 10 picks
 * yesterday's month from a Combo. Choice 11 opens with no pick and must show at least 4 rows. The
 * second test cancels two picks and checks that only the main shell remains.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

// 3S報表選項: the 11 reports on the rows of db/pos_data/60-reports.sql (yesterday's shifts)
class ReportMenuTest {
    /**
     * LABELS[i] starts the titles of choice i + 1's windows.
     */
    static final String[] LABELS = { "交易資料瀏覽表★", "油槍指數表★", "油品銷售統計表★", "油槽庫存表★", "商品進銷貨統計表★", "各島盈虧表★", "非現金交易表★",
            "其它收支明細★", "班報油票明細★", "日報統計表★", "各班上傳狀態表★" };

    // Picks item i (or the item of that text) of a ChoiceDialog and returns its text.
    static String choose(Shell dialog, Object i) {
        String item = AppRun.ui(() -> {
            List list = (List) AppRun.find(dialog, c -> c instanceof List);
            // A String argument picks by indexOf; an Integer picks by index, so menu(choice)
            // passes choice - 1.
            list.select(i instanceof String ? list.indexOf((String) i) : (Integer) i);
            return list.getItem(list.getSelectionIndex());
        });
        AppRun.click(dialog, "確定");
        // Waiting for the dialog to be disposed keeps the next dialog lookup from finding it.
        AppRun.waitFor("the pick", dialog::isDisposed);
        return item;
    }

    static void menu(int choice) {
        AppRun.clickMain("3S報表選項");
        choose(AppRun.dialog("3S報表選項"), choice - 1);
    }

    // The report window's rows, then closes it.
    static int rowsOf(Shell report) {
        // Only a count above zero can be returned; an empty report times out in waitFor.
        AppRun.waitFor("the report rows", () -> ((Table) AppRun.find(report, c -> c instanceof Table)).getItemCount() > 0);
        int rows = AppRun.ui(() -> ((Table) AppRun.find(report, c -> c instanceof Table)).getItemCount());
        AppRun.ui(() -> { report.close(); return null; });
        return rows;
    }

    @Test
    void everyReportShowsRowsOfThePickedShiftOrMonth() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.login();
            // expected[k] is the row count for choice k + 1.
            int[] expected = { 1, 1, 2, 1, 1, 1, 1, 1, 1 }; // yesterday's shift 2
            LocalDate y = LocalDate.now().minusDays(1);
            // The shift label is the ROC year, month and day, then "_2": 2025-03-14 gives 114 +
            // "0314" + "_2", which is "1140314_2".
            String shift = (y.getYear() - 1911) + String.format("%02d%02d_2", y.getMonthValue(), y.getDayOfMonth());
            for (int choice = 1; choice <= 9; choice++) {
                menu(choice);
                choose(AppRun.dialog(LABELS[choice - 1] + " 選擇班別"), shift);
                assertEquals(expected[choice - 1], rowsOf(AppRun.dialog(LABELS[choice - 1] + " " + shift)), LABELS[choice - 1]);
            }
            menu(10);
            Shell picker = AppRun.dialog("選擇月份");
            String month = LocalDate.now().minusDays(1).toString().substring(0, 7);
            AppRun.ui(() -> { Combo combo = (Combo) AppRun.find(picker, c -> c instanceof Combo); combo.select(combo.indexOf(month)); return null; });
            AppRun.click(picker, "確定");
            // "2025-03" becomes 114 + "03", which is "11403", the month in the report's title.
            String roc = (Integer.parseInt(month.substring(0, 4)) - 1911) + month.substring(5);
            assertEquals(2, rowsOf(AppRun.dialog(LABELS[9] + " " + roc)));
            menu(11);
            assertTrue(rowsOf(AppRun.dialog(LABELS[10] + "|shift_mark")) >= 4);
            AppRun.exit();
        });
        assertEquals(1, status);
    }

    @Test
    void cancelledPickOpensNothing() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.login();
            menu(2);
            AppRun.click(AppRun.dialog(LABELS[1] + " 選擇班別"), "取消");
            menu(10);
            AppRun.click(AppRun.dialog("選擇月份"), "取消");
            // The pause gives a wrongly opened window time to appear before the shells are
            // counted.
            AppRun.sleep(1000);
            assertEquals(1, (int) AppRun.ui(() -> MainFrame.display.getShells().length), "only the main window is open");
            AppRun.exit();
        });
        assertEquals(1, status);
    }
}
