/*
 * Checks that the main panel's promotion buttons match PromotionTask.hasCommands: a button is
 * enabled exactly when its index has commands. Each enabled button opens a drop-down, and
 * cancelling it leaves only the main window and an empty promoCode. The same test opens and closes
 * a window through the 發票記錄 menu. It then calls DataHelper.runCommand with an empty code and with
 * J09 to confirm that neither opens a shell. A second test opens six form windows from two main
 * menus and waits for each form's row count in its first table and a known text in its second
 * table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.invoice.AppContext;
import app.invoice.DataHelper;
import app.invoice.PromotionTask;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

// 功能按鈕 → 下拉選單 → DataHelper.runCommand
class DispatchTest {

    // Presses a tool item of a window by its text.
    static void tool(Shell shell, String text) {
        ToolItem item = AppRun.ui(() -> {
            // Finds the toolbar that holds an item with this text, then that item. Both lookups
            // run on the UI thread, and get() throws when no such item exists.
            ToolBar bar = (ToolBar) AppRun.find(shell, c -> c instanceof ToolBar && Arrays.stream(((ToolBar) c).getItems()).anyMatch(t -> t.getText().equals(text)));
            return Arrays.stream(bar.getItems()).filter(t -> t.getText().equals(text)).findFirst().get();
        });
        // asyncExec lets the test thread go on even when the item's listener opens a modal window.
        MainFrame.display.asyncExec(() -> item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
    }

    static int openShells() {
        // Counts visible, undisposed shells, so 1 means only the main window is open.
        return AppRun.ui(() -> (int) Arrays.stream(MainFrame.display.getShells()).filter(s -> !s.isDisposed() && s.isVisible()).count());
    }

    @Test
    void functionButtonsDropDownPickAndCancel() throws Throwable {
        assertEquals(1, AppRun.run(() -> {
            AppRun.login();
            MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
            for (int i = 0; i < panel.promoButtons.length; i++) {
                Button button = panel.promoButtons[i];
                String text = AppRun.ui(() -> button.getText());
                // The button's text is the assertion message, which names the failing button.
                assertEquals(PromotionTask.hasCommands(i), AppRun.ui(() -> button.getEnabled()), text);
                if (!PromotionTask.hasCommands(i)) continue;
                AppRun.click(button);
                Shell menu = AppRun.dialog(text);
                AppRun.click(menu, "取消");
                AppRun.waitFor("the drop-down to close", () -> menu.isDisposed());
                // The pause gives any window opened by the cancel time to appear before the shells
                // are counted.
                AppRun.sleep(300);
                assertEquals(1, openShells(), "a cancelled pick opens nothing");
                assertEquals("", AppContext.stationConfig.promoCode);
            }
            AppRun.clickMain("發票記錄");
            AppRun.click(AppRun.dialog("發票記錄"), "上傳空白發票記錄");
            Shell window = AppRun.dialog("上傳空白發票記錄");
            AppRun.ui(() -> { window.close(); return null; });
            AppRun.waitFor("the window to close", () -> window.isDisposed());
            // Both calls run on the UI thread, one with an empty code and one with the code J09.
            AppRun.ui(() -> { DataHelper.runCommand(MainFrame.shell, "", "無此功能"); DataHelper.runCommand(MainFrame.shell, "J09", "東嶺雲端配號"); return null; });
            assertEquals(1, openShells(), "an unknown code or label opens nothing");
            AppRun.exit();
        }));
    }

    @Test
    void formWindowsShowTheirRowsAndLines() throws Throwable {
        assertEquals(1, AppRun.run(InvoiceRecordsTest.closing(() -> {
            AppRun.login();
            // Each row lists the main-menu button, the menu item and window title, the expected
            // row count of the first table, and a text expected among the second table's lines.
            String[][] forms = { { "班報作業", "班別結帳", "2", "班別結帳" }, { "班報作業", "油槍結帳", "2", "油槍結帳" }, { "進銷存作業", "進貨單", "1", "礦泉水" },
                    { "進銷存作業", "商品調整單", "1", "破損" }, { "進銷存作業", "總盤點單", "1", "4710000000011" }, { "進銷存作業", "點券收支", "1", "面紙一串" } };
            for (String[] form : forms) {
                AppRun.clickMain(form[0]);
                AppRun.click(AppRun.dialog(form[0]), form[1]);
                Shell window = AppRun.dialog(form[1]);
                AppRun.waitFor(form[1] + "'s rows", () -> InvoiceRecordsTest.table(window, 0).getItemCount() == Integer.parseInt(form[2]));
                AppRun.waitFor(form[1] + "'s lines", () -> InvoiceRecordsTest.rows(InvoiceRecordsTest.table(window, 1)).contains(form[3]));
                InvoiceRecordsTest.close(window);
            }
            AppRun.exit();
        })));
    }
}
