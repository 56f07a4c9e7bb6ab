/*
 * Drives the application's table windows end to end and checks each command's result both in the
 * SWT widgets and directly in the databases. The helpers open windows through the main buttons and
 * ChoiceDialogs, fill dialog fields by position, check or select table rows, and fire menu
 * commands by sending Selection events on the display thread. Native message boxes and file
 * dialogs cannot be reached through SWT, so they are answered with xdotool mouse and key input,
 * found by title among this JVM's windows. Each test runs inside AppRun.run: it logs in, seeds
 * rows with raw SQL, runs the commands and ends with AppRun.exit. Two tests also start a report
 * worker script and check its log after the application closes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;
import app.invoice.DateUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

// The commands of the table windows (app.ui.ReportTask's 功能 menu, CommandSelectionListener).
class CommandsTest {
    /**
     * The period code is read once, when the class loads. It is the suffix of the yearly tables
     * d_prd_<YEAR>, and it is also part of the job line expected in the worker log.
     */
    static final String YEAR = DateUtil.getPeriodCode();

    // Opens the table window of a function through its function button.
    static Shell open(String button, String title) {
        // The function button first opens a chooser dialog that carries the button's own title,
        // and the function's title is clicked there.
        AppRun.clickMain(button);
        AppRun.click(AppRun.dialog(button), title);
        // Table windows are titled "<function>|<table>", as the checks on customers and on the
        // named windows show, so the trailing bar picks the table window and not the chooser.
        return AppRun.dialog(title + "|");
    }

    // Picks the n-th choice (0-based) of a ChoiceDialog.
    static void choose(String title, int n) {
        Shell dialog = AppRun.dialog(title);
        // SWT widgets may only be touched on the display thread, so the list selection is set
        // inside AppRun.ui.
        AppRun.ui(() -> { ((List) AppRun.find(dialog, c -> c instanceof List)).setSelection(n); return null; });
        AppRun.click(dialog, "確定");
    }

    // Fills the fields of the dialog that holds the words and presses 確定.
    static Shell fill(String words, String... values) {
        Shell dialog = AppRun.dialog(words);
        // Values go to the fields by position, so values[0] fills the first field. An empty string
        // is still typed, which the stock test uses to leave a field blank.
        for (int i = 0; i < values.length; i++) AppRun.type(dialog, i, values[i]);
        AppRun.click(dialog, "確定");
        return dialog;
    }

    static void authorise() {
        // Supervisor authorisation takes two fields. Several commands ask for it right after they
        // start, before their confirmation box.
        fill("主管授權", "001", "1234");
    }

    static Table table(Shell shell) {
        // Only the first Table the search finds is returned.
        return AppRun.ui(() -> (Table) AppRun.find(shell, c -> c instanceof Table));
    }

    // Checks only the rows whose first or second column is one of the keys.
    static void check(Table table, String... keys) {
        java.util.List<String> list = java.util.Arrays.asList(keys);
        // Every row is set, so a row that does not match is unchecked, clearing checks left by an
        // earlier command. Column 1 is matched as well because some windows hold the key there,
        // such as the employee ids.
        AppRun.ui(() -> { for (TableItem item : table.getItems()) item.setChecked(list.contains(item.getText(0)) || list.contains(item.getText(1))); return null; });
    }

    static String cells(Table table, int column) {
        return AppRun.ui(() -> {
            String text = "";
            // Each cell is followed by a comma, for example "T4001,T4002,". This lets callers test
            // for "T01," without also matching a longer id such as T010.
            for (TableItem item : table.getItems()) text += item.getText(column) + ",";
            return text;
        });
    }

    // The text of a column in the row whose first column is key.
    static String cell(Table table, String key, int column) {
        // The first row whose column 0 equals key wins. The method returns null when no row
        // matches, so checks like "150".equals(...) stay false instead of throwing.
        for (TableItem item : table.getItems()) if (item.getText(0).equals(key)) return item.getText(column);
        return null;
    }

    static void select(Table table, String key) {
        // setSelection(item) replaces the whole selection. If several rows share the key, only the
        // last one ends up selected.
        AppRun.ui(() -> { for (TableItem item : table.getItems()) if (item.getText(0).equals(key)) table.setSelection(item); return null; });
    }

    // Starts a command of the window's menu bar or its 功能 menu, as the user's click does.
    static void command(Shell window, String label) {
        // asyncExec returns at once, so the test thread is free to answer the modal dialog or
        // message box the command opens. A synchronous call would block until that box was closed.
        MainFrame.display.asyncExec(() -> {
            // A top-level item without a menu is itself a candidate. Labels match by prefix, so
            // "停用顯示" also finds "停用顯示(是)", and every matching item is fired.
            for (MenuItem top : window.getMenuBar().getItems())
                for (MenuItem item : top.getMenu() == null ? new MenuItem[] { top } : top.getMenu().getItems())
                    if (item.getText().startsWith(label)) item.notifyListeners(SWT.Selection, new Event());
        });
    }

    // Answers the next native message box (or file dialog) whose title matches: yes = a click on its right button (Yes), else Return.
    static void answer(boolean yes) throws Exception { answer(yes, "^(提示訊息|商品年度.*)?$"); }

    /**
     * Most commands ask a question first, answered here with Yes, and then report the result in a
     * second box, which Return dismisses.
     */
    static void yesThenOk() throws Exception {
        answer(true);
        answer(false);
    }

    static String windows(String title) throws Exception {
        // The search covers visible top-level windows of this process whose name matches the
        // regex. Their ids come back separated by whitespace, or an empty string when there are
        // none.
        return run("xdotool", "search", "--all", "--maxdepth", "1", "--onlyvisible", "--pid", String.valueOf(ProcessHandle.current().pid()), "--name", title);
    }

    static void answer(boolean yes, String title) throws Exception {
        // The method polls up to 50 times, 200 ms apart, so a box has about 10 seconds to appear.
        for (int i = 0; i < 50; i++) {
            String[] ids = windows(title).split("\\s+");
            // Splitting an empty string yields one empty element, so an empty ids[0] means no
            // window matched yet.
            if (ids[0].length() > 0) {
                // The text after "Geometry: " has the form WIDTHxHEIGHT. For a 400x150 box the
                // pointer is moved to (370, 138) inside the window, near its bottom-right corner.
                String[] size = run("xdotool", "getwindowgeometry", ids[0]).replaceAll("(?s).*Geometry: ", "").split("x");
                // With yes, button 1 is clicked at that point. Otherwise the pointer only moves
                // there and Return activates the box's default button.
                run("xdotool", "mousemove", "--window", ids[0], String.valueOf(Integer.valueOf(size[0]) - 30), String.valueOf(Integer.valueOf(size[1]) - 12),
                        yes ? "click" : "key", yes ? "1" : "Return");
                // The method waits up to 100 × 200 ms for this window to close, so the next answer
                // cannot hit the same box. It returns even if the window is still open.
                for (int j = 0; j < 100 && windows(title).contains(ids[0]); j++) AppRun.sleep(200);
                return;
            }
            AppRun.sleep(200);
        }
        // An AssertionError here fails the test when no matching box appeared within the polling
        // time.
        throw new AssertionError("no window " + title);
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        // Standard output is read to the end before waitFor, so a long output cannot fill the pipe
        // and stall the child. Stderr and the exit code are not looked at.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static String q(Connection conn, String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        // The method gives the first column of the first row, or "" when no row is found.
        // Assertions against "" therefore mean that no matching row exists.
        return rs.next() ? rs.getString(1) : "";
    }

    static void x(Connection conn, String sql) throws Exception {
        // Callers pass several statements joined by semicolons in one string, and they run in one
        // execute call.
        conn.createStatement().execute(sql);
    }

    // A PDF of the report folder whose name matches was written and xpdf shows it; returns its text.
    static String pdf(String name) throws Exception {
        // The absolute folder path with a trailing slash has to match the path that appears in the
        // viewer's command line.
        String folder = new File(AppContext.stationConfig.pdfDir).getAbsolutePath() + "/";
        Optional<ProcessHandle> viewer = Optional.empty();
        // The method polls up to 50 times, 200 ms apart, for a process whose command line contains
        // xpdf followed by the folder and name. name is a regex, so "label[0-9]+.pdf" matches any
        // numbered label file.
        for (int i = 0; i < 50 && viewer.isEmpty(); i++, AppRun.sleep(200))
            viewer = ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").matches(".*xpdf.* " + folder + name)).findFirst();
        assertTrue(viewer.isPresent(), "xpdf shows " + name);
        // The last argument of the viewer is the PDF path.
        String[] args = viewer.get().info().arguments().get();
        // The viewer is closed before the text is read, so no xpdf window stays open for later
        // searches.
        viewer.get().destroy();
        // pdftotext writes to "-", meaning stdout, so run returns the PDF's text.
        return run("pdftotext", args[args.length - 1], "-");
    }

    /**
     * The worker's stdout and stderr are both written to this file. Each worker start truncates
     * it, so a test sees only its own worker's lines.
     */
    static final File LOG = new File("target/report-worker.log");

    static Process worker() throws Exception {
        // The worker is started before AppRun.run and destroyed after it, so the log is complete
        // by the time it is read.
        return new ProcessBuilder("bash", "stubs/report-worker/report-worker.sh").redirectErrorStream(true).redirectOutput(LOG).start();
    }

    @Test
    void addChangeDeleteRows() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            // T01 is removed first, so adding it cannot clash with a row left by an earlier run.
            x(AppContext.getConnection(), "delete from d_other_discount_prd where id='T01'");
            AppRun.clickMain("特定商品兌換");
            choose("特定銷售兌換商品選項", 5);
            Shell window = AppRun.dialog("特定商品量多特價設定作業");
            Table table = table(window);
            command(window, "新增");
            // The four fields fill the new row. Its third value, 150, is the one read back from
            // column 2.
            fill("d_other_discount_prd 新增", "T01", "3", "150", "0");
            AppRun.waitFor("the new row", () -> "150".equals(cell(table, "T01", 2)));
            // The row is selected before 修改 and 刪除 so that these commands find it as the current
            // row.
            select(table, "T01");
            command(window, "修改");
            Shell form = AppRun.dialog("d_other_discount_prd 修改");
            AppRun.type(form, 2, "140");
            AppRun.click(form, "確定");
            AppRun.waitFor("the changed row", () -> "140".equals(cell(table, "T01", 2)));
            select(table, "T01");
            command(window, "刪除");
            AppRun.click(AppRun.dialog("是否確認要刪除"), "是");
            // The test waits for "T01," to be gone from column 0, so a different row whose id
            // merely starts with T01 cannot hide the deletion.
            AppRun.waitFor("the deletion", () -> !cells(table, 0).contains("T01,"));
            AppRun.ui(() -> { window.close(); return null; });
            AppRun.clickMain("特定商品兌換");
            choose("特定銷售兌換商品選項", 0);
            Shell settings = AppRun.dialog("特定商品銷售兌換管理參數作業");
            // The settings window's first menu must hold exactly 新增 and 刪除, in this order, and no
            // other command.
            assertEquals("新增,刪除,", AppRun.ui(() -> { String text = ""; for (MenuItem item : settings.getMenuBar().getItem(0).getMenu().getItems()) text += item.getText() + ","; return text; }));
            AppRun.exit();
        });
    }

    // 簽帳作業 → 簽帳客戶 opens customer; the names of its 功能 menu (里程點數設定 at GGA30) open the window of their table.
    @Test
    void namedTableWindows() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            // The station id is GGA30 only while the window opens, which adds 里程點數設定 to its 功能
            // menu. It is set back to GGA01 at once.
            AppContext.stationConfig.stationId = "GGA30";
            Shell customers = open("簽帳作業", "簽帳客戶");
            AppContext.stationConfig.stationId = "GGA01";
            // The test waits for both the table name in the title and a table that holds only
            // C001.
            AppRun.waitFor("customer", () -> customers.getText().endsWith("|customer") && cells(table(customers), 0).equals("C001,"));
            // The car row is deleted before it is inserted, so reruns do not fail on a duplicate.
            x(AppContext.getPosConnection(), "delete from car_data where car_no='TST-0002'");
            x(AppContext.getPosConnection(), "insert into car_data (car_no, cust_id, unit_id) values ('TST-0002', 'C001', '02')");
            // Each triple is the menu label, the table name expected after the bar in the window
            // title, and a key expected in column 0.
            for (String[] name : new String[][] { { "簽帳部門", "cust_unit", "C001" }, { "簽帳車號", "car_data", "TST-0002" }, { "泵島折讓設定", "credit_disc", "C001" },
                    { "收款折讓設定", "s_cust_disc", "C001" }, { "收款模式設定", "s_cust_mode", "C001" }, { "里程點數設定", "cust", "C001" } }) {
                command(customers, name[0]);
                Shell window = AppRun.dialog(name[0] + "|" + name[1]);
                AppRun.waitFor(name[1], () -> cells(table(window), 0).contains(name[2] + ","));
                if (name[1].equals("car_data"))   // each value under its title
                    assertEquals("車號 TST-0002,客戶編號 C001,部門代號 02,", AppRun.ui(() -> { String text = ""; for (int i = 0; i < 3; i++) text += table(window).getColumn(i).getText() + " " + cell(table(window), "TST-0002", i) + ","; return text; }));
                AppRun.ui(() -> { window.close(); return null; });
            }
            AppRun.exit();
        });
    }

    @Test
    void shiftMarkCommands() throws Throwable {
        Process worker = worker();
        AppRun.run(() -> {
            AppRun.login();
            // Every shift starts with status 1, so the change to 0 can be seen.
            x(AppContext.getPosConnection(), "update shift_mark set status=1");
            AppRun.clickMain("3S報表選項");
            choose("3S報表選項", 10);
            Shell window = AppRun.dialog("各班上傳狀態表");
            Table table = table(window);
            // The window must show four rows with 班別 as its first column heading before the test
            // continues.
            AppRun.waitFor("the shift_mark rows", () -> table.getItemCount() == 4 && table.getColumn(0).getText().equals("班別"));
            String first = AppRun.ui(() -> table.getItem(0).getText(0));
            command(window, "快速更改班別狀態(3S)");
            // Only the first five characters of the first shift are typed, which is refused. The
            // form stays open with an error label, so the same form is retyped below.
            Shell form = fill("起始班別", first.substring(0, 5));
            AppRun.waitFor("the refusal", () -> AppRun.labels(form).contains("起始班別 輸入不正確"));
            AppRun.type(form, 0, first);
            // The end shift is the first one with "_1" turned into "_3". Column 3 should then read
            // "0,0,0,1,": three shifts are set to 0 and the fourth keeps 1.
            AppRun.type(form, 1, first.replace("_1", "_3"));
            AppRun.click(form, "確定");
            yesThenOk();
            AppRun.waitFor("the new status", () -> cells(table, 3).equals("0,0,0,1,"));

            command(window, "重建日報(3S)");
            Shell months = AppRun.dialog("選擇月份");
            // The first seven characters of column 1 of the first row give the year and month.
            // Slashes become dashes to match the entries in the month combo.
            String month = AppRun.ui(() -> table.getItem(0).getText(1)).substring(0, 7).replace("/", "-");
            AppRun.ui(() -> { Combo combo = (Combo) AppRun.find(months, c -> c instanceof Combo); combo.select(combo.indexOf(month)); return null; });
            AppRun.click(months, "確定");
            yesThenOk();
            // After the rebuild, d_report holds no rows.
            assertEquals("", q(AppContext.getConnection(), "select id from d_report"));
            // The statuses are put back so other tests meet the seeded data.
            x(AppContext.getPosConnection(), "update shift_mark set status=(case when shift like '%B' then 0 else 1 end)");  // as seeded
            AppRun.exit();
        });
        worker.destroy();
        // The rebuild must have handed a shift_mark_calc job to the worker.
        assertTrue(java.nio.file.Files.readString(LOG.toPath()).contains("job shift_mark_calc "));
    }

    @Test
    void tankAndProductCommands() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            Connection pos = AppContext.getPosConnection();
            // The tank stock is reset to 12980, and only T3001 is seeded, so T3002 can be added
            // through the form.
            x(pos, "update tank_data set stock_qty=12980 where tankno='1'; delete from product where product_id in ('T3001', 'T3002');"
                    + "insert into product (product_id, name, class, unit, price) values ('T3001', '測試商品', '104', '個', 50)");
            // T3001 must not exist in this year's yearly table yet, so the transfer at the end can
            // be seen.
            x(AppContext.getConnection(), "delete from d_prd_" + YEAR + " where id='T3001'");
            AppRun.clickMain("3S管理選項");
            choose("3S管理選項", 1);
            authorise();
            Shell tanks = AppRun.dialog("油槽名稱設定作業");
            Table table = table(tanks);
            AppRun.waitFor("the tanks", () -> cells(table, 3).startsWith("12980,"));
            command(tanks, "快速更改油槽庫存量(3S)");
            // Cancelling the first time must leave everything as it was. The command is then run
            // again.
            AppRun.click(AppRun.dialog("第 1 槽"), "取消");
            command(tanks, "快速更改油槽庫存量(3S)");
            // A second field left blank keeps the stock at 12980 even after Yes. With one value
            // given, the stock becomes 13000.
            fill("第 1 槽", "13000", "");
            yesThenOk();
            assertEquals("12980", q(pos, "select stock_qty from tank_data where tankno='1'"));
            command(tanks, "快速更改油槽庫存量(3S)");
            fill("第 1 槽", "13000");
            yesThenOk();
            AppRun.waitFor("the new stock", () -> cells(table, 3).startsWith("13000,"));
            AppRun.ui(() -> { tanks.close(); return null; });

            AppRun.clickMain("3S管理選項");
            choose("3S管理選項", 8);
            authorise();
            Shell products = AppRun.dialog("商品編號設定作業");
            Table list = table(products);
            AppRun.waitFor("the products", () -> cells(list, 0).contains("T3001,"));
            command(products, "新增");                                          // the row editor of product's 32 fields, its message and 確定 on a 1024-px screen
            Shell add = AppRun.dialog("product 新增");
            // The row editor's other required fields are filled by position. P0001 already exists,
            // so 確定 is refused with a message that names product_pkey.
            for (int i : new int[] { 3, 4, 5, 8, 9, 12, 14, 21 }) AppRun.type(add, i, "1");
            AppRun.type(add, 0, "P0001");
            AppRun.click(add, "確定");
            AppRun.waitFor("the refusal", () -> AppRun.labels(add).contains("product_pkey"));
            // The 確定 button's bottom edge has to lie within the screen height, capped at 1024 px,
            // so it can be clicked on a small screen.
            assertTrue(AppRun.ui(() -> { Control ok = AppRun.find(add, c -> c instanceof Button && ((Button) c).getText().equals("確定"));
                return ok.toDisplay(0, ok.getSize().y).y <= Math.min(1024, add.getDisplay().getBounds().height); }), "確定 on the screen");
            AppRun.type(add, 0, "T3002");
            AppRun.click(add, "確定");
            // The dialog must be disposed and the new product listed before the test continues.
            AppRun.waitFor("the new product", () -> add.isDisposed() && cells(list, 0).contains("T3002,"));
            check(list, "T3001");
            command(products, "快速設定類別");
            fill("目地類別", "106");
            // Return on the question takes its default choice, which leaves the class at 104. With
            // Yes the class becomes 102.
            answer(false);
            assertEquals("104", q(pos, "select class from product where product_id='T3001'"));
            command(products, "快速設定類別");
            fill("目地類別", "102");
            yesThenOk();
            AppRun.waitFor("the new class", () -> "102".equals(cell(list, "T3001", 2)));
            check(list, "T3001");
            command(products, "轉至輔助系統商品檔");
            yesThenOk();
            // The transfer copies the product name into this year's yearly table.
            assertEquals("測試商品", q(AppContext.getConnection(), "select name from d_prd_" + YEAR + " where id='T3001'"));
            AppRun.exit();
        });
    }

    @Test
    void yearlyProductCommandsAndReports() throws Throwable {
        Process worker = worker();
        AppRun.run(() -> {
            AppRun.login();
            Connection inv = AppContext.getConnection();
            // The previous period code is padded to width 3, like YEAR, so it names the previous
            // year's table.
            String previous = DateUtil.padToWidth(Integer.valueOf(YEAR) - 1, 3);
            // Both years get two rows that share the barcode T-DUP, for the duplicate-barcode
            // report below.
            for (String y : new String[] { YEAR, previous })
                x(inv, "delete from d_prd_" + y + " where id like 'T4%'; insert into d_prd_" + y + " (id, name, class, barcode, price, init_qty, total_qty) values"
                        + " ('T4001', '測試甲', '103', 'T-DUP', 10, 5, 33), ('T4002', '測試乙', '103', 'T-DUP', 20, 5, 44)");
            // T4002 is missing from product, so 轉至3S商品檔 has to create it there.
            x(AppContext.getPosConnection(), "delete from product where product_id='T4002'");
            AppContext.stationConfig.offlineMode = false;
            Shell window = open("進銷存作業", "輔助系統商品檔");
            Table table = table(window);
            AppRun.waitFor("the products", () -> cells(table, 0).contains("T4001,T4002,"));
            check(table, "T4001");
            command(window, "設定停用");
            yesThenOk();
            // Column 6 shows X for a disabled product.
            AppRun.waitFor("the mark", () -> "X".equals(cell(table, "T4001", 6)));
            command(window, "停用顯示");
            // While disabled rows are hidden, the third item of the first menu reads 停用顯示(是).
            // Running the command again shows the rows once more.
            AppRun.waitFor("disabled rows hidden", () -> !cells(table, 0).contains("T4001") && window.getMenuBar().getItem(0).getMenu().getItem(2).getText().equals("停用顯示(是)"));
            command(window, "停用顯示");
            AppRun.waitFor("disabled rows shown", () -> cells(table, 0).contains("T4001"));

            check(table, "T4001");
            command(window, "期初量歸零");
            authorise();
            yesThenOk();
            // Zeroing sets init_qty from the seeded 5 to 0. The correction then sets it to 33, the
            // seeded total_qty.
            assertEquals("0", q(inv, "select init_qty from d_prd_" + YEAR + " where id='T4001'"));
            check(table, "T4001");
            command(window, "校正期初庫存量");
            authorise();
            yesThenOk();
            assertEquals("33", q(inv, "select init_qty from d_prd_" + YEAR + " where id='T4001'"));
            check(table, "T4002");
            command(window, "快速設定兌換類別");
            fill("贈品兌換類別", "A01");
            yesThenOk();
            assertEquals("A01", q(inv, "select exg_class from d_prd_" + YEAR + " where id='T4002'"));
            command(window, "贈品兌換類別");
            Shell classes = AppRun.dialog("贈品兌換類別|d_exg");
            AppRun.waitFor("the classes", () -> cells(table(classes), 0).contains("A01,"));
            AppRun.ui(() -> { classes.close(); return null; });
            check(table, "T4002");
            command(window, "轉至3S商品檔");
            yesThenOk();
            assertEquals("測試乙", q(AppContext.getPosConnection(), "select name from product where product_id='T4002'"));

            new File(AppContext.stationConfig.pdfDir).mkdirs();
            // The import reads a CSV named after the yearly table from the PDF folder. Return
            // accepts the file dialog's default, and the second Return dismisses the result
            // message.
            java.nio.file.Files.writeString(new File(AppContext.stationConfig.pdfDir + "d_prd_" + YEAR + ".csv").toPath(), "T4003,匯入商品,103,4710003,25,0,,0,,,\n");
            command(window, "匯入商品檔");
            answer(false, "^匯入檔$");
            answer(false);
            AppRun.waitFor("the imported row", () -> cells(table, 1).contains("匯入商品"));

            command(window, "商品碼重複分析");
            answer(true);
            // The duplicate-barcode report must list T-DUP, which is seeded on two rows.
            assertTrue(pdf("barcode_check.pdf").contains("T-DUP"));
            check(table, "T4002");
            command(window, "產生商品標籤");
            // The save dialog is accepted with Return. After the font size dialog, the label PDF
            // must contain T4002's name.
            answer(false, "^另存新檔$");
            AppRun.click(AppRun.dialog("名稱字型大小"), "確定");
            answer(true);
            assertTrue(pdf("label[0-9]+.pdf").contains("測試乙"));

            command(window, "校正庫存數量");
            choose("校正庫存商品選項", 0);
            yesThenOk();
            command(window, "歸零校正");
            // This test only checks that the zero-correction window opens.
            AppRun.dialog("歸零校正設定作業");
            AppRun.exit();
        });
        worker.destroy();
        // The log must hold the d_prd_calc job for this year with the all-products key.
        assertTrue(java.nio.file.Files.readString(LOG.toPath()).contains("job d_prd_calc " + YEAR + "@@all0000000000"));
    }

    @Test
    void memberCardAndCarWashCommands() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            // The test opens its own rfid_data connection and places it in AppContext, where the
            // card and car-wash commands read it.
            AppContext.rfidConnection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:25432/rfid_data", "postgres", AppContext.password);
            Connection rfid = AppContext.rfidConnection;
            String today = DateUtil.getDate();
            // Two cards are seeded with 500 and 20 points, and two transactions are added for card
            // T0000001.
            x(rfid, "delete from rfid where rfid_id like 'T%'; delete from tran where machine_id='T1';"
                    + "insert into rfid (rfid_id, app_date, name, point) values ('T0000001', '" + today + "', '測試卡', 500), ('T0000002', '" + today + "', '新卡', 20);"
                    + "insert into tran (station_id, card_id, tran_time, amount, add_point, machine_id) values ('GGA01', 'T0000001', '" + today + " 08:00:00', 900, 9, 'T1'),"
                    + " ('GGA01', 'T0000001', '" + today + " 09:00:00', 600, 6, 'T1')");
            Shell cards = open("洗車作業", "會員卡");
            Table table = table(cards);
            AppRun.waitFor("the cards", () -> cells(table, 0).contains("T0000001,T0000002,"));
            command(cards, "移轉點數");
            authorise();
            // The short source number "T000" is refused, so T0000001 keeps its 500 points.
            fill("原始卡號", "T000", "T0000002");
            answer(false);
            assertEquals("500", q(rfid, "select point from rfid where rfid_id='T0000001'"));
            command(cards, "移轉點數");
            authorise();
            // A lower-case source number is accepted. All 500 points move, giving 0 and 20 + 500 =
            // 520, and the source card's mark becomes -3.
            fill("原始卡號", "t0000001", "T0000002");
            yesThenOk();
            answer(false);
            AppRun.waitFor("the points moved", () -> "0".equals(cell(table, "T0000001", 4)) && "520".equals(cell(table, "T0000002", 4)));
            assertEquals("-3", q(rfid, "select mark from rfid where rfid_id='T0000001'"));
            command(cards, "異動點數");
            authorise();
            // Subtracting 20 brings the second card from 520 to 500.
            fill("異動點數", "T0000002", "-20", "補登");
            yesThenOk();
            AppRun.waitFor("the points changed", () -> "500".equals(cell(table, "T0000002", 4)));
            command(cards, "統計分析");
            // The threshold dialog is accepted with its default value, and the N12 report must
            // list the card with two transactions.
            AppRun.click(AppRun.dialog("次數以上"), "確定");
            assertTrue(pdf("N12.pdf").contains("T0000001"));
            AppRun.ui(() -> { cards.close(); return null; });

            Connection inv = AppContext.getConnection();
            // The wash-island sale gets card T0000002, 100 points and print 2.
            x(inv, "update d_wash_island set card_no='T0000002', points=100, print=2, employee=''");
            Shell wash = open("洗車作業", "洗車島交易");
            Table sales = table(wash);
            // The sale row has key 09, and its column 9 shows the print value.
            AppRun.waitFor("the sale", () -> "2".equals(cell(sales, "09", 9)));
            // Without the rfid connection the void fails, so print stays 2.
            AppContext.rfidConnection = null;                                   // no rfid_data: 執行失敗, and nothing is changed
            check(sales, "09");
            command(wash, "洗車交易作廢");
            authorise();
            yesThenOk();
            assertEquals("2", q(inv, "select print from d_wash_island"));
            AppContext.rfidConnection = rfid;
            check(sales, "09");
            command(wash, "洗車交易作廢");
            authorise();
            yesThenOk();
            // The void sets print to -1 and gives the 100 points back to the card, 500 + 100 =
            // 600. Restoring the sale sets print to 2 again and takes the points, leaving 500.
            AppRun.waitFor("the void", () -> "-1".equals(cell(sales, "09", 9)));
            assertEquals("600", q(rfid, "select point from rfid where rfid_id='T0000002'"));
            check(sales, "09");
            command(wash, "洗車交易還原");
            authorise();
            yesThenOk();
            AppRun.waitFor("the restore", () -> "2".equals(cell(sales, "09", 9)));
            assertEquals("500", q(rfid, "select point from rfid where rfid_id='T0000002'"));
            check(sales, "09");
            command(wash, "員工名單快速登錄");
            Shell names = AppRun.dialog("員工名單");
            // The first row of the staff list is checked. The sale's employee must then equal that
            // row's name.
            AppRun.ui(() -> { table(names).getItem(0).setChecked(true); return null; });
            AppRun.click(names, "確定");
            yesThenOk();
            assertEquals("林大同", q(inv, "select employee from d_wash_island"));
            AppRun.exit();
        });
    }

    @Test
    void employeeAndSpecialProductCommands() throws Throwable {
        AppRun.run(() -> {
            AppRun.login();
            Connection inv = AppContext.getConnection();
            Connection pos = AppContext.getPosConnection();
            // Three employees are seeded, and D123456789 is in both lists. T5002's name is 31
            // characters long, which is too long for product.
            x(inv, "delete from m_employee_l where id in ('A123456789', 'B223456789', 'D123456789'); delete from m_employee_q where id in ('A123456789', 'B223456789', 'D123456789');"
                    + "insert into m_employee_l (station, id, name) values ('GGA01', 'A123456789', '林大同'), ('GGA01', 'B223456789', '張美玲'), ('GGA02', 'D123456789', '陳志明');"
                    + "insert into m_employee_q select * from m_employee_l where id='D123456789';"
                    + "delete from d_special_prd where id like 'T500%'; insert into d_special_prd values ('T5001', '舊名稱', 18, ''), ('T5002', '" + "長".repeat(31) + "', 18, '');"
                    + "delete from d_other_prd where id='T6001'");
            x(pos, "delete from d_operator where id='A123456789'; delete from product where product_id like 'T500%';"
                    + "insert into product (product_id, name, price) values ('T5001', '3S名稱', 25), ('T5002', '3S名稱', 25)");
            Shell staff = open("洗車作業", "在職員工");
            Table table = table(staff);
            // Employee ids are in column 1, which check also matches.
            AppRun.waitFor("the employees", () -> cells(table, 1).contains("A123456789,B223456789,"));
            check(table, "A123456789");
            command(staff, "轉泵島操作員工");
            yesThenOk();
            // The first employee is copied into d_operator by name.
            assertEquals("林大同", q(pos, "select name from d_operator where id='A123456789'"));
            check(table, "B223456789");
            command(staff, "轉離職員工");
            yesThenOk();
            AppRun.waitFor("the move", () -> !cells(table, 1).contains("B223456789"));
            // Moving an employee to the former-staff table removes the row from this window.
            assertEquals("張美玲", q(inv, "select name from m_employee_q where id='B223456789'"));
            AppRun.ui(() -> { staff.close(); return null; });
            Shell former = open("洗車作業", "離職員工");
            check(table(former), "B223456789", "D123456789");                  // D (listed after B) is also in m_employee_l: 執行失敗, B stays
            command(former, "轉在職員工");
            yesThenOk();
            // The batch failed, so B223456789 is not back in m_employee_l. Checked alone, it moves
            // back.
            assertEquals("", q(inv, "select name from m_employee_l where id='B223456789'"));
            check(table(former), "B223456789");
            command(former, "轉在職員工");
            yesThenOk();
            AppRun.waitFor("the move back", () -> !cells(table(former), 1).contains("B223456789"));
            assertEquals("張美玲", q(inv, "select name from m_employee_l where id='B223456789'"));
            AppRun.ui(() -> { former.close(); return null; });

            Shell special = open("進銷存作業", "特定商品名稱售價");
            Table prices = table(special);
            AppRun.waitFor("the products", () -> "舊名稱".equals(cell(prices, "T5001", 1)));
            check(prices, "T5001", "T5002");                                   // T5002's name is too long for product: 設定失敗, T5001 unchanged
            command(special, "更新至3S商品名稱售價");
            yesThenOk();
            // The batch with T5002 fails, so T5001 keeps its 3S name. Updated alone, T5001 takes
            // 舊名稱.
            assertEquals("3S名稱", q(pos, "select name from product where product_id='T5001'"));
            check(prices, "T5001");
            command(special, "更新至3S商品名稱售價");
            yesThenOk();
            assertEquals("舊名稱", q(pos, "select name from product where product_id='T5001'"));
            // The 3S row is reset so the import in the other direction can be seen.
            x(pos, "update product set name='3S名稱', price=25 where product_id='T5001'");
            check(prices, "T5001");
            command(special, "從3S轉入商品名稱售價");
            yesThenOk();
            // The price comes back formatted with two decimals, as 25.00.
            AppRun.waitFor("the 3S name", () -> "3S名稱".equals(cell(prices, "T5001", 1)) && "25.00".equals(cell(prices, "T5001", 2)));
            AppRun.ui(() -> { special.close(); return null; });

            // The other-product import reads d_other_prd.csv from the PDF folder.
            java.nio.file.Files.writeString(new File(AppContext.stationConfig.pdfDir + "d_other_prd.csv").toPath(), "T6001,匯入咖啡,60,50,0\n");
            AppRun.clickMain("特定商品兌換");
            choose("特定銷售兌換商品選項", 1);
            Shell other = AppRun.dialog("特定商品銷售兌換編號設定作業");
            command(other, "匯入特定商品檔");
            answer(false, "^匯入檔$");
            answer(false);
            // The imported row appears with its name in column 1.
            AppRun.waitFor("the imported row", () -> "匯入咖啡".equals(cell(table(other), "T6001", 1)));
            AppRun.exit();
        });
    }
}
