/*
 * Builds a dialog for changing the shift column of d_wash_tran rows and runs it while the parent
 * shell is disabled. The constructor lays out a gradient header label, 39 invoice fields and three
 * tool buttons, then runs its own event loop until the shell is disposed, and re-enables the
 * parent afterward. The key listener calls lookupInvoice to check each entry as it is confirmed.
 * The button listener calls updateShift to write the new shift for all entered invoices. Lookups
 * use the connection taken at construction, and updates use AppContext's write connection.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;


/**
 * The constructor itself builds the dialog and blocks in its event loop until the shell is
 * disposed, so creating an instance is a blocking call on the UI thread.
 */
public final class ShiftChangeWindow extends Thread implements Runnable {
  Display display;
  Shell shell;
  private Cursor cursor;
  /**
   * Shared with both gradient painters, which bracket their Java2D drawing with its begin and end
   * calls.
   */
  AppInit paintHelper = new AppInit();
  /**
   * Fetched when the instance is created; if it is null, the constructor returns at once, leaving
   * the parent enabled and display and shell null.
   */
  private Connection conn = AppContext.getConnection();

  public ShiftChangeWindow(final Shell parentShell, final String shift) {
    if (conn == null) {
      return;
    }

    // The parent is disabled before the try, so the final re-enable runs after both a normal close
    // and a caught exception.
    parentShell.setEnabled(false);
    try {
      display = Display.getDefault();
      shell = new Shell(parentShell, SWT.CLOSE | SWT.MIN);

      cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor[] monitors = display.getMonitors();

      shell.setLayout(new GridLayout(1, false));

      int appWidth = 900;
      int appHeight = 600;
      shell.setSize(appWidth, appHeight);

      // Centers the window on the first monitor, clamped so a screen smaller than the window pins
      // it to the monitor's origin; a 1920x1080 monitor at 0,0 gives left 510 and top 240.
      int shellLeft = monitors[0].getBounds().x
          + Math.max(0, (monitors[0].getBounds().width - appWidth) / 2);
      int shellTop = monitors[0].getBounds().y
          + Math.max(0, (monitors[0].getBounds().height - appHeight) / 2);
      shell.setBounds(shellLeft, shellTop, appWidth, appHeight);
      shell.setBackground(new Color(display, new RGB(255, 255, 128)));
      shell.setText("洗車資料班別異動" + "  改成 " + shift);

      Composite topComposite = new Composite(shell, SWT.NONE);
      topComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
      topComposite.setLayout(new GridLayout(1, true));

      Composite topFormComposite = new Composite(topComposite, SWT.NONE);
      topFormComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      topFormComposite.setLayout(new GridLayout(1, true));
      topFormComposite.addPaintListener(new BlueGradientPainter3(this));

      final Label labelTop = new Label(topFormComposite, SWT.CENTER);
      labelTop
          .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
      labelTop.setText("電子發票須輸入民國年月份(5碼[雙月])+發票號碼(10碼)+隨機碼(4碼)共19碼或二三聯收銀機發票輸入發票號碼");

      labelTop.setBounds(0, 0, 900, 30);

      labelTop.setFont(AppContext.fonts.getFont(12));
      labelTop.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
      labelTop.setBackground(topFormComposite.getBackground());

      Composite formComposite = new Composite(topComposite, SWT.NONE);
      formComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      formComposite.setLayout(new GridLayout(3, true));

      int tIdx = 0;
      // The 39 fields in a 3-column grid make 13 rows; each field accepts up to 19 characters, the
      // longest accepted invoice length.
      Text[] text = new Text[39];

      for (tIdx = 0; tIdx < text.length; tIdx++) {
        text[tIdx] = new Text(formComposite, SWT.SHADOW_IN | SWT.BORDER);

        GridData textGridData = new GridData(GridData.FILL_BOTH);
        text[tIdx].setLayoutData(textGridData);
        text[tIdx].setTextLimit(19);
        text[tIdx].setFont(AppContext.fonts.getFont(12));

      }

      // One verify listener and one key listener are shared by all 39 fields; the key listener
      // tells them apart by the event's source widget.
      UpperCaseVerifyListener2 upperListener = new UpperCaseVerifyListener2(
          this);

      InvoiceKeyListener3 keyListener = new InvoiceKeyListener3(this, text,
          labelTop);

      for (tIdx = 0; tIdx < text.length; tIdx++) {
        text[tIdx].addKeyListener(keyListener);
        text[tIdx].addVerifyListener(upperListener);
      }

      String[] buttonNames = new String[] { "清空鍵入資料", "執行洗車資料異動班別",
          "離開" };

      Image[] images = new Image[] { AppContext.images.get("Reflush"),
          AppContext.images.get("Recal"), AppContext.images.get("Quit") };

      Composite bottomComposite = new Composite(topComposite, SWT.NONE);
      bottomComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      bottomComposite.setLayout(new GridLayout(3, true));

      if (!DateUtil.getOsName().equals("linux")) {
        bottomComposite.addPaintListener(new CyanGradientPainter3(this));
      }

      int tbIdx = 0;
      ToolBar[] toolBar = new ToolBar[3];
      ToolItem[] item = new ToolItem[3];
      for (tbIdx = 0; tbIdx < 3; tbIdx++) {
        toolBar[tbIdx] = new ToolBar(bottomComposite, SWT.FLAT);
        GridData tbGridData = new GridData(SWT.CENTER, SWT.TOP, true, false,
            1, 1);
        toolBar[tbIdx].setLayoutData(tbGridData);
        toolBar[tbIdx].setFont(AppContext.fonts.getFont(12));
        toolBar[tbIdx].setBackground(new Color(display, new RGB(255, 128, 0)));
        toolBar[tbIdx].setCursor(cursor);

        item[tbIdx] = new ToolItem(toolBar[tbIdx], SWT.PUSH);
        item[tbIdx].setText(buttonNames[tbIdx]);
        item[tbIdx].setImage(images[tbIdx]);
        // Each button gets its own listener holding the whole toolBar array, so a press can
        // disable all three toolbars. The listener dispatches on the item's label text, so
        // buttonNames must match the strings it compares.
        item[tbIdx].addSelectionListener(new ShiftToolItemListener(this,
            toolBar, item[tbIdx], text, labelTop, shift));
      }

      shell.addListener(SWT.Traverse, new EventDetailFilter(this));

      shell.open();

      labelTop.setText("");

      // A local event loop that ends only when the shell is disposed, either through the exit
      // button or the close box.
      while (true) {
        if (shell.isDisposed()) {
          break;
        }
        if (!display.readAndDispatch())
          display.sleep();
      }

    } catch (Exception e) {
      // Any exception during setup or dispatch is printed and the shell is closed if possible; the
      // parent is still re-enabled below.
      System.err.println(e);
      try {
        shell.close();

      } catch (Exception closeErr) {
      }
    }

    parentShell.setEnabled(true);
  }

  /**
   * Returns a two-element array: [0] is "true" when at least one d_wash_tran row matches the
   * invoice, otherwise "false", and [1] is the message the key listener appends on the label.
   */
  final String[] lookupInvoice(String invoice) {
    String[] results = new String[] { "false", "無此發票或號碼尚未載入本系統資料庫" };

    if (!(invoice.length() == 19 || invoice.length() == 15 || invoice.length() == 10)) {
      results[0] = "false";
      results[1] = "長度不正確";
      return results;

    }

    // A 10-character entry is used as is; 15- and 19-character entries keep characters 5 to 14.
    // For example, 11304AB123456781234 yields AB12345678.
    invoice = (invoice.length() == 10) ? invoice : invoice.substring(5, 15);

    PreparedStatement stmt = null;

    try {
      String sqlStr = "SELECT * FROM d_wash_tran where invoice=?";

      stmt = conn.prepareStatement(sqlStr);
      stmt.setString(1, invoice);
      ResultSet rs = stmt.executeQuery();

      // Only existence matters; several matching rows still give "true".
      while (rs.next()) {
        results[0] = "true";

      }

      rs.close();
    } catch (Exception exc) {
      // On a query failure the not-found default is returned unchanged.
      System.err.println(DbUtil.getClassName() + "."
          + Thread.currentThread().getStackTrace()[1].getMethodName()
          + "  : " + exc);

    } finally {
      try {
        stmt.close();
      } catch (Exception e) {
      }
    }

    return results;
  }

  /**
   * Queues one update for each entry of length 10, 15 or 19 and runs them as one batch on the
   * write connection. Each entry is first reduced to its 10-character invoice, as lookupInvoice
   * does. Blank and wrong-length entries are skipped. Returns the number of entries queued, not
   * the rows changed, or 0 on any failure.
   */
  final int updateShift(String shift, String[] idArray) {
    int affectedRecords = 0;
    Statement stmt = null;
    PreparedStatement preparedStmt = null;

    try {
      String sqlStr = "update d_wash_tran set shift=? where invoice=?";

      stmt = conn.createStatement();

      preparedStmt = AppContext.getWriteConnection()
          .prepareStatement(sqlStr);

      int idx = 0;

      for (idx = 0; idx < idArray.length; idx++) {
        if (idArray[idx].length() == 19 || idArray[idx].length() == 15
            || idArray[idx].length() == 10) {

          // Here >= 15 matches lookupInvoice's rule, since only lengths 10, 15 and 19 reach this
          // point.
          String invoice = (idArray[idx].length() >= 15) ? idArray[idx]
              .substring(5, 15) : idArray[idx];
          preparedStmt.setString(1, shift);
          preparedStmt.setString(2, invoice);

          preparedStmt.addBatch();
          affectedRecords++;
        }

      }

      // Turning auto-commit back on after the batch commits it under JDBC rules; if the batch
      // throws, the catch rolls back and reports zero.
      try {
        AppContext.getWriteConnection()
            .setAutoCommit(false);
        preparedStmt.executeBatch();
        AppContext.getWriteConnection()
            .setAutoCommit(true);
        preparedStmt.close();
      } catch (Exception writeExc) {
        System.err.println(DbUtil.getClassName() + "."
            + Thread.currentThread().getStackTrace()[1].getMethodName()
            + "  : " + writeExc);
        try { AppContext.getWriteConnection().rollback(); } catch (Exception e) {}
        affectedRecords = 0;
      }

    } catch (Exception exc) {
      System.err.println(DbUtil.getClassName() + "."
          + Thread.currentThread().getStackTrace()[1].getMethodName()
          + "  : " + exc);
      affectedRecords = 0;
    } finally {
      // Auto-commit is restored even after a failure, so later writes on the shared write
      // connection are not left in manual-commit mode.
      try { AppContext.getWriteConnection().setAutoCommit(true); } catch (Exception e) {}
      try {
        preparedStmt.close();
      } catch (Exception e) {
      }
      try {
        stmt.close();
      } catch (Exception e) {
      }
    }

    return affectedRecords;
  }

}
