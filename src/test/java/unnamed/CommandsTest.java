package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.DateUtil;
import app.ui.ReportTask;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

// The commands of the table windows (app.ui.ReportTask's 功能 menu, CommandSelectionListener).
class CommandsTest {
    static final String YEAR = DateUtil.getPeriodCode();

    // Opens the table window of a table directly (for tables that no menu of the program opens).
    static Shell open(String title, Connection conn, String tableName) {
        MainFrame.display.asyncExec(() -> new ReportTask(MainFrame.shell, title, conn, tableName, 0.8, 0.8, 0.5, true, true, true, false));
        return AppRun.dialog(title);
    }

    // Picks the n-th choice (0-based) of a ChoiceDialog.
    static void choose(String title, int n) {
        Shell dialog = AppRun.dialog(title);
        AppRun.ui(() -> { ((List) AppRun.find(dialog, c -> c instanceof List)).setSelection(n); return null; });
        AppRun.click(dialog, "確定");
    }

    static void authorise() {
        Shell login = AppRun.dialog("主管授權");
        AppRun.type(login, 0, "001");
        AppRun.type(login, 1, "1234");
        AppRun.click(login, "確定");
    }

    static Table table(Shell shell) {
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table));
    }

    static void check(Table table, String key) {
        AppRun.ui(() -> { for (TableItem item : table.getItems()) if (item.getText(0).equals(key)) item.setChecked(true); return null; });
    }

    static String cells(Table table, int column) {
        return AppRun.ui(() -> {
            String text = "";
            for (TableItem item : table.getItems()) text += item.getText(column) + ",";
            return text;
        });
    }

    // Starts a command of the window's 功能 menu, as the user's click does.
    static void command(Shell window, String label) {
        MainFrame.display.asyncExec(() -> {
            for (MenuItem item : window.getMenuBar().getItem(0).getMenu().getItems())
                if (item.getText().startsWith(label)) item.notifyListeners(SWT.Selection, new Event());
        });
    }

    // Answers the next native message box (or file dialog) whose title matches: yes = a click on its right button (Yes), else Return.
    static void answer(boolean yes) throws Exception { answer(yes, "^(提示訊息|商品年度.*)?$"); }

    static void answer(boolean yes, String title) throws Exception {
        String pid = String.valueOf(ProcessHandle.current().pid());
        for (int i = 0; i < 50; i++) {
            String[] ids = run("xdotool", "search", "--all", "--maxdepth", "1", "--onlyvisible", "--pid", pid, "--name", title).split("\\s+");
            if (ids[0].length() > 0) {
                String[] size = run("xdotool", "getwindowgeometry", ids[0]).replaceAll("(?s).*Geometry: ", "").split("x");
                run("xdotool", "mousemove", "--window", ids[0], String.valueOf(Integer.valueOf(size[0]) - 30), String.valueOf(Integer.valueOf(size[1]) - 12),
                        yes ? "click" : "key", yes ? "1" : "Return");
                AppRun.sleep(700);
                return;
            }
            AppRun.sleep(200);
        }
        throw new AssertionError("no window " + title);
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static String q(Connection conn, String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : "";
    }

    static void x(Connection conn, String sql) throws Exception {
        conn.createStatement().execute(sql);
    }

    // The PDF was written and xpdf shows it; returns its text.
    static String pdf(String name) throws Exception {
        String path = new File(AppContext.stationConfig.pdfDir + name).getAbsolutePath();
        Optional<ProcessHandle> viewer = Optional.empty();
        for (int i = 0; i < 50 && viewer.isEmpty(); i++, AppRun.sleep(200))
            viewer = ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").matches(".*xpdf.* " + path)).findFirst();
        assertTrue(viewer.isPresent(), "xpdf shows " + path);
        viewer.get().destroy();
        return run("pdftotext", path, "-");
    }

    static Process worker() throws Exception {
        return new ProcessBuilder("bash", "stubs/report-worker/report-worker.sh").redirectErrorStream(true).start();
    }

    @Test
    void shiftMarkCommands() throws Throwable {
        Process worker = worker();
        AppRun.run(() -> {
            AppRun.login();
            x(AppContext.getPosConnection(), "update shift_mark set status=1");
            AppRun.clickMain("3S報表選項");
            choose("3S報表選項", 10);
            Shell window = AppRun.dialog("各班上傳狀態表");
            Table table = table(window);
            AppRun.waitFor("the shift_mark rows", () -> table.getItemCount() == 4 && table.getColumn(0).getText().equals("班別"));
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
            AppRun.waitFor("the new status", () -> cells(table, 3).equals("0,0,0,1,"));

            command(window, "重建日報(3S)");
            Shell months = AppRun.dialog("選擇月份");
            String month = AppRun.ui(() -> table.getItem(0).getText(1)).substring(0, 7).replace("/", "-");
            AppRun.ui(() -> { Combo combo = (Combo) AppRun.find(months, c -> c instanceof Combo); combo.select(combo.indexOf(month)); return null; });
            AppRun.click(months, "確定");
            answer(true);
            answer(false);
            assertEquals("", q(AppContext.getConnection(), "select id from d_report"));
            AppRun.exit();
        });
        worker.destroy();
        assertTrue(new String(worker.getInputStream().readAllBytes()).contains("job shift_mark_calc "));
    }

    @Test
    void tankAndProductCommands() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            Connection pos = AppContext.getPosConnection();
            x(pos, "update tank_data set stock_qty=12980 where tankno='1'; delete from product where product_id='T3001';"
                    + "insert into product (product_id, name, class, unit, price) values ('T3001', '測試商品', '104', '個', 50)");
            x(AppContext.getConnection(), "delete from d_prd_" + YEAR + " where id='T3001'");
            AppRun.clickMain("3S管理選項");
            choose("3S管理選項", 1);
            authorise();
            Shell tanks = AppRun.dialog("油槽名稱設定作業");
            Table table = table(tanks);
            AppRun.waitFor("the tanks", () -> cells(table, 3).startsWith("12980,"));
            command(tanks, "快速更改油槽庫存量(3S)");
            AppRun.click(AppRun.dialog("第 1 槽"), "取消");
            command(tanks, "快速更改油槽庫存量(3S)");
            Shell form = AppRun.dialog("第 1 槽");
            AppRun.type(form, 0, "13000");
            AppRun.click(form, "確定");
            answer(true);
            answer(false);
            AppRun.waitFor("the new stock", () -> cells(table, 3).startsWith("13000,"));
            AppRun.ui(() -> { tanks.close(); return null; });

            AppRun.clickMain("3S管理選項");
            choose("3S管理選項", 8);
            authorise();
            Shell products = AppRun.dialog("商品編號設定作業");
            Table list = table(products);
            AppRun.waitFor("the products", () -> cells(list, 0).contains("T3001,"));
            check(list, "T3001");
            command(products, "快速設定類別");
            Shell classes = AppRun.dialog("目地類別");
            AppRun.type(classes, 0, "106");
            AppRun.click(classes, "確定");
            answer(false);
            assertEquals("104", q(pos, "select class from product where product_id='T3001'"));
            command(products, "快速設定類別");
            classes = AppRun.dialog("目地類別");
            AppRun.type(classes, 0, "102");
            AppRun.click(classes, "確定");
            answer(true);
            answer(false);
            AppRun.waitFor("the new class", () -> AppRun.ui(() -> list.getItem(list.getItemCount() - 1).getText(2)).equals("102"));
            check(list, "T3001");
            command(products, "轉至輔助系統商品檔");
            answer(true);
            answer(false);
            assertEquals("測試商品", q(AppContext.getConnection(), "select name from d_prd_" + YEAR + " where id='T3001'"));
            AppRun.exit();
        });
    }
}
