/*
 * Builds a modal window that lists the rows of one database table, with menus for configured
 * commands, for add, edit and delete, and for exit, plus a status line showing the row count and
 * summary values. The constructor loads the column definitions, a filter, the filtered rows, a
 * sort key and the summary rows in that order: the row query needs the columns and the filter, the
 * sort key needs the rows, and the summary needs the sort key. It then builds the widgets, fills
 * them through refresh and updateView, and runs the event loop until the shell is disposed, so
 * construction returns only after the window closes. editRow changes a row through ReportTask2 and
 * then repeats the row and summary queries before redrawing.
 */
package app.ui;

import app.invoice.AppContext;
import app.invoice.ReportTask2;
import app.invoice.SystemSettings;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 單一資料表瀏覽視窗: 欄位與預設範圍依 SystemSettings, 功能選單 (SystemSettings.getActionLabels) 由 CommandSelectionListener 執行
// 寬高比例為螢幕的比例, columnRatio 為單一欄位最大寬度佔視窗寬度的比例
public class ReportTask implements Runnable {
    Shell      shell;
    Shell      parentView;
    Connection conn;
    String     tableName;
    Table      table;
    /**
     * Each element is a String[]; index 0 is the name that editRow matches against, and index 1
     * becomes the column header.
     */
    Vector     columnNames;
    /**
     * Rows as String[] in table order; refresh adds one TableItem per element in the same order,
     * so a table selection index indexes this vector directly.
     */
    Vector     displayRows;
    /**
     * Each element is a String[] whose first two entries the status line prints as a label
     * followed by a value.
     */
    Vector     summaryRows;
    String     filter;
    String     sortKey;
    MenuItem[] menuItems;
    Label      statusLabel;

    public ReportTask(Shell parent, String title, Connection conn, String tableName, double widthRatio, double heightRatio, double columnRatio,
            boolean allowAdd, boolean allowEdit, boolean allowDelete, boolean allowPrint) {
        this.parentView = parent;
        this.conn = conn;
        this.tableName = tableName;
        columnNames = QueryFactory.loadColumns(conn, tableName);
        filter = QueryFactory.buildFilter(tableName);
        displayRows = QueryFactory.queryRows(conn, tableName, columnNames, filter);
        sortKey = QueryFactory.buildSortKey(columnNames, displayRows, 0);
        summaryRows = QueryFactory.querySummary(conn, tableName, columnNames, sortKey);

        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
        shell.setText(title + "|" + tableName);
        shell.setLayout(new GridLayout(1, false));
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        // The window size is a fraction of the primary monitor; for example, a 1920x1080 screen
        // with ratios 0.8 and 0.6 gives a 1536x648 shell, and the cast truncates any fraction.
        shell.setSize((int) (bounds.width * widthRatio), (int) (bounds.height * heightRatio));

        Menu menuBar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menuBar);
        Vector labels = SystemSettings.getActionLabels(tableName);
        // The array gets one slot per label, and the command cascade is added only when at least
        // one label exists.
        menuItems = new MenuItem[labels.size()];
        if (labels.size() > 0) {
            MenuItem commandItem = new MenuItem(menuBar, SWT.CASCADE);
            commandItem.setText("功能");
            Menu commandMenu = new Menu(shell, SWT.DROP_DOWN);
            commandItem.setMenu(commandMenu);
            for (int i = 0; i < labels.size(); i++) {
                menuItems[i] = new MenuItem(commandMenu, SWT.PUSH);
                menuItems[i].setText((String) labels.get(i));
                menuItems[i].addSelectionListener(new CommandSelectionListener(this, (String) labels.get(i), i));
            }
        }
        String[] edits = { "新增", "修改", "刪除" };
        // allowed[i] lines up with edits[i], and the loop index becomes the action code passed to
        // editRow: 0 is add, 1 is edit, 2 is delete.
        boolean[] allowed = { allowAdd, allowEdit, allowDelete };
        if (allowAdd || allowEdit || allowDelete) {                             // GTK: 選單列上的 PUSH 項目按下無作用, 故放在下拉選單
            MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
            editItem.setText("編輯");
            editItem.setMenu(new Menu(shell, SWT.DROP_DOWN));
            for (int i = 0; i < edits.length; i++) {
                if (!allowed[i]) continue;
                // The loop variable is copied into an effectively final local so the lambda
                // captures this iteration's value.
                int action = i;
                MenuItem item = new MenuItem(editItem.getMenu(), SWT.PUSH);
                item.setText(edits[i]);
                item.addListener(SWT.Selection, e -> editRow(action));
            }
        }
        MenuItem exitItem = new MenuItem(menuBar, SWT.PUSH);
        exitItem.setText("離開");
        exitItem.addListener(SWT.Selection, e -> shell.close());

        table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(11));
        for (int i = 0; i < columnNames.size(); i++) new TableColumn(table, SWT.NONE).setText(((String[]) columnNames.get(i))[1]);
        statusLabel = new Label(shell, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The rows must be filled before the sizing loop below, because pack measures item texts
        // as well as headers.
        refresh();
        updateView();
        for (TableColumn column : table.getColumns()) {
            column.pack();
            // Each column is packed to its content and then capped at columnRatio of the shell
            // width; for example, 0.25 of a 1536-pixel shell caps a column at 384 pixels.
            column.setWidth(Math.min(column.getWidth(), (int) (shell.getSize().x * columnRatio)));
        }
        shell.open();
        // This nested event loop blocks the constructor until the shell closes, and the modal
        // style keeps input away from the parent meanwhile.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // 新增/修改/刪除 (action 0-2, 修改與刪除為選取的列): ReportTask2 的列編輯存回資料表, 再重新查詢
    void editRow(int action) {
        // Edit and delete need a selected row and return before any editor is made if there is
        // none; add ignores the selection.
        if (action > 0 && table.getSelectionCount() == 0) return;
        // With several rows checked or selected, getSelectionIndex yields a single index, so only
        // one row is acted on.
        String[] shown = action > 0 ? (String[]) displayRows.get(table.getSelectionIndex()) : null;
        ReportTask2 editor = new ReportTask2(shell, conn, tableName);
        // Shown values reach the editor by column name: the lookup returns the displayed cell
        // whose column definition's index 0 equals the name, or null for a name not shown.
        String[] old = shown == null ? null : editor.findRow(name -> {
            for (int i = 0; i < columnNames.size(); i++) if (((String[]) columnNames.get(i))[0].equals(name)) return shown[i];
            return null;
        });
        // Add opens the editor with no old row, while edit and delete go ahead only when findRow
        // returned a row; action 2 reaches deleteRow.
        if (action == 0 || old != null && action == 1) editor.editRow(old);
        else if (old != null) editor.deleteRow(old);
        // The rows and summary are queried again after any action, even when nothing changed,
        // reusing the filter and sort key from construction.
        displayRows = QueryFactory.queryRows(conn, tableName, columnNames, filter);
        summaryRows = QueryFactory.querySummary(conn, tableName, columnNames, sortKey);
        refresh();
        updateView();
    }

    // 依 displayRows 重填表格
    void refresh() {
        // Clearing first keeps repeated calls from duplicating rows, so the table's order and
        // count match displayRows again.
        table.removeAll();
        for (int i = 0; i < displayRows.size(); i++) new TableItem(table, SWT.NONE).setText((String[]) displayRows.get(i));
    }

    // 狀態列: 顯示筆數與 summaryRows
    void updateView() {
        String text = "顯示 " + displayRows.size() + " 筆";
        // For example, 3 rows and one summary row {"合計","100"} give "顯示 3 筆    合計 100".
        for (int i = 0; i < summaryRows.size(); i++) text += "    " + ((String[]) summaryRows.get(i))[0] + " " + ((String[]) summaryRows.get(i))[1];
        statusLabel.setText(text);
    }

    /**
     * All of the work happens in the constructor, and run does nothing.
     */
    @Override
    public void run() {
    }
}
