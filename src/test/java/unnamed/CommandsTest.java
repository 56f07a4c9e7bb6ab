package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.ImportWorker;
import app.ui.ReportTask;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class CommandsTest {

    // Opens the table window of a table, as the menus do, and returns it with its table.
    static Shell open(String title, Connection conn, String tableName) {
        MainFrame.display.asyncExec(() -> new ReportTask(MainFrame.shell, title, conn, tableName, 0.8, 0.8, 0.5, true, true, true, false));
        return AppRun.dialog(title);
    }

    static Table table(Shell shell) {
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table));
    }

    // Starts a command of the window's 功能 menu, as the user's click does.
    static void command(Shell window, String label) {
        MainFrame.display.asyncExec(() -> {
            for (MenuItem item : window.getMenuBar().getItem(0).getMenu().getItems())
                if (item.getText().startsWith(label)) item.notifyListeners(SWT.Selection, new Event());
        });
    }

    // Answers the next native message box (titled "" or 提示訊息): yes = a click on its right button (Yes), else Return (OK / No).
    static void answer(boolean yes) throws Exception {
        String pid = String.valueOf(ProcessHandle.current().pid());
        for (int i = 0; i < 50; i++) {
            String[] ids = new String(new ProcessBuilder("xdotool", "search", "--all", "--maxdepth", "1", "--onlyvisible", "--pid", pid, "--name", "^(提示訊息|商品年度.*)?$")
                    .start().getInputStream().readAllBytes()).trim().split("\\s+");
            if (ids[0].length() > 0) {
                String[] size = new String(new ProcessBuilder("xdotool", "getwindowgeometry", ids[0]).start().getInputStream().readAllBytes()).replaceAll("(?s).*Geometry: ", "").trim().split("x");
                new ProcessBuilder("xdotool", "mousemove", "--window", ids[0], String.valueOf(Integer.valueOf(size[0]) - 30), String.valueOf(Integer.valueOf(size[1]) - 12),
                        yes ? "click" : "key", yes ? "1" : "Return").start().waitFor();
                AppRun.sleep(500);
                return;
            }
            AppRun.sleep(200);
        }
        throw new AssertionError("no message box");
    }

    static String cells(Table table, int column) {
        return AppRun.ui(() -> {
            String text = "";
            for (int i = 0; i < table.getItemCount(); i++) text += table.getItem(i).getText(column) + ",";
            return text;
        });
    }

    @Test
    void shiftMarkCommands() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            Shell window = open("班別註記", AppContext.getPosConnection(), "shift_mark");
            Table table = table(window);
            AppRun.waitFor("the rows", () -> table.getItemCount() == 4);
            String first = AppRun.ui(() -> table.getItem(0).getText(0));
            command(window, "快速更改班別狀態(3S)");
            Shell form = AppRun.dialog("起始班別");
            AppRun.type(form, 0, first.substring(0, 5));
            AppRun.click(form, "確定");
            AppRun.waitFor("the refusal", () -> AppRun.labels(form).contains("起始班別 輸入不正確"));
            AppRun.type(form, 0, first);
            AppRun.type(form, 1, first.replace("_1", "_3"));
            AppRun.click(form, "確定");
            answer(true);
            answer(false);
            AppRun.waitFor("the new status", () -> cells(table, 3).equals("0,0,0,0,"));
            AppRun.exit();
        });
    }

    @Test
    void tableWindowShowsRowsAndInputFormRefusesShortField() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            Shell window = open("班別註記", AppContext.getPosConnection(), "shift_mark");
            Table table = table(window);
            AppRun.waitFor("the shift_mark rows", () -> table.getItemCount() == 4 && table.getColumn(0).getText().equals("班別") && table.getItem(0).getText(0).endsWith("_1"));
            AppRun.ui(() -> { window.close(); return null; });

            Vector<String[]> rules = new Vector<String[]>();
            rules.addElement(new String[] { "起始班別", "9", "0123456789_AB", "shift", "" });
            rules.addElement(new String[] { "卡號", "8", "upper", "", "ab" });
            MainFrame.display.asyncExec(() -> new ImportWorker(MainFrame.shell, "", rules));
            Shell form = AppRun.dialog("起始班別");
            AppRun.type(form, 0, "11412");
            AppRun.click(form, "確定");
            AppRun.waitFor("the refusal", () -> AppRun.labels(form).contains("起始班別 輸入不正確"));
            AppRun.type(form, 0, "1141201_1");
            AppRun.click(form, "確定");
            AppRun.waitFor("the answers", () -> form.isDisposed());
            assertTrue(AppContext.dialog.isDialogConfirmed());
            assertEquals("[1141201_1, AB]", AppContext.dialog.getDialogResults().toString());
            AppRun.exit();
        });
    }
}
