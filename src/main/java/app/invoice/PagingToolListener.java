/*
 * Handles clicks on toolbar items, choosing an action by the clicked item's label: reload, four
 * paging moves, a report print, file conversion and closing the shell. Each move that lands on a
 * row copies that row's columns 0, 1 and 2 into the owner's invoiceNo, tranTime and island, then
 * calls queryDetails and refreshDetails. All table, row and detail state lives on the shared
 * InvoiceBrowser.
 */
package app.invoice;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class PagingToolListener extends SelectionAdapter {

	private InvoiceBrowser owner;

	/**
	 * The label of this item, read on every click, picks the branch.
	 */
	private final ToolItem item;

	PagingToolListener(InvoiceBrowser browser, ToolItem item) {
		owner = browser;
		this.item = item;
	}

	public final void widgetSelected(SelectionEvent event) {
		if (item.getText().equals("整理")) {
			// The invoice list is reloaded and redrawn before the detail rows are queried again.
			owner.invoiceRows = owner.loadInvoices();
			owner.refreshInvoices();
			owner.detailRows = owner.queryDetails();
			owner.refreshDetails();
		}
		else if (item.getText().equals("上頁")) {
			int start = owner.table.getTopIndex();
			// Moves up one page less one row, so the old top row stays in view; with top 30 and 20
			// visible rows, the index becomes 11, and anything at or below 0 is clamped to 0.
			int index = start - owner.visibleRows + 1;
			if (index <= 0)
				index = 0;
			// Guards an empty table, where index 0 has no item; the scroll and selection calls
			// below still run.
			if (index < owner.table.getItemCount()) {
				owner.invoiceNo = owner.table.getItems()[index].getText(0);
				owner.tranTime = owner.table.getItems()[index].getText(1);
				owner.island = owner.table.getItems()[index].getText(2);
				owner.detailRows = owner.queryDetails();
				owner.refreshDetails();
			}
			owner.table.setTopIndex(index);
			owner.table.setSelection(index);
		}
		else if (item.getText().equals("下頁")) {
			int start = owner.table.getTopIndex();
			// With top 30 and 20 visible rows, the target is 49, clamped to the last row, for
			// example 44 when there are 45 rows.
			int index = start + owner.visibleRows - 1;
			if (index >= owner.table.getItemCount()) {
				index = owner.table.getItemCount() - 1;
			}
			// An empty table leaves index at -1 here, so details are skipped.
			if (index >= 0) {
				owner.invoiceNo = owner.table.getItems()[index].getText(0);
				owner.tranTime = owner.table.getItems()[index].getText(1);
				owner.island = owner.table.getItems()[index].getText(2);
				owner.detailRows = owner.queryDetails();
				owner.refreshDetails();
			}
			owner.table.setTopIndex(index);
			owner.table.setSelection(index);
		}
		else if (item.getText().equals("最前端")) {
			// Details load only if a first row exists; top index and selection are reset to 0
			// either way.
			if (owner.table.getItemCount() > 0) {
				owner.invoiceNo = owner.table.getItems()[0].getText(0);
				owner.tranTime = owner.table.getItems()[0].getText(1);
				owner.island = owner.table.getItems()[0].getText(2);
				owner.detailRows = owner.queryDetails();
				owner.refreshDetails();
			}
			owner.table.setTopIndex(0);
			owner.table.setSelection(0);
		}
		else if (item.getText().equals("最末端")) {
			// Unlike the other paging branches, scrolling and selection here also happen only when
			// the table has rows.
			if (owner.table.getItemCount() > 0) {
				owner.invoiceNo = owner.table.getItems()[owner.table
						.getItemCount() - 1].getText(0);
				owner.tranTime = owner.table.getItems()[owner.table
						.getItemCount() - 1].getText(1);
				owner.island = owner.table.getItems()[owner.table.getItemCount() - 1]
						.getText(2);
				owner.detailRows = owner.queryDetails();
				owner.refreshDetails();
				owner.table.setTopIndex(owner.table.getItemCount() - 1);
				owner.table.setSelection(owner.table.getItemCount() - 1);
			}
		}
		else if (item.getText().equals("列印")) {
			// Clears the shared AppContext.queryState, which the code below reads as the result of
			// the input form.
			AppContext.queryState.clear();
			Vector params = new Vector();
			params.addElement(new String[] { "統一編號", "8", "", "" });
			params.addElement(new String[] { "車號", "8", "", "" });
			params.addElement(new String[] { "起始日期", "10", "0123456789/",
					"date" });
			params.addElement(new String[] { "結束日期", "10", "0123456789/",
					"date" });
			// ImportWorker runs on its own thread; queryState.ready and values are read after it
			// is started.
			new Thread(new ImportWorker(owner.shell, "", params)).start();

			if (AppContext.queryState.ready) {
				Vector params2 = AppContext.queryState.values;
				String unifiedNo = "";
				String carNo = "";
				String startDate = "";
				String endDate = "";
				// Without exactly four values, all four stay empty, the check below fails and the
				// incomplete-data message is shown.
				if (params2.size() == 4) {
					unifiedNo = (String) params2.get(0);
					carNo = (String) params2.get(1);
					startDate = (String) params2.get(2);
					endDate = (String) params2.get(3);
				}
				// Requires an 8-character unified number or any car number, two 10-character
				// strings accepted by CommonUtil.isDateString, and an end string not lower than
				// the start under character-by-character compareTo.
				if ((unifiedNo.length() == 8 || carNo.length() > 0)
						&& startDate.length() == 10 && endDate.length() == 10
						&& CommonUtil.isDateString(startDate)
						&& CommonUtil.isDateString(endDate)
						&& endDate.compareTo(startDate) >= 0) {

					String defaultPath = AppContext.stationConfig.pdfDir
							+ "collect.pdf";

					// An empty result from resolvePath skips the report with no message.
					String result = LogUtil.resolvePath(defaultPath);
					if (result.length() > 0) {
						String[] queryParams = new String[] { unifiedNo, carNo,
								startDate, endDate };
						// The report task gets the resolved path, the number 12 and the four query
						// values.
						new Thread(new StatisticsReportTask(owner.shell, result,
								12, queryParams))
								.start();

						// Whether the file exists decides between opening it with PdfOpener and
						// showing the error box.
						boolean exists = (new File(result).getAbsoluteFile()
								.exists());
						if (exists) {
							PdfOpener.open(result);
						}
						else {
							MessageBox messageBox = new MessageBox(owner.shell,
									SWT.ICON_ERROR | SWT.OK);
							messageBox.setText("提示訊息");
							messageBox.setMessage("無法產生報表\n\n查無資料");
							messageBox.open();
						}
					}

				}
				else {
					MessageBox messageBox = new MessageBox(owner.shell,
							SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("提示訊息");
					messageBox.setMessage("資料不齊全");
					messageBox.open();
				}
			}
		}
		else if (item.getText().equals("轉檔")) {
			FileConverter.convert(owner.shell, owner.table);
		}
		else if (item.getText().equals("離開")) {
			owner.shell.close();
		}
	}

}
