/*
 * Handles clicks on the invoice detail editor's toolbar. It branches on the clicked item's caption
 * to refresh, page through the table, create, delete or reprint invoices, switch the working
 * month, export, or close the window. Branches read and write the editor's shared state: current
 * invoice number, transaction time, island code, year-month, table names and where clause. Most
 * state-changing branches then rebuild the view in the same order: rows, table, summary, header,
 * count, view. Dialogs and tasks are started on new threads, and their answers are read back from
 * AppContext.queryState or from static getters on InvoiceDetailEditTask.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Listener bound to one toolbar item, so every button can share this class and be told apart by
 * its caption text alone.
 */
final class ToolbarListener extends
		SelectionAdapter {
	/**
	 * The toolbar item whose current text picks the action on each click.
	 */
	private final ToolItem item;
	/**
	 * type is the invoice type code compared against "2", "E", "M2" and "M3"; island becomes the
	 * island code for type "E"; title starts the log line written after a delete.
	 */
	private final String type, island, title;
	/**
	 * String arrays whose first element is parsed as an index into the editor's filterDefs,
	 * matched by position with the query filters when a month switch rebuilds the where clause.
	 */
	private final Vector columns;

	ToolbarListener(InvoiceDetailEditTask form,
			final ToolItem item,
			final String type,
			final String island, final String title, final Vector columns) {
		super();
		// form is kept in the field declared at the end of the class and is used by every branch.
		this.form = form;
		this.item = item;
		this.type = type;
		this.island = island;
		this.title = title;
		this.columns = columns;
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// "整理" rebuilds everything; the summary and record count are recomputed only after the
		// rows are rebuilt and reloaded, the same order used after every change of the current
		// invoice below.
		if (item.getText().equals("整理")) {
			form.rowData = form.buildRows();
			form.reload();
			form.summary =
					form.buildSummary();
			form.updateHeader();
			form.recordCount = form
					.countRecords();
			form.refreshView();
		}
		else if (item.getText()
				.equals("上頁")) {
			// Moves back one page from the selected row: selection 30 with pageSize 20 gives 11; a
			// result of zero or less, such as selection 5 or no selection (-1), is clamped to 0.
			int index =
					form.table.getSelectionIndex()
							- form.pageSize
							+ 1;
			if (index <= 0)
				index = 0;
			// After clamping, index is never negative, so this only guards an empty table, where
			// row 0 does not exist and the current invoice stays unchanged.
			if (index >= 0
					&& index < form.table
							.getItemCount()) {
				// Columns 0, 1 and 2 hold the invoice number, transaction time and island code,
				// the three keys that identify the invoice whose summary and header are rebuilt.
				form.invoiceNo =
						form.table
								.getItems()[index]
								.getText(0);
				form.tranTime =
						form.table
								.getItems()[index]
								.getText(1);
				form.islandCode =
						form.table
								.getItems()[index]
								.getText(2);
				form.summary =
						form.buildSummary();
				form.updateHeader();
				form.recordCount = form
						.countRecords();
				form.refreshView();
			}
			// Selection and scroll are set even when the table is empty.
			form.table.setSelection(index);
			form.table.setTopIndex(index);
		}
		else if (item.getText()
				.equals("下頁")) {
			// Moves forward a page: selection 30 with pageSize 20 gives 49; past the end it is
			// clamped to the last row, so with 40 rows it becomes 39.
			int index =
					form.table.getSelectionIndex()
							+ form.pageSize
							- 1;
			if (index >= form.table
					.getItemCount())
				index =
						form.table
								.getItemCount()
								- 1;
			// Only an empty table leaves index at -1 here (0 - 1 after clamping), which skips the
			// reload.
			if (index >= 0) {
				form.invoiceNo =
						form.table
								.getItems()[index]
								.getText(0);
				form.tranTime =
						form.table
								.getItems()[index]
								.getText(1);
				form.islandCode =
						form.table
								.getItems()[index]
								.getText(2);
				form.summary =
						form.buildSummary();
				form.updateHeader();
				form.recordCount = form
						.countRecords();
				form.refreshView();
			}
			form.table.setSelection(index);
			form.table.setTopIndex(index);
		}
		else if (item.getText()
				.equals("最前端")) {
			// Jumps to the first row; on an empty table only the scroll and selection calls run.
			if (form.table
					.getItemCount() > 0) {
				form.invoiceNo = form.table
						.getItems()[0]
						.getText(0);
				form.tranTime = form.table
						.getItems()[0]
						.getText(1);
				form.islandCode = form.table
						.getItems()[0]
						.getText(2);
				form.summary =
						form.buildSummary();
				form.updateHeader();
				form.recordCount = form
						.countRecords();
				form.refreshView();
			}
			form.table.setTopIndex(0);
			form.table.setSelection(0);
		}
		else if (item.getText()
				.equals("最末端")) {
			// Jumps to the last row; unlike the other navigation branches it scrolls and selects
			// only when rows exist, then returns.
			if (form.table
					.getItemCount() > 0) {
				form.invoiceNo =
						form.table
								.getItems()[form.table
								.getItemCount() - 1]
								.getText(0);
				form.tranTime =
						form.table
								.getItems()[form.table
								.getItemCount() - 1]
								.getText(1);
				form.islandCode =
						form.table
								.getItems()[form.table
								.getItemCount() - 1]
								.getText(2);
				form.summary =
						form.buildSummary();
				form.updateHeader();
				form.recordCount = form
						.countRecords();
				form.refreshView();
				form.table
						.setTopIndex(form.table
								.getItemCount() - 1);
				form.table
						.setSelection(form.table
								.getItemCount() - 1);
				return;
			}
		}
		else if (item.getText()
				.equals("新增")
				&& type.equals("2")) {
			// For type "2" the user types all four fields. Each descriptor holds a label, a
			// length, a character set, a key and a default; the date-time defaults to
			// CommonUtil.getDateTime() and the island to "03".
			Vector v =
					new Vector();
			/*
			 * 1.發票號碼 2.日期時間 3.島別 4.統一編號
			 */
			v.addElement(new String[] {
					"發票號碼", "10",
					"u", "", "" });
			v.addElement(new String[] {
					"日期時間", "19",
					"1234567890 :/",
					"date_time",
					CommonUtil
							.getDateTime() });
			v.addElement(new String[] {
					"島別", "2",
					"0123456789",
					"island",
					"03" });
			v.addElement(new String[] {
					"統一編號", "8",
					"0123456789", "",
					"" });
			// The input dialog runs on its own thread; its answers are then read from
			// AppContext.queryState, which must be ready and hold exactly four values or nothing
			// is created.
			new Thread(
					new ImportWorker(
							form.shell,
							"",
							v))
					.start();
			if (!AppContext.queryState.ready
					|| AppContext.queryState.values
							.size() != 4)
				return;
			// The invoice number is upper-cased before it is validated and stored.
			String invoice =
					AppContext.queryState.values
							.get(0)
							.toUpperCase();
			String date =
					AppContext.queryState.values
							.get(1);
			String island =
					AppContext.queryState.values
							.get(2);
			String companyId =
					AppContext.queryState.values
							.get(3);
			// An empty tax id is accepted; a non-empty one must pass isValidTaxId, or an error is
			// shown and nothing is created.
			if (companyId.length() > 0
					&& !CommonUtil
							.isValidTaxId(
									companyId)) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"統一編號 : "
								+ companyId
								+ " 錯誤!!");
				messageBox.open();
				return;
			}
			// The creation task starts only when both the invoice number and the date-time pass
			// validation; otherwise the branch ends without a message.
			if (CommonUtil
					.isValidInvoiceNo(
							invoice)
					&& CommonUtil
							.isValidTime(
									date)) {
				new Thread(
						new InvoiceCreateTask(
								form.shell,
								"新增發票",
								form.yearMonth,
								invoice,
								date,
								island,
								type,
								companyId))
						.start();
				// The editor moves to the new invoice only when the static confirmSave reports
				// true, then reloads with it as the current invoice.
				if (InvoiceDetailEditTask
						.confirmSave()) {
					form.invoiceNo =
							invoice;
					form.tranTime = date;
					form.islandCode =
							island;
					form.rowData =
							form.buildRows();
					form.reload();
					form.summary =
							form.buildSummary();
					form.updateHeader();
					form.recordCount = form
							.countRecords();
					form.refreshView();
				}
			}
		}
		else if (item.getText()
				.equals("新增")) {
			// The island and department follow from the type: "E" uses this listener's island with
			// department "00", while "M2" and "M3" use island "00" with departments "01" and "02".
			// Any other type leaves islandCode empty and is rejected just below.
			String islandCode =
					"";
			String deptCode =
					"";
			if (type.equals("E")) {
				islandCode =
						island;
				deptCode = "00";
			}
			else if (type
					.equals("M2")) {
				islandCode = "00";
				deptCode = "01";
			}
			else if (type
					.equals("M3")) {
				islandCode = "00";
				deptCode = "02";
			}
			if (islandCode.length() == 0) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"無法判讀需開立發票島別!!\n");
				messageBox.open();
				return;
			}
			// date and companyId stay empty unless the dialog returns exactly two values; an empty
			// date then fails the length check.
			String date = "";
			String companyId =
					"";
			Vector v =
					new Vector();
			// Asks for an issue date, defaulting to CommonUtil.shiftDate(-1), and an optional tax
			// id.
			v.addElement(new String[] {
					"發票日期",
					"10",
					"0123456789/",
					"date",
					CommonUtil
							.shiftDate(
									-1) });
			v.addElement(new String[] {
					"統一編號",
					"8",
					"0123456789",
					"e_company",
					"" });
			new Thread(
					new ImportWorker(
							form.shell,
							"",
							v))
					.start();
			// If the dialog does not report ready, the branch stops before any validation.
			if (!AppContext.queryState.ready)
				return;
			if (AppContext.queryState.values
					.size() == 2) {
				date = AppContext.queryState.values
						.get(0);
				companyId =
						AppContext.queryState.values
								.get(1);
			}
			// Same tax id rule as the type "2" path.
			if (companyId.length() > 0
					&& !CommonUtil
							.isValidTaxId(
									companyId)) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"統一編號 : "
								+ companyId
								+ " 錯誤!!");
				messageBox.open();
				return;
			}
			// The date must be ten characters. With slashes removed, its first six digits
			// converted by toYearMonth must equal the editor's yearMonth, so an invoice can only
			// be issued into the period being edited.
			if (date.length() != 10
					|| !CommonUtil
							.toYearMonth(date
									.replace(
											"/",
											"")
									.substring(
											0,
											6))
							.equals(form.yearMonth)) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"開立日期有誤!!\n");
				messageBox.open();
				return;
			}
			// how many days back an invoice may be issued
			int backdate =
					companyId.length() == 8
							? 62
							: 2;
			// A full eight-digit tax id allows 62 days back, otherwise 2. Stations listed in the
			// first string raise the 2-day limit to 6, and those in the second string get 32 in
			// every case. Matching uses String.contains on the dash-joined list, so any id that
			// appears inside it matches.
			if (backdate == 2
					&& "GGA61-GGA84-GGA88-HHA91-GGA30"
							.contains(AppContext.stationConfig.stationId))
				backdate = 6;
			if ("IIC66-IIC69"
					.contains(AppContext.stationConfig.stationId))
				backdate = 32;
			// The invoice's period is turned into the date of its last day, with the day padded to
			// two digits, as the base for the deadline.
			String invoiceMonth =
					CommonUtil
							.toYearMonth(
									date.replace(
											"/",
											"")
											.substring(
													0,
													6));
			int lastDay =
					CommonUtil
							.lastDay(invoiceMonth);
			String month =
					invoiceMonth.substring(0,
							4) + "/"
							+ invoiceMonth
									.substring(
											4,
											6)
							+ "/"
							+ CommonUtil
									.padNumber(lastDay,
											2);
			// The deadline is that last day plus getDeadlineMonths() months; 6 is used when the
			// editor returns zero or less.
			int month_limit = form
					.getDeadlineMonths();
			if (month_limit <= 0)
				month_limit = 6;
			String deadline = CommonUtil.plusMonths(month,
					month_limit);
			// The deadline check compares strings, so today and deadline must share the same
			// zero-padded layout for the order to hold.
			String today = CommonUtil.getDate();
			// Both the deadline and the back-date limit apply only to type "E"; "M2" and "M3" skip
			// them.
			if (type.equals("E")
					&& today
							.compareTo(deadline) > 0) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage("可開立發票期限為 "
						+ deadline
						+ "!!\n");
				messageBox.open();
				return;
			}
			else if (type.equals("E")
					&& CommonUtil
							.daysBetween(
									CommonUtil.getDate(),
									date) > backdate) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage("開立日期 超過 前 "
						+ backdate
						+ " 天!!\n");
				messageBox.open();
				return;
			}
			// The selection dialog runs first; the range it chose is read from the static getters,
			// and both ends must be ten characters or the branch stops without a message.
			new Thread(
					new InvoiceSelectDialog(
							form.shell,
							form.yearMonth,
							type,
							islandCode,
							deptCode))
					.start();
			String fromDate =
					InvoiceDetailEditTask
							.getFromDate();
			String toDate =
					InvoiceDetailEditTask
							.getToDate();
			if (fromDate.length() != 10
					|| toDate
							.length() != 10)
				return;
			// allocateInvoices returns the invoice number at [0] and the transaction time at [1].
			String[] allocated =
					DataHelper.allocateInvoices(
							form.yearMonth,
							type,
							islandCode,
							deptCode,
							date,
							fromDate,
							toDate);
			String invoiceNo =
					allocated[0];
			String tranTime =
					allocated[1];
			// The allocation is accepted only if the time has 19 characters, the number has 10,
			// and the time's first ten characters equal the requested date.
			if (tranTime.length() != 19
					|| invoiceNo
							.length() != 10
					|| !tranTime.substring(
							0,
							10)
							.equals(date)) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				// The message lists month, type, island and date, and shows "無" for an empty
				// computed number or time.
				messageBox.setMessage(
						"系統自動判讀結果有誤\n"
								+ "\n發票月份"
								+ form.yearMonth
								+ " "
								+ "類型 "
								+ type
								+ " 島別 "
								+ islandCode
								+ " 開立日期 "
								+ date
								+ "\n"
								+ "\n計算出號碼="
								+ (invoiceNo
										.length() == 0
												? "無"
												: invoiceNo)
								+ "\n"
								+ "\n計算出時間="
								+ (tranTime
										.length() == 0
												? "無"
												: tranTime));
				messageBox.open();
				return;
			}
			// Creation and the optional move to the new invoice work as in the type "2" path, but
			// with the allocated number and time.
			new Thread(
					new InvoiceCreateTask(
							form.shell,
							"新增發票",
							form.yearMonth,
							invoiceNo,
							tranTime,
							islandCode,
							type,
							companyId))
					.start();
			if (InvoiceDetailEditTask
					.confirmSave()) {
				form.invoiceNo =
						invoiceNo;
				form.tranTime = tranTime;
				form.islandCode =
						islandCode;
				form.rowData =
						form.buildRows();
				form.reload();
				form.summary =
						form.buildSummary();
				form.updateHeader();
				form.recordCount = form
						.countRecords();
				form.refreshView();
			}
		}
		else if (item.getText()
				.equals("刪除")
				&& form.table
						.getItemCount() > 0) {
			// Collects the checked rows. Each row is copied in columnDefs order, and element 8 of
			// each definition gives the table column to read.
			boolean electronic =
					false;
			Vector v =
					new Vector();
			for (int i =
					0; i < form.table
							.getItemCount(); i++) {
				if (form.table.getItems()[i]
						.getChecked()) {
					String row[] =
							new String[form.columnDefs
									.size()];
					for (int j =
							0; j < form.columnDefs
									.size(); j++) {
						// column index of the value in the table
						int index =
								Integer.valueOf(
										((String[]) form.columnDefs
												.get(j))[8]);
						row[j] =
								form.table
										.getItems()[i]
										.getText(index);
					}
					v.addElement(row);
					// A checked row with "E" in column 3 stops the scan and refuses the whole
					// delete, even if other checked rows were already collected.
					if (form.table
							.getItems()[i]
							.getText(3)
							.equals("E")) {
						electronic =
								true;
						break;
					}
				}
			}
			// Reached when no row is checked.
			if (v.size() <= 0) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"沒有符合勾選的資料!!");
				messageBox.open();
				return;
			}
			else if (electronic) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"電子發票不得刪除!!\n");
				messageBox.open();
				return;
			}
			// A sync task runs first; the confirmation and delete happen only when
			// stationConfig.note is non-empty afterwards, otherwise the branch ends without a
			// message.
			new Thread(
					new BackgroundSyncTask(
							form.shell,
							true)).start();
			if (AppContext.stationConfig.note
					.length() > 0) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_INFORMATION
										| SWT.YES
										| SWT.NO);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"是否刪除所勾選的資料?"
								+ "\n\n "
								+ "共 "
								+ v.size()
								+ " 筆\n");
				int response =
						messageBox.open();
				if (response == SWT.YES) {
					boolean b =
							form.deleteRows(
									v);
					// The result box shows an information icon on success and an error icon with
					// OK on failure.
					messageBox =
							new MessageBox(
									form.shell,
									b
											? SWT.ICON_INFORMATION
											: SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(
							"");
					messageBox.setMessage(
							"刪除結果 : "
									+ (b
											? "成功"
											: "失敗"));
					messageBox.open();
					if (b) {
						// The log line is title + " 刪除" followed by name=value pairs for every
						// deleted row, with names from element 2 of each column definition in the
						// same order as the copy; two rows of three columns give six pairs.
						String data =
								title
										+ " 刪除";
						for (int j =
								0; j < v.size(); j++) {
							for (int k =
									0; k < ((String[]) v.get(j)).length; k++) {
								String colName =
										((String[]) form.columnDefs
												.get(k))[2];
								data +=
										" "
												+ colName
												+ "="
												+ ((String[]) v
														.get(j))[k];
							}
						}
						LogUtil.log(data);
						form.rowData =
								form.buildRows();
						form.reload();
						form.summary =
								form.buildSummary();
						form.updateHeader();
						form.recordCount = form
								.countRecords();
						form.refreshView();
					}
				}
			}
		}
		else if (item.getText()
				.equals("補印")) {
			// print stays false unless every check below passes and the sync leaves a non-empty
			// note.
			boolean print =
					false;
			// The encrypted random code is read from row 15, column 1 of the info table.
			String encryptedCode =
					form.infoTable
							.getItems()[15]
							.getText(1);
			String invoiceNo =
					form.invoiceNo;
			String dateTime =
					form.tranTime;
			String printCode =
					encryptedCode;
			// decode the stored random code unless it is already plain
			if (printCode.length() != 4
					|| !CommonUtil
							.isNumeric(
									printCode)) {
				// Decoding uses the transaction date's digits with slashes removed, the company
				// tax id and the station code; whatever the source, the result must be four
				// digits.
				printCode =
						DataHelper.computeCheckCode(
								encryptedCode,
								form.tranTime
										.substring(0,
												10)
										.replace(
												"/",
												""),
								AppContext.systemSettings.taxId,
								AppContext.systemSettings.stationCode);
			}
			if (printCode.length() != 4
					|| !CommonUtil
							.isNumeric(
									printCode)) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage("發票號碼 "
						+ invoiceNo
						+ "\n\n日期時間 "
						+ dateTime
						+ "\n\n加密隨機碼 "
						+ encryptedCode
						+ "\n\n隨機碼判讀錯誤!!\n");
				messageBox.open();
				return;
			}
			// A status of -2 refuses a non-electronic invoice and a positive status reports an
			// earlier reprint; any other value falls through to the printer check.
			int rep =
					form.checkPrintStatus();
			if (rep == -2) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"訊息 "
								+ String.valueOf(
										rep));
				messageBox.setMessage("發票號碼 : "
						+ invoiceNo
						+ "\n\n開立時間 : "
						+ dateTime
						+ "隨機明碼 : "
						+ printCode
						+ "\n\n非電子發票不能補印\n");
				messageBox.open();
			}
			else if (rep > 0) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"訊息 "
								+ String.valueOf(
										rep));
				messageBox.setMessage("發票號碼 : "
						+ invoiceNo
						+ "\n\n開立時間 : "
						+ dateTime
						+ "\n\n隨機明碼 : "
						+ printCode
						+ "\n\n本張電子發票已補印過\n");
				messageBox.open();
			}
			else if (AppContext.systemSettings.printerStatus != 1) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						invoiceNo
								+ " "
								+ dateTime
								+ " "
								+ printCode);
				messageBox.setMessage(
						"電子發票列印設備未準備好!!");
				messageBox.open();
			}
			else if (printCode
					.length() != 4) {
				MessageBox messageBox =
						new MessageBox(
								form.shell,
								SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(
						"");
				messageBox.setMessage(
						"隨機碼判讀錯誤"
								+ printCode);
				messageBox.open();
			}
			else {
				// As in delete, printing goes ahead only if stationConfig.note is non-empty after
				// the sync.
				new Thread(
						new BackgroundSyncTask(
								form.shell,
								true)).start();
				print =
						AppContext.stationConfig.note
								.length() > 0;
			}
			if (print) {
				String companyName =
						AppContext.systemSettings.companyShortName;
				String companyPhone =
						AppContext.systemSettings.companyPhone;
				String companyAddress =
						AppContext.systemSettings.companyAddress1;
				// Company short name, phone and first address line must be non-empty, the station
				// code five characters and the tax id eight; otherwise the box lists them and
				// printing is cancelled.
				if (companyName
						.length() == 0
						|| companyPhone
								.length() == 0
						|| companyAddress
								.length() == 0
						|| AppContext.systemSettings.stationCode
								.length() != 5
						|| AppContext.systemSettings.taxId
								.length() != 8) {
					MessageBox messageBox =
							new MessageBox(
									form.shell,
									SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(
							"");
					messageBox.setMessage(
							"公司簡稱 : "
									+ companyName
									+ "\n\n"
									+ "加油站代碼 (長度須等於5): "
									+ AppContext.systemSettings.stationCode
									+ "\n\n"
									+ "公司統一編號 (長度須等於8) : "
									+ AppContext.systemSettings.taxId
									+ "\n\n"
									+ "連絡電話 : "
									+ companyPhone
									+ "\n\n"
									+ "地址 : "
									+ companyAddress
									+ "\n\n"
									+ "以上均要有資料方可執行!!\n");
					messageBox.open();
					print =
							false;
				}
			}
			if (print) {
				// The choice is compared as 1, 2 and 3 in the order of these captions.
				String[] modes =
						new String[] {
								"只有明細表",
								"只有發票",
								"包含發票及明細表" };
				new Thread(
						new ChoiceDialog(
								form.shell,
								"選擇列印型態 ",
								modes))
						.start();
				// The choice is read from AppContext.queryState after the dialog thread is
				// started.
				int mode = AppContext.queryState.choice;
				if (mode == 1) {
					// Mode 1 prints with the second argument false and never touches the reprint
					// counter or checkReprint.
					new Thread(
							new HeaderNameDialog(
									form.shell))
							.start();
					boolean b =
							form.printInvoice(
									printCode,
									false,
									true);
					MessageBox messageBox =
							new MessageBox(
									form.shell,
									b ? SWT.ICON_INFORMATION
											: SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(
							"");
					messageBox.setMessage(
							"列印電子發票明細表 "
									+ (b ? "成功"
											: "失敗"));
					messageBox.open();
					return;
				}
				else if (mode == 2
						|| mode == 3) {
					// Modes 2 and 3 must pass checkReprint. Non-zero codes -1 and 1 to 5 append
					// their reason; any other non-zero code shows only the invoice details.
					rep =
							form.checkReprint();
					if (rep != 0) {
						String msg =
								"發票號碼 : "
										+ form.invoiceNo
										+ "\n\n"
										+ "開立時間 : "
										+ form.tranTime
										+ "\n\n"
										+ "島別 : "
										+ form.islandCode
										+ "\n\n";
						if (rep == -1)
							msg +=
									"無此發票資料不能補印";
						else if (rep == 1)
							msg +=
									"此發票已捐贈不能補印";
						else if (rep == 2)
							msg +=
									"此發票用載具";
						else if (rep == 3)
							msg +=
									"補印次數超過1次以上";
						else if (rep == 4)
							msg +=
									"已作廢發票不能補印";
						else if (rep == 5)
							msg +=
									"已註銷發票不能補印";
						MessageBox messageBox =
								new MessageBox(
										form.shell,
										SWT.ICON_ERROR | SWT.OK);
						messageBox.setText(
								"");
						messageBox.setMessage(
								msg);
						messageBox.open();
					}
					else {
						MessageBox messageBox =
								new MessageBox(
										form.shell,
										SWT.ICON_QUESTION
												| SWT.YES
												| SWT.NO);
						messageBox.setText(
								"");
						messageBox.setMessage("是否確認補印發票?"
								+ "\n\n"
								+ "(只能補印壹次)\n");
						int response =
								messageBox.open();
						if (response == SWT.YES) {
							// The third argument is true for mode 3, so "both" also prints the
							// detail list.
							boolean b =
									form.printInvoice(printCode, true, mode != 2);
							if (b) {
								// On success the rep counter is incremented for the row matching
								// invoice, time and island. A failing update is only printed to
								// stderr, and the print is still reported as successful.
								PreparedStatement stat =
										null;
								try {
									stat =
											form.conn.prepareStatement(
													"update "
															+ form.tableName
															+ " set rep=rep+1"
															+ " where invoice=?"
															+ " and tran_time=?"
															+ " and island=?");
									stat.setString(1, form.invoiceNo);
									stat.setString(2, form.tranTime);
									stat.setString(3, form.islandCode);
									stat.executeUpdate();
								} catch (
										Exception exception) {
									System.err
											.println(
													LogUtil.getClassName()
															+ "."
															+ Thread.currentThread()
																	.getStackTrace()[1]
																	.getMethodName()
															+ "  : "
															+ exception);
								} finally {
									try {
										stat.close();
									} catch (
											Exception exception) {
									}
								}
								LogUtil.log(
										"補印電子發票 "
												+ form.invoiceNo
												+ " "
												+ form.tranTime);
								// Only the summary and header are rebuilt, so they show the new
								// reprint count without reloading the table.
								form.summary =
										form.buildSummary();
								form.updateHeader();
							}
							messageBox =
									new MessageBox(
											form.shell,
											b
													? SWT.ICON_INFORMATION
													: SWT.ICON_ERROR | SWT.OK);
							messageBox.setText(
									"");
							messageBox.setMessage(
									"補印電子發票 "
											+ (b
													? "成功"
													: "失敗"));
							messageBox.open();
						}
					}
				}
			}
		}
		else if (item.getText()
				.equals("切換月份")) {
			// The month picker's answer is read from queryState.month, which must have six
			// characters or nothing changes.
			Thread worker =
					new Thread(
							new MessageWorker(
									form.shell,
									"選擇處理發票月份(雙數月)"));
			worker.start();
			if (AppContext.queryState.month
					.length() == 6) {
				String yearMonth =
						CommonUtil
								.toYearMonth(
										AppContext.queryState.month);
				// The month is switched only if table "inv<yearMonth>_x" exists. The main and
				// detail table names are then derived from it, and the current invoice is cleared.
				String tableName =
						"inv" + yearMonth
								+ "_x";
				if (LogUtil.tableExists(form.conn, tableName)) {
					form.yearMonth =
							yearMonth;
					form.tableName =
							"inv"
									+ form.yearMonth
									+ "_x";
					form.detailTableName =
							"inv"
									+ form.yearMonth
									+ "_detl";
					form.invoiceNo = "";
					form.tranTime = "";
					form.islandCode = "";
					// Filters are reset and thirteen are added, one per position in columns: "Y"
					// entries carry a from/to range and "N" entries are skipped. Position 2 is the
					// date range and position 4 is this listener's type.
					AppContext.queryState.reset();
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					// last day of the month, but not later than today
					String month =
							form.yearMonth
									.substring(
											0,
											4)
									+ "/"
									+ form.yearMonth
											.substring(
													4)
									+ "/"
									+ CommonUtil.lastDay(
											form.yearMonth);
					if (month.compareTo(
							CommonUtil.getDate()) > 0)
						month =
								CommonUtil
										.getDate();
					// The date filter covers that single day from 00:00:00 to 23:59:59.
					AppContext.queryState.addFilter(
							new String[] {
									"Y",
									month
											+ " 00:00:00",
									month
											+ " 23:59:59" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"Y",
									type,
									type });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					AppContext.queryState.addFilter(
							new String[] {
									"N",
									"",
									"" });
					String filter = "";
					// For each "Y" filter, columns[i][0] indexes filterDefs, whose element 1 is
					// the field name. The filter appends "(field>='from' and field<='to') and ",
					// so a range a..b on field f gives "(f>='a' and f<='b') and ".
					for (int i =
							0; i < AppContext.queryState.filters
									.size(); i++) {
						if (((String[]) AppContext.queryState.filters
								.get(i))[0]
										.equals("Y")) {
							int index =
									Integer.valueOf(
											((String[]) this.columns
													.get(i))[0]);
							String field =
									((String[]) form.filterDefs
											.get(index))[1];
							filter +=
									"("
											+ field
											+ ">='"
											+ ((String[]) AppContext.queryState.filters
													.get(i))[1]
											+ "' and "
											+ field
											+ "<='"
											+ ((String[]) AppContext.queryState.filters
													.get(i))[2]
											+ "') and ";
						}
					}
					// Cutting four characters removes "and " and leaves a trailing space; with no
					// active filter the clause is empty.
					form.whereClause =
							filter.length() >= 4
									? filter.substring(
											0,
											filter.length()
													- 4)
									: "";
					form.rowData =
							form.buildRows();
					form.reload();
					form.summary =
							form.buildSummary();
					form.updateHeader();
					form.recordCount = form
							.countRecords();
					form.refreshView();
					return;
				}
				else {
					MessageBox messageBox =
							new MessageBox(
									form.shell,
									SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(
							"");
					messageBox.setMessage("無 "
							+ yearMonth
							+ " 資料!!");
					messageBox.open();
					return;
				}
			}
		}
		else if (item.getText()
				.equals("轉檔")) {
			// Exports the current table through FileConverter.
			FileConverter.convert(
					form.shell,
					form.table);
		}
		else if (item.getText()
				.equals("離開")) {
			// Closing the shell ends the editor window.
			form.shell.close();
			return;
		}
	}
	
	/**
	 * The editor whose fields and methods every branch reads and updates; it is set once in the
	 * constructor.
	 */
	private InvoiceDetailEditTask form;

}
