/*
 * Builds and runs a window for restoring voided invoices of one month. The constructor derives the
 * table name, ROC month prefix and deadline, then lays out the result table, the input field and
 * an eight-button toolbar. It then runs the SWT event loop until the shell is disposed. Scanned
 * codes reach lookupInvoice through InvoiceKeyListener; it adds or replaces a seven-column
 * String[] in rows, and refresh rebuilds the table from rows. ToolbarActionListener pages with
 * pageSize and the table's top index, edits rows, and calls restoreInvoices, which batch-updates
 * eligible rows and writes a log entry.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class InvoiceRestoreWindow extends Thread implements Runnable {
	private Display display;

	Shell shell;

	private Cursor cursor;

	/**
	 * Shared AppInit that GradientPaintListener draws through when painting the toolbar rail.
	 */
	AppInit painter = new AppInit();

	private Connection conn;

	private String tableName;

	private String yearMonth = "";

	/**
	 * Five-character prefix that 15- and 19-character codes must start with.
	 */
	String rocYearMonth;

	private String deadline;

	Text invoiceInput;

	private Group resultGroup;

	Table table;

	/**
	 * Rows per page for the toolbar paging buttons and LazyRowListener; packColumns recalculates
	 * it on each refresh.
	 */
	int pageSize = 20;

	int pageStart = 0;

	/**
	 * Backing data for the table. Each element is a String[7] in column order with the check error
	 * last; lookupInvoice adds or replaces entries and the toolbar replaces the whole vector.
	 */
	Vector rows = new Vector();

	public InvoiceRestoreWindow(Shell parentShell, String yearMonth) {
		conn = AppContext.getConnection();
		this.yearMonth = yearMonth;
		// yearMonth must hold the year then the month, at least six characters. For 202403 the
		// table is inv202403_x, and the prefix is 2024 - 1911 = 113, passed through CommonUtil.pad
		// with 3, followed by 03.
		tableName = "inv" + this.yearMonth + "_x";
		// Invoice numbers are prefixed with the ROC (Minguo) year and month
		rocYearMonth = CommonUtil.pad(Integer.valueOf(this.yearMonth.substring(0, 4)).intValue() - 1911, 3)
				+ this.yearMonth.substring(4);

		// The deadline is the 15th of the next month: 202412 rolls over to the next year's /01/15,
		// while 202403 gives 2024/ plus 4 through CommonUtil.pad with 2, then /15. For the listed
		// stations the day becomes the 7th; the test uses String.contains on one joined string, so
		// any station id found inside it matches.
		deadline = this.yearMonth.endsWith("12") ? CommonUtil.pad(Integer.valueOf(this.yearMonth.substring(0, 4)).intValue() + 1, 4)
				+ "/01/15"
				: this.yearMonth.substring(0, 4)
						+ "/"
						+ CommonUtil.pad(Integer.valueOf(this.yearMonth.substring(4)).intValue() + 1, 2)
						+ "/15";
		// These stations have an earlier deadline in the following month
		if ("GGA61-GGA84-GGA88-HHA91".contains(AppContext.stationConfig.stationId))
			deadline = this.yearMonth.endsWith("12") ? CommonUtil.pad(Integer.valueOf(this.yearMonth.substring(0, 4)).intValue() + 1, 4)
					+ "/01/07"
					: this.yearMonth.substring(0, 4)
							+ "/"
							+ CommonUtil.pad(Integer.valueOf(this.yearMonth.substring(4)).intValue() + 1, 2)
							+ "/07";
		// Any exception while building the window or running the loop is printed, and control
		// still reaches the line that re-enables the parent shell.
		try {
			display = Display.getDefault();
			shell = new Shell(parentShell, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			// The window is 90% of the first monitor, at least 1024x768, centered on that monitor.
			// A 1920-wide monitor gives width 1728 and x offset 96. Math.max keeps the offset at 0
			// when the minimum size is wider than the monitor.
			Monitor monitor = display.getMonitors()[0];
			int winW = (int) Math.round(monitor.getBounds().width * 0.9D);
			int winH = (int) Math.round(monitor.getBounds().height * 0.9D);
			if (winW <= 1024)
				winW = 1024;
			if (winH <= 768) {
				winH = 768;
			}
			shell.setLayout(new GridLayout(1, false));

			shell.setSize(winW, winH);

			int locationX = monitor.getBounds().x + Math.max(0, (monitor.getBounds().width - winW) / 2);
			int locationY = monitor.getBounds().y + Math.max(0, (monitor.getBounds().height - winH) / 2);

			shell.setBounds(locationX, locationY, winW, winH);

			shell.setBackground(new Color(display, new RGB(255, 255, 128)));
			shell.setText(AppContext.stationConfig.stationName + " 發票註銷還原系統  西元月份" + this.yearMonth + " 最後註銷還原期限 "
					+ deadline);

			// The GridLayout set below replaces this FillLayout, so main stacks resultGroup above
			// the toolbar rail.
			Composite main = new Composite(shell, SWT.NONE);
			main.setLayout(new FillLayout(SWT.HORIZONTAL));
			main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.numColumns = 1;
			main.setLayout(gridLayout1);

			resultGroup = new Group(main, SWT.NONE);
			resultGroup.setLayout(new GridLayout(1, false));
			resultGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			resultGroup.setText("");

			Label hintLabel = new Label(resultGroup, SWT.CENTER);
			hintLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			hintLabel.setText("註銷還原電子發票須輸入民國年月份(5碼[雙月])+發票號碼(10碼)+隨機碼(4碼)共19碼或發票輸入發票號碼10碼");
			hintLabel.setFont(AppContext.fonts.font(12));
			hintLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));

			// CHECK adds the checkboxes the clear action reads. refresh creates items with their
			// text directly, and LazyRowListener fills text on SetData.
			table = new Table(resultGroup, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
			GridData tableData = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(tableData);
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

			String[] colNames = { "發票號碼", "型式", "開立日期時間", "金額", "統一編號", "註銷日期時間", "檢核錯誤註記" };
			TableColumn[] columns = new TableColumn[colNames.length];
			for (int i = 0; i < columns.length; i++) {
				// The amount column (index 3) is right-aligned and the type column (index 1) is
				// centered. These widths last only until refresh calls packColumns.
				columns[i] = new TableColumn(table, i == 3 ? SWT.RIGHT : i == 1 ? SWT.CENTER : SWT.LEFT);
				columns[i].setResizable(true);
				columns[i].setText(colNames[i]);
				columns[i].setWidth(i == 1 ? 30 : (winW - 60) / 7);
			}
			table.setFont(AppContext.fonts.font(12));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			table.addListener(SWT.SetData, new LazyRowListener(this));
			table.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));

			Group inputGroup = new Group(resultGroup, SWT.NONE);
			inputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.numColumns = 2;
			inputGroup.setLayout(gridLayout2);

			Label inputLabel = new Label(inputGroup, SWT.CENTER);
			inputLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
			inputLabel.setText("輸入要註銷還原的發票號碼(可用掃描器讀取電子發票條碼)");
			inputLabel.setFont(AppContext.fonts.font(12));
			inputLabel.setForeground(display.getSystemColor(SWT.COLOR_BLUE));

			invoiceInput = new Text(inputGroup, SWT.LEFT | SWT.BORDER);
			invoiceInput.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			invoiceInput.setEnabled(true);
			// The field holds 19 characters while the shell is opened and laid out, and it is
			// cleared right after open. The limit of 19 is the longest code InvoiceKeyListener
			// accepts.
			invoiceInput.setText(CommonUtil.fill("A", 19));
			invoiceInput.setFont(AppContext.fonts.font(12));
			invoiceInput.setTextLimit(19);

			// Single typed characters are uppercased before Enter triggers validation and lookup.
			UpperCaseVerifier verifyListener = new UpperCaseVerifier(this);
			InvoiceKeyListener keyListener = new InvoiceKeyListener(this);
			invoiceInput.addKeyListener(keyListener);
			invoiceInput.addVerifyListener(verifyListener);

			// Names and images pair by index. Each name must match the text ToolbarActionListener
			// compares, because it dispatches on the clicked item's text.
			String[] toolName = { "整理", "上頁", "下頁", "最前端", "最末端", "清除點選", "執行還原", "離開" };

			Image[] toolImg = { AppContext.icons.image("Reflush"), AppContext.icons.image("Page_up"),
					AppContext.icons.image("Page_down"), AppContext.icons.image("Page_top"),
					AppContext.icons.image("Page_bott"), AppContext.icons.image("Recal"),
					AppContext.icons.image("Delete24"), AppContext.icons.image("Quit") };

			Composite toolbarRail = new Composite(main, SWT.NONE);
			toolbarRail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Eight equal-width columns, one for each single-item ToolBar.
			toolbarRail.setLayout(new GridLayout(8, true));
			toolbarRail.addPaintListener(new GradientPaintListener(this));

			ToolBar[] toolBars = new ToolBar[8];
			for (int i = 0; i < 8; i++) {
				toolBars[i] = new ToolBar(toolbarRail, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(AppContext.fonts.font(11));
				toolBars[i].setBackground(new Color(display, new RGB(255, 128, 0)));
				toolBars[i].setCursor(cursor);

				ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
				toolItem.setText(toolName[i]);
				toolItem.setImage(toolImg[i]);
				toolItem.addSelectionListener(new ToolbarActionListener(this, toolItem));
			}
			shell.addListener(SWT.Traverse, new DefaultEventSuppressor(this));

			// refresh runs after open, so packColumns measures the table at its shown size when it
			// sets pageSize.
			shell.open();
			refresh();
			invoiceInput.setText("");
			invoiceInput.setFocus();
			// The constructor does not return until the shell is disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
		// Runs after the loop ends or after a caught exception, so the parent shell is re-enabled
		// either way.
		parentShell.setEnabled(true);
	}

	private void packColumns(Table table) {
		for (TableColumn col : table.getColumns()) {
			col.pack();
		}
		// Number of rows that fit in the visible table area
		pageSize = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1)
				/ (table.getItemHeight() + table.getGridLineWidth());
	}

	/**
	 * Recreates every item from rows and turns red any row whose check-error column is non-empty.
	 * It then scrolls toward the last row, recomputes pageSize and shows the row count in the
	 * group title.
	 */
	final void refresh() {
		table.removeAll();
		// Redraw stays off while items are added, so the table repaints once instead of once per
		// item.
		table.setRedraw(false);
		String[] line = null;

		for (int i = 0; i < rows.size(); i++) {
			line = (String[]) rows.get(i);

			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(line);
			if (item.getText(6).length() > 0) {
				item.setForeground(new Color(display, new RGB(255, 0, 0)));
			}
		}
		table.setRedraw(true);
		table.setTopIndex(rows.size());
		packColumns(table);
		resultGroup.setText("總筆數 " + rows.size() + " 筆");
	}

	/**
	 * Expects a 10-, 15- or 19-character code, as InvoiceKeyListener enforces. For the longer
	 * forms, 11303AB12345678 gives the search number AB12345678.
	 */
	final void lookupInvoice(String invoiceNo) {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("SELECT * FROM " + tableName + " where invoice=?");
			// A 15 or 19 character code holds the invoice number at positions 5-15
			String searchInvoice = invoiceNo.length() == 10 ? invoiceNo : invoiceNo.substring(5, 15);

			// These defaults stay empty when no row matches, and the tran_time length test below
			// then treats the invoice as not found.
			String invType = "";
			String tranTime = "";
			String unitNo = "";
			int invAmt = 0;
			String voidTime = "";
			String voidUpStatus = "";
			String checkError = "";
			stmt.setString(1, searchInvoice);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				invType = rs.getString("invoice_type");
				tranTime = rs.getString("tran_time");
				unitNo = rs.getString("uid");
				invAmt = rs.getInt("inv_amt");
				voidTime = rs.getString("void_time");
				voidUpStatus = rs.getString("void_up_status");
			}
			rs.close();

			// A found row needs a 19-character tran_time. It must also be type E and have a void
			// time, and if that time has 19 characters, a void_up_status starting with C. Each
			// failed check sets its own error text, and an empty checkError marks a row that
			// restoreInvoices may act on.
			if (tranTime.length() == 19) {
				if (!invType.equals("E")) {
					checkError = "非電子發票";
				} else if (voidTime.length() == 0) {
					checkError = "尚未註銷";
				} else if (voidTime.length() == 19 && !voidUpStatus.toUpperCase().startsWith("C")) {
					checkError = "註銷尚未上傳完成";
				}
			} else {
				checkError = "無此號碼";
			}

			// Rows are keyed on the 10-character number, so scanning the same invoice again
			// replaces its row instead of adding a duplicate.
			boolean lookupFlag = true;
			String[] line = null;
			for (int i = 0; i < rows.size(); i++) {
				line = (String[]) rows.get(i);
				if (line[0].equals(searchInvoice)) {
					rows.set(i, new String[] { searchInvoice, invType, tranTime, String.valueOf(invAmt), unitNo, voidTime,
							checkError });
					lookupFlag = false;
					break;
				}
			}

			if (lookupFlag) {
				rows.addElement(new String[] { searchInvoice, invType, tranTime, String.valueOf(invAmt), unitNo, voidTime,
						checkError });
			}
		} catch (Exception e) {
			System.err.println(
					LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception localException1) {
			}
		}
	}

	/**
	 * Acts on rows with a 10-character number, a 19-character time and no check error. Each is
	 * re-read by invoice and tran_time and, if still present, added to one update batch. Returns
	 * the number of rows batched, or 0 when the batch or the log write fails.
	 */
	final int restoreInvoices() {
		String execDate = CommonUtil.getDateTime();
		int counter = 0;
		String message = "";
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement logStmt = null;
		try {
			stmt = conn.prepareStatement("SELECT * FROM " + tableName + " where invoice=? and tran_time=?");
			// The update clears the upload, cancel and void fields. Its WHERE clause again
			// requires type E and a 19-character void_time, so a row that changed since lookup is
			// left untouched.
			String updateSql = "update " + tableName
					+ " set up_time='',up_status='',up_errorcode='',cancel_time='',cancel_reason='',cancel_up_time=''"
					+ ",cancel_up_status='',cancel_up_errorcode='',void_time='',void_up_time='',void_up_status=''"
					+ ",void_up_errorcode='',uuid='' where invoice=? and tran_time=? and invoice_type='E' and length(void_time)=19";
			String insertLogSql = "insert into s_log (tran_time,name,message) values (?,?,?)";

			updateStmt = AppContext.getConnection().prepareStatement(updateSql);
			logStmt = AppContext.getConnection().prepareStatement(insertLogSql);
			for (int i = 0; i < rows.size(); i++) {
				String[] line = (String[]) rows.get(i);
				String invoiceNo = line[0];
				String tranTime = line[2];
				String error = line[6];
				// Only rows that passed the lookup checks are restored
				if ((invoiceNo.length() == 10) && (tranTime.length() == 19) && (error.length() == 0)) {
					stmt.setString(1, invoiceNo);
					stmt.setString(2, tranTime);
					ResultSet rs = stmt.executeQuery();
					if (rs.next()) {
						updateStmt.setString(1, invoiceNo);
						updateStmt.setString(2, tranTime);
						updateStmt.addBatch();
						message = message + invoiceNo + "@";
						counter++;
					}
					rs.close();
				}
			}
			try {
				// With auto-commit off the batch runs as one transaction, and setting it back to
				// true commits it under JDBC rules. On failure the rollback and counter 0 skip the
				// log entry.
				AppContext.getConnection().setAutoCommit(false);
				updateStmt.executeBatch();
				AppContext.getConnection().setAutoCommit(true);
				updateStmt.close();
			} catch (Exception ex) {
				System.err.println(
						LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
				AppContext.getConnection().rollback();
				counter = 0;
			}
			// One s_log row records the run time, the station's user name and the count.
			if (counter > 0) {
				logStmt.setString(1, execDate);
				logStmt.setString(2, AppContext.stationConfig.userName);
				logStmt.setString(3, "註銷還原發票共 " + counter + " 張");

				logStmt.addBatch();
				AppContext.getConnection().setAutoCommit(false);
				logStmt.executeBatch();
				AppContext.getConnection().setAutoCommit(true);
				logStmt.close();
			}
		} catch (Exception e) {
			System.err.println(
					LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			counter = 0;
			try {
				AppContext.getConnection().rollback();
			} catch (Exception localException1) {
			}
		} finally {
			// Auto-commit is restored even when a failure left it off.
			try {
				AppContext.getConnection().setAutoCommit(true);
			} catch (Exception localException1) {
			}
			try {
				stmt.close();
				updateStmt.close();
				logStmt.close();
			} catch (Exception localException1) {
			}
		}
		return counter;
	}
}
