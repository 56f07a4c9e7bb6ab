/*
 * Modal browser for the current period's invoice table inv<period>_x. The constructor loads all
 * rows, ordered by tran_time, into rowData. It then builds radio-button criteria with text boxes,
 * a results table and a summary label, and runs its own event loop until the window closes.
 * Searching and column sorting are handed to SearchListener and SortWithProgressListener. Both
 * receive this object and work on its fields (rowData, records, summary, selectedRow,
 * sortDirection) together with refresh and showSummary.
 */
package app.invoice;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 電子發票查詢: 當期 inv<yyyyMM>_x 的各張; 勾選欄位輸入內容後搜尋, 找到的一張各欄列於下方; 按欄名排序
public class SearchDialog implements Runnable {
    /**
     * Each pair is {database column, header}. This order fixes table column indexes, rowData
     * element positions and records entries, so all three must change together.
     */
    static final String[][] FIELDS = { { "invoice", "發票號碼" }, { "tran_time", "開立時間" }, { "island", "島別" }, { "inv_amt", "金額" }, { "cancel_time", "作廢時間" } };
    AppInit graphics = new AppInit();
    Display display = Display.getDefault();
    Shell   shell;
    Table   table;
    Label   summaryLabel;
    /**
     * Starts with no selected row (-1) and ascending direction.
     */
    int     selectedRow = -1, sortDirection = SWT.UP;
    String  summary = "";
    Vector  rowData = new Vector();
    Vector<String[]> records = new Vector<String[]>();  // 欄位: [0] 標題, [8] 表格欄, [9] 找到的值

    public SearchDialog(Shell parent) {
        // The same period value names the queried table and appears in the window title.
        String period = CommonUtil.formatMonth("");
        // Slot 8 holds the field's position as text, e.g. "2" for 島別. Slot 9 starts empty until a
        // search fills it, and slots 1 to 7 are left empty.
        for (int i = 0; i < FIELDS.length; i++) records.add(new String[] { FIELDS[i][1], "", "", "", "", "", "", "", String.valueOf(i), "" });
        try (Statement statement = AppContext.getConnection().createStatement();
             ResultSet resultset = statement.executeQuery("select * from inv" + period + "_x order by tran_time")) {
            while (resultset.next()) {
                String[] row = new String[FIELDS.length];
                // Values are copied in FIELDS order, so row[i] lines up with table column i.
                for (int i = 0; i < row.length; i++) row[i] = resultset.getString(FIELDS[i][0]);
                rowData.add(row);
            }
        } catch (Exception e) {
            // When the query fails, the error is logged and the dialog still opens with whatever
            // rows were read, possibly none.
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("電子發票查詢 " + period);
        shell.setLayout(new GridLayout(1, false));
        Composite criteria = new Composite(shell, SWT.NONE);
        criteria.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // One grid cell per field plus one for the search button keeps every criterion in a single
        // row.
        criteria.setLayout(new GridLayout(FIELDS.length + 1, false));
        criteria.addPaintListener(new GradientPainter(this));
        Button[] buttons = new Button[FIELDS.length];
        Text[] texts = new Text[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            Composite field = new Composite(criteria, SWT.NONE);
            field.setLayout(new GridLayout(1, false));
            buttons[i] = new Button(field, SWT.RADIO);
            buttons[i].setText(FIELDS[i][1]);
            buttons[i].setSelection(i == 0);
            buttons[i].addListener(SWT.Selection, e -> { for (Button button : buttons) button.setSelection(button == e.widget); });   // 各欄單獨一格: 一次只勾一欄
            texts[i] = new Text(field, SWT.BORDER);
            texts[i].setLayoutData(new GridData(100, SWT.DEFAULT));
        }
        Button search = new Button(criteria, SWT.PUSH);
        search.setText("搜尋");
        // Both arrays are index-aligned with FIELDS.
        search.addSelectionListener(new SearchListener(this, buttons, texts));
        table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(12));
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (int i = 0; i < FIELDS.length; i++) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(FIELDS[i][1]);
            // Each listener gets its column index i, which is also the element position in each
            // rowData array.
            column.addListener(SWT.Selection, new SortWithProgressListener(this, i));
        }
        summaryLabel = new Label(shell, SWT.NONE);
        summaryLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        summaryLabel.setFont(AppContext.fonts.getFont(12));
        // Fills the table before opening, so the rows first show in tran_time order.
        refresh();
        shell.setSize(800, 500);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    void refresh() {
        // Rebuilds every item from rowData, so callers change the order or contents of rowData
        // first and then call this. Columns are re-packed to fit the new text.
        table.removeAll();
        for (Object row : rowData) new TableItem(table, SWT.NONE).setText((String[]) row);
        for (TableColumn column : table.getColumns()) column.pack();
    }

    // 找到的一張: 標題=值
    String buildSummaryText() {
        StringBuilder text = new StringBuilder();
        // Example: titles 島別 and 金額 with found values 01 and 100 give "島別=01  金額=100". The
        // trailing spaces are trimmed.
        for (String[] record : records) text.append(record[0]).append('=').append(record[9]).append("  ");
        return text.toString().trim();
    }

    void showSummary() {
        // Shows summary as it is, so summary must be assigned before this call.
        summaryLabel.setText(summary);
    }

    @Override
    public void run() {
    }
}
