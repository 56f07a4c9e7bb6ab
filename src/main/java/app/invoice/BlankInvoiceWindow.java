/*
 * Shows a window listing blank invoice summaries by month, with a detail table of number ranges
 * for the chosen month and a row of toolbar buttons. The constructor first loads the summary rows
 * behind a progress shell, then loads the details for the preselected month. It then disables the
 * parent, builds the shell and runs its own event loop, so it returns only after the window is
 * disposed and the parent is enabled again. invoiceRows, detailRows, selectedMonth,
 * visibleRowCount and dir are package-visible state shared with the listener classes, which reload
 * details on selection, sort rows on header clicks and fill virtual rows.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class BlankInvoiceWindow extends Thread implements Runnable {
  Shell shell;

  private Display display;

  private Cursor cursor;

  AppInit appInit = new AppInit();

  Table table;

  Table detailTable;

  /**
   * Month key of the chosen summary row and the parameter of the detail query; when empty,
   * refreshInvoiceTable adopts the first row's month.
   */
  String selectedMonth = "";

  /**
   * Summary rows as String arrays {month, tran_time, blank_total}; the load and each sort replace
   * the whole Vector.
   */
  Vector invoiceRows;

  /**
   * Detail rows as String arrays {inv_start, inv_end, total, invoice_type} for selectedMonth.
   */
  Vector detailRows;

  private Group invoiceGroup;

  private Group detailGroup;

  /**
   * Number of rows LazyFillListener fills per SetData event; starts at 12 and packColumns
   * recomputes it from table geometry.
   */
  int visibleRowCount = 12;

  private ToolBar[] toolBars;

  private String summaryTableName;

  private String detailTableName;

  private Connection conn;

  /**
   * Current sort direction, SWT.UP or SWT.DOWN; SortRunnable writes it and the progress text
   * painter reads it.
   */
  int dir = SWT.UP;

  /**
   * Makes only the first summary query choose the initial month.
   */
  private boolean firstLoad = true;

  public BlankInvoiceWindow(Shell parent) {
    conn = AppContext.getConnection();
    summaryTableName = "s_invblank";
    detailTableName = "s_invblank_detl";
    // 開始讀取資料
    invoiceRows = loadInvoiceRows();
    // Must come after the summary load, because the first summary query sets selectedMonth, which
    // this detail query filters on.
    detailRows = queryDetailRows();
    // 停用父層視窗
    parent.setEnabled(false);
    try {
      this.display = Display.getDefault();
      shell = new Shell(parent, SWT.CLOSE | SWT.MIN | SWT.BORDER);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      // Get the bounds of the first monitor
      Monitor primary = display.getMonitors()[0];
      shell.setLayout(new GridLayout(1, false));
      shell.setSize(800, 768);
      // 預設畫面尺寸
      int widthInit = 800;
      // 預設畫面尺寸
      int heightInit = 768;
      // Centers the window on the first monitor, e.g. a monitor 1920 wide gives x offset
      // (1920-800)/2 = 560; Math.max keeps the offset at 0 when the monitor is smaller than the
      // window.
      shell.setBounds(
          primary.getBounds().x
              + Math.max(0,
                  (primary.getBounds().width - widthInit) / 2),
          primary.getBounds().y
              + Math.max(0, (primary.getBounds().height
                  - heightInit)
                  / 2), widthInit, heightInit);
      shell.setBackground(new Color(display, new RGB(150 + 105, 128,
          64)));
      shell.setText(AppContext.config.stationName + " 上傳空白發票記錄");
      // 分割表格與畫面顯示
      Composite comp = new Composite(shell, SWT.NONE);
      comp.setLayout(new FillLayout(SWT.VERTICAL));
      GridData gridData = new GridData(SWT.FILL, SWT.FILL,
          true, true, 1, 1);
      comp.setLayoutData(gridData);
      GridLayout topLayout = new GridLayout();
      topLayout.numColumns = 2;
      comp.setLayout(topLayout);
      // ---------------------------------------------
      // 發票
      // Create a new group
      // ---------------------------------------------
      invoiceGroup = new Group(comp, SWT.NONE);
      invoiceGroup.setLayout(new GridLayout(1, false));
      invoiceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
          true, true));
      // VIRTUAL table: LazyFillListener supplies text on SetData, and refreshInvoiceTable also
      // sets text as it creates each item.
      table = new Table(invoiceGroup, SWT.VIRTUAL | SWT.BORDER | SWT.SINGLE
          | SWT.FULL_SELECTION);
      table.setLayoutData(new GridData(GridData.FILL_BOTH));
      table.setCursor(cursor);
      table.setBackground(new Color(display, new RGB(255,
          255, 208)));
      table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      String[] titles = { "發票月份", "產生時間", "總張數" };
      TableColumn[] cols = new TableColumn[titles.length];
      // Month and time columns are left aligned and the count is right aligned; the time column is
      // 180 wide and the others 100. Each column gets its own SortColumnListener that carries its
      // index.
      for (int i = 0; i < titles.length; i++) {
        cols[i] = new TableColumn(table,
            (i <= 1) ? SWT.LEFT : SWT.RIGHT);
        cols[i].setResizable(true);
        cols[i].setText(titles[i]);
        cols[i].setWidth((i == 1) ? 180 : 100);
        // The tooltip is built once here from dir's starting value.
        cols[i].setToolTipText(new StringBuilder(
            dir == SWT.UP ? "順向" : "逆向").append("排序").toString());
        // Fired when a TableColumn is selected:
        SortColumnListener sortListener = new SortColumnListener(
            this, i);
        cols[i].addListener(SWT.Selection, sortListener);
      }
      // Marks the month column as ascending, matching the "order by month" of the summary query,
      // so a first click on that header flips it to descending.
      table.setSortColumn(cols[0]);
      table.setSortDirection(SWT.UP);
      table.setFont(AppContext.fonts.getFont(11));
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      // Fill virtual items when they need their data.
      table.addListener(SWT.SetData, new LazyFillListener(this));
      // Listen for when the selected item in the table changes:
      table.addListener(SWT.Selection,
          new TableSelectionListener(this));
      detailGroup = new Group(comp, SWT.NONE);
      detailGroup.setLayout(new GridLayout(1, false));
      // Detail group fills horizontally but does not grab extra height, so the summary group takes
      // the spare vertical space.
      detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
          true, false));
      detailGroup.setText("明細表");
      detailGroup.setEnabled(true);
      detailTable = new Table(detailGroup, SWT.VIRTUAL | SWT.BORDER | SWT.SINGLE
          | SWT.FULL_SELECTION | SWT.H_SCROLL);
      detailTable.setLayoutData(new GridData(GridData.FILL_BOTH));
      detailTable.setCursor(cursor);
      detailTable.setBackground(new Color(display, new RGB(255,
          255, 208)));
      detailTable.setForeground(display
          .getSystemColor(SWT.COLOR_BLACK));
      String[] detailTitles = { "起始號碼", "結束號碼", "張數", "類別" };
      TableColumn[] detailCols = new TableColumn[detailTitles.length];
      // Both number columns are left aligned and 120 wide; count and type are right aligned and 90
      // wide.
      for (int i = 0; i < detailTitles.length; i++) {
        detailCols[i] = new TableColumn(detailTable,
            (i <= 1) ? SWT.LEFT : SWT.RIGHT);
        detailCols[i].setText(detailTitles[i]);
        detailCols[i].setResizable(true);
        detailCols[i].setWidth((i <= 1) ? 120 : 90);
      }
      detailTable.setFont(AppContext.fonts.getFont(11));
      detailTable.setHeaderVisible(true);
      detailTable.setLinesVisible(true);
      // row height
      detailTable.addListener(SWT.MeasureItem,
          new RowHeightListener3(this));
      // ---------------------------------------------
      // 發票結束
      // ---------------------------------------------
      // Create a toolbar row below the tables.
      String[] itemTexts = { "整理", "上頁", "下頁", "最前端", "最末端",
          "轉檔", "離開" };
      // Images pair with itemTexts by index, so both arrays must keep the same length and order.
      Image[] toolImages = new Image[] {
          AppContext.resources.getImage("Reflush"),
          AppContext.resources.getImage("Page_up"),
          AppContext.resources.getImage("Page_down"),
          AppContext.resources.getImage("Page_top"),
          AppContext.resources.getImage("Page_bott"),
          AppContext.resources.getImage("Excel"),
          AppContext.resources.getImage("Quit"), };
      Composite composite = new Composite(shell, SWT.NONE);
      composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // One equal-width grid column per toolbar, so the seven buttons spread evenly across the
      // row.
      composite.setLayout(new GridLayout(
          itemTexts.length, true));
      composite.addPaintListener(new GradientPaintListener3(this));
      ToolItem toolItem;
      // Sized to match the seven entries of itemTexts.
      toolBars = new ToolBar[7];
      for (int i = 0; i < itemTexts.length; i++) {
        toolBars[i] = new ToolBar(composite, SWT.FLAT);
        GridData gridData2 = new GridData(SWT.CENTER, SWT.TOP,
            true, true, 1, 1);
        gridData2.horizontalSpan = 1;
        toolBars[i].setLayoutData(gridData2);
        toolBars[i].setFont(AppContext.fonts.getFont(12));
        toolBars[i].setBackground(new Color(display, new RGB(
            150 + 105, 128, 0)));
        toolBars[i].setCursor(cursor);
        toolItem = new ToolItem(toolBars[i], SWT.PUSH);
        toolItem.setText(itemTexts[i]);
        toolItem.setImage(toolImages[i]);
        toolItem.addSelectionListener(new ToolItemListener(this,
            toolItem));
      }
      // Called when a traversal key has been
      // typed
      shell.addListener(SWT.Traverse, new DefaultEventSuppressor(this));
      // The tables are filled only after open, so packColumns reads the bounds of the shown table
      // when it sets visibleRowCount.
      shell.open();
      refreshInvoiceTable();
      refreshDetailTable();
      // Event loop
      while (!shell.isDisposed())
        if (!display.readAndDispatch())
          display.sleep();
      // Reached once the loop above ends, that is, after the window is disposed.
      cursor.dispose();
    }
    catch (Exception e) {
      // Errors are only logged; control still falls through to enable the parent again.
      System.err.println(new StringBuilder(
          String.valueOf(DbUtil.getClassName())).append(".")
          .append(Thread.currentThread().getStackTrace()[1]
              .getMethodName()).append("  : ").append(e)
          .toString());
    }
    parent.setEnabled(true);
  }

  private void packColumns(Table table) {
    for (TableColumn column : table.getColumns()) {
      column.pack();
    }
    visibleRowCount = (table.getBounds().height
        - table.getHeaderHeight() + table.getItemHeight() - 1)
        / (table.getItemHeight() + table.getGridLineWidth());
  }

  /**
   * Rebuilds every summary item from invoiceRows, selects and scrolls to the row for
   * selectedMonth, and shows the total in the group title.
   */
  final void refreshInvoiceTable() {
    table.removeAll();
    table.setRedraw(false);
    for (int i = 0; i < invoiceRows.size(); i++) {
      TableItem tableItem = new TableItem(table, SWT.NONE);
      tableItem.setText((String[]) invoiceRows.get(i));
      // With no month chosen, the first row's month becomes the selection.
      if (selectedMonth.length() == 0) {
        selectedMonth = table.getItems()[i].getText(0);
      }
      // With SINGLE selection, a later row with the same month replaces an earlier match.
      if (table.getItems()[i].getText(0).equals(selectedMonth)) {
        table.setTopIndex(i);
        table.setSelection(i);
      }
    }
    table.setRedraw(true);
    packColumns(table);
    invoiceGroup.setText(new StringBuilder("總筆數 ").append(
        invoiceRows.size()).toString());
    // An empty table leaves no valid month, so the next refresh adopts its first row.
    if (invoiceRows.size() == 0) {
      selectedMonth = "";
    }
  }

  /**
   * Rebuilds every detail item from detailRows and shows the count in the group title; unlike the
   * summary table, redraw stays on while items are added.
   */
  final void refreshDetailTable() {
    detailTable.removeAll();
    for (int i = 0; i < detailRows.size(); i++) {
      TableItem tableItem = new TableItem(detailTable, SWT.NONE);
      tableItem.setText((String[]) detailRows.get(i));
    }
    packColumns(detailTable);
    detailGroup.setText(new StringBuilder("明細表 總筆數 ").append(
        detailRows.size()).toString());
  }

  /**
   * Resets invoiceRows, then shows a centered progress shell and runs a nested event loop until
   * that shell is disposed. Meanwhile LoadThread2 hands LoadRunnable to this UI thread, which
   * fills invoiceRows through queryInvoiceRows and closes the shell. Exceptions are swallowed, so
   * the caller receives whatever the field holds, possibly the empty Vector.
   */
  final Vector loadInvoiceRows() {
    invoiceRows = new Vector();
    try {
      Display mDisplay = Display.getDefault();
      Shell mShell = new Shell(SWT.BORDER);
      Monitor primary = mDisplay.getMonitors()[0];
      final int BAR_WIDTH = 500;
      final int BAR_HEIGHT = 60;
      mShell.setSize(BAR_WIDTH, BAR_HEIGHT);
      mShell.setBounds(
          primary.getBounds().x
              + Math.max(0, (primary.getBounds().width - BAR_WIDTH)
                  / 2),
          primary.getBounds().y
              + Math.max(0,
                  (primary.getBounds().height - BAR_HEIGHT) / 2),
          BAR_WIDTH, BAR_HEIGHT);
      mShell.setBackground(new Color(display, new RGB(64, 128, 128)));
      mShell.addPaintListener(new BorderPaintListener2(this, mShell,
          mDisplay));
      final ProgressBar progressBar = new ProgressBar(mShell,
          SWT.HORIZONTAL);
      progressBar.setMinimum(0);
      progressBar.setMaximum(100);
      progressBar.setSelection(0);
      // Insets the bar 6 px on each side, so a 500x60 shell holds a 488x48 bar.
      progressBar.setBounds(6, 6, BAR_WIDTH - 12, BAR_HEIGHT - 12);
      progressBar.addPaintListener(new ProgressTextPainter2(this,
          progressBar, mDisplay));
      final LoadThread2 t = new LoadThread2(this, mDisplay,
          progressBar, mShell);
      // The thread only waits inside syncExec; the loop below is what dispatches its runnable on
      // this thread.
      t.start();
      mShell.setActive();
      mShell.open();
      while (!mShell.isDisposed()) {
        if (!mDisplay.readAndDispatch()) {
          mDisplay.sleep();
        }
      }
    } catch (Exception e) {
    }
    return invoiceRows;
  }

  /**
   * Counts the rows first so that progress can be shown as a percentage, then reads every summary
   * row ordered by month into String arrays.
   */
  final Vector queryInvoiceRows(ProgressBar progressBar) {
    Vector vector = new Vector();
    String sql = null;
    Statement stmt = null;
    try {
      int totalRows = 0;
      int rowCount = 0;
      stmt = conn.createStatement();
      sql = new StringBuilder("SELECT count(*) FROM ").append(
          summaryTableName).toString();
      ResultSet countResult = stmt.executeQuery(sql);
      if (countResult.next()) {
        totalRows = countResult.getInt(1);
      }
      countResult.close();
      sql = new StringBuilder("SELECT * FROM ").append(
          summaryTableName).append(" order by month").toString();
      ResultSet resultSet = stmt.executeQuery(sql);
      while (resultSet.next()) {
        // The percentage counts rows read before this one: with 4 rows the bar shows 0, 25, 50 and
        // 75, and LoadRunnable sets 100 afterwards.
        progressBar.setSelection((int) ((100 * rowCount++) / totalRows));
        String month = resultSet.getString("month");
        String tran_time = resultSet.getString("tran_time");
        int blank_total = resultSet.getInt("blank_total");
        vector.addElement(new String[] { month, tran_time,
            String.valueOf(blank_total) });
      }
      resultSet.close();
      // Only the first load picks a month: the last row, the greatest month in this ordering.
      if (firstLoad) {
        if (vector.size() > 0) {
          String[] row = (String[]) vector.get(vector.size() - 1);
          selectedMonth = row[0];
        }
        firstLoad = false;
      }
    } catch (Exception e) {
      System.err.println(new StringBuilder(
          String.valueOf(DbUtil.getClassName())).append(".")
          .append(Thread.currentThread().getStackTrace()[1]
              .getMethodName()).append(" : ").append(e)
          .toString());
    } finally {
      try {
        // Errors while closing the statement are ignored.
        stmt.close();
      } catch (Exception e) {
      }
    }
    return vector;
  }

  /**
   * Reads the detail ranges for selectedMonth, bound as a parameter and ordered by inv_start; it
   * returns an empty Vector when nothing matches or the query fails.
   */
  final Vector queryDetailRows() {
    Vector vector = new Vector();
    PreparedStatement stmt = null;
    try {
      String sql = new StringBuilder("select * from ").append(
          detailTableName).append(" where month=? order by inv_start").toString();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, selectedMonth);
      ResultSet resultSet = stmt.executeQuery();
      while (resultSet.next()) {
        String inv_start = resultSet.getString("inv_start");
        String inv_end = resultSet.getString("inv_end");
        int total = resultSet.getInt("total");
        String invoice_type = resultSet.getString("invoice_type");
        vector.addElement(new String[] { inv_start, inv_end,
            String.valueOf(total), invoice_type });
      }
      resultSet.close();
    } catch (Exception e) {
      System.err.println(new StringBuilder(
          String.valueOf(DbUtil.getClassName())).append(".")
          .append(Thread.currentThread().getStackTrace()[1]
              .getMethodName()).append("  : ").append(e)
          .toString());
    } finally {
      try {
        stmt.close();
      } catch (Exception e) {
      }
    }
    return vector;
  }
}
