package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.ImportWorker;
import app.ui.ReportTask;

import java.sql.Connection;
import java.util.Vector;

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
