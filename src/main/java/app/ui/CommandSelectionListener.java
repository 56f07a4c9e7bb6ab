/*
 * Runs one menu command of a ReportTask view. Each listener holds a fixed label, and on selection
 * it runs the branch that matches that label against the owner's shell, connection, table and
 * query fields. Many branches follow the same path: gather input from checked table rows or from a
 * field dialog, confirm in an SWT MessageBox, call a ReportRegistry, LogUtil or task method, and
 * report the outcome. Dialog input comes from a worker thread and is read back from the shared
 * AppContext.dialog. On success those branches re-query displayRows and summaryRows through
 * QueryFactory and redraw with refresh and updateView. Several card and stock branches first start
 * BackgroundSyncTask and stop unless the station note in AppContext has text, and labels that
 * match no branch are passed to DataHelper.runCommand.
 */
package app.ui;

import app.importer.DataImporter;
import app.invoice.ChoiceDialog;
import app.invoice.MonthReportTask;
import app.invoice.ImportWorker;
import app.invoice.BackgroundSyncTask;
import app.invoice.PdfOpener;
import app.invoice.StatisticsReportTask;
import app.invoice.EmployeeListTask;
import app.invoice.DataHelper;
import app.invoice.DateUtil;
import app.invoice.AppContext;
import app.invoice.ShiftTransferTask;
import app.invoice.ResetCorrectionTask;
import app.invoice.BarcodeCheckTask;
import app.invoice.LogUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Runs the menu command whose label this listener was created with;
 * unknown labels are handed to {@link DataHelper}.
 */
final class CommandSelectionListener extends SelectionAdapter {
    /**
     * The view whose shell every branch uses. Many branches also read its connection, table,
     * filter and column names, and the refreshing branches overwrite its displayRows and
     * summaryRows (and, in one case, sortKey); it is the only ReportTask this listener touches.
     */
    private ReportTask owner;

    /**
     * Menu label fixed at construction and tested on each selection with equals, or with
     * startsWith for the hide-disabled toggle. Since it never changes, relabelling the menu item
     * later does not change which branch runs.
     */
    private final String command;

    /**
     * Position of this listener's item in owner.menuItems; only the hide-disabled toggle uses it,
     * to rewrite that item's text.
     */
    private final int index;

    /**
     * Stores the owner, label and menu index without checks. A label that matches no branch is not
     * rejected here; it falls through to DataHelper when selected.
     */
    CommandSelectionListener(ReportTask owner, String command, int index) {
        super();
        this.owner = owner;
        this.command = command;
        this.index = index;
    }

    /**
     * Compares command with each label in turn, so the first match wins and exactly one branch
     * runs per selection. Dialog-driven branches start a worker thread and then read the confirmed
     * flag and the results from AppContext.dialog on this thread. MessageBox.open returns the
     * pressed button, which each confirmation compares with SWT.YES, so closing a box counts as
     * NO.
     */
    @Override
    public final void widgetSelected(final SelectionEvent event) {
        // Point transfer between two member cards. It asks for two card numbers, previews the
        // status of both cards and refuses a source already marked as transferred. A first
        // confirmation must be answered YES, and a second decides whether the source is voided.
        if (command.equals("移轉點數")) {
            // BackgroundSyncTask runs first. The empty-note test just below then ends the command
            // silently, before any dialog, whenever the station note read from AppContext has no
            // text.
            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            // Field rows for the dialog; the second entry of each equals 8, the exact length both
            // card numbers must have further down.
            Vector fields = new Vector();
            fields.addElement(new String[] { "原始卡號", "8", "upper", "" });
            fields.addElement(new String[] { "目地卡號", "8", "upper", "" });
            // Dialog state is cleared before the worker starts, and the confirmed flag and results
            // read below come from that same shared AppContext.dialog object.
            AppContext.dialog.clearDialog();
            new Thread(new ImportWorker(owner.shell, "", fields)).start();

            // Everything below runs only when the dialog was confirmed; a cancelled dialog ends
            // the branch without any message.
            if (AppContext.dialog.isDialogConfirmed()) {
                String sourceCard = "";
                String targetCard = "";
                // Both cards stay empty unless exactly two results come back, so an unexpected
                // result count ends in the length error box instead of an index exception.
                final Vector dlgResults = AppContext.dialog.getDialogResults();
                if (dlgResults.size() == 2) {
                    sourceCard = (String) dlgResults.get(0);
                    targetCard = (String) dlgResults.get(1);
                }

                if (sourceCard.length() == 8 && targetCard.length() == 8) {
                    // cardStatus returns either a negative code or a point balance. The nested
                    // conditionals turn -99, -1, -2 and -3 into text and show any other value as a
                    // balance; for example, 250 becomes "剩餘點數=250", and 0 is also shown as a
                    // balance.
                    int sourceStatus = ReportRegistry.cardStatus(sourceCard);
                    int targetStatus = ReportRegistry.cardStatus(targetCard);
                    // s keeps the status of both cards as they were before the transfer and is
                    // reused at the top of both confirmation messages.
                    String s = "卡號 " + sourceCard + " " + (sourceStatus == -99 ? "無卡號" : (sourceStatus == -1 ? "已作廢" : (sourceStatus == -2 ? "已停用" : (sourceStatus == -3 ? "已移轉過點數" : "剩餘點數=" + sourceStatus))))
                            + "\n\n卡號 " + targetCard + " " + (targetStatus == -99 ? "無卡號" : (targetStatus == -1 ? "已作廢" : (targetStatus == -2 ? "已停用" : (targetStatus == -3 ? "已移轉過點數" : "剩餘點數=" + targetStatus))));

                    // A source whose status is -3 ends the branch with an error box before any
                    // confirmation, so no second transfer from it starts through this path.
                    if (sourceStatus == -3) {
                        final MessageBox messageBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                        messageBox.setText("提示訊息");
                        messageBox.setMessage("原始卡號 " + sourceCard + " 已移轉過點數\n");
                        messageBox.open();
                        return;
                    }

                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("提示訊息");
                    confirmBox.setMessage(s + "\n\n原始卡號 : " + sourceCard + " 將要移轉點數至\n\n目地卡號 : " + targetCard + "\n\n");
                    // Only a YES here proceeds. The void question that follows is always asked,
                    // and its answer only sets the third argument of transferPoints.
                    if (confirmBox.open() == SWT.YES) {
                        boolean voidSource = false;
                        final MessageBox voidBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                        voidBox.setText("提示訊息");
                        voidBox.setMessage(s + "\n\n原始卡號 : " + sourceCard + " 是否要作廢 ?\n");
                        if (voidBox.open() == SWT.YES) {
                            voidSource = true;
                        }

                        // A transferResult of 1 means done and -1 selects the missing-card text.
                        // Any other value keeps the initial database-link error text, so 0 and 2
                        // both report that error.
                        int transferResult = ReportRegistry.transferPoints(sourceCard, targetCard, voidSource);
                        String resultText = "資料庫連結錯誤";
                        if (transferResult == -1) {
                            resultText = " 卡號不存在";
                        }
                        else if (transferResult == 1) {
                            resultText = "移轉點數完成";
                        }

                        // Both cards are queried again after the call, so the success message
                        // shows the balances after the transfer; on any other result the status
                        // text stays empty.
                        sourceStatus = ReportRegistry.cardStatus(sourceCard);
                        targetStatus = ReportRegistry.cardStatus(targetCard);
                        String statusText = "";
                        if (transferResult == 1) {
                            statusText = "卡號 " + sourceCard + " " + (sourceStatus == -99 ? "無卡號" : (sourceStatus == -1 ? "已作廢" : (sourceStatus == -2 ? "已停用" : (sourceStatus == -3 ? "已移轉過點數" : "剩餘點數=" + sourceStatus))))
                                    + "\n\n卡號 " + targetCard + " " + (targetStatus == -99 ? "無卡號" : (targetStatus == -1 ? "已作廢" : (targetStatus == -2 ? "已停用" : (targetStatus == -3 ? "已移轉過點數" : "剩餘點數=" + targetStatus))));
                        }
                        // On success the style is ICON_INFORMATION alone, without the OK bit that
                        // the error style adds; later result boxes make the same choice.
                        final MessageBox resultBox = new MessageBox(owner.shell, (transferResult == 1 ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("提示訊息");
                        resultBox.setMessage("卡號 : " + sourceCard + resultText + "\n\n" + statusText);
                        resultBox.open();
                        // Shared refresh pattern: rows are re-read with the current filter, the
                        // summary with the current sortKey, and the view is then redrawn. Here it
                        // runs only when the transfer returned 1.
                        if (transferResult == 1) {
                            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                            owner.refresh();
                            owner.updateView();
                            return;
                        }
                    }
                }
                else {
                    // Reached when either card is not exactly 8 characters long, including the
                    // empty strings left when the dialog returned a count other than two.
                    final MessageBox lengthBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    lengthBox.setText("提示訊息");
                    lengthBox.setMessage("卡號長度不正確\n");
                    lengthBox.open();
                }
            }
        }
        else if (command.equals("統計分析")) {

            // Statistics report with five fields. The two dates take their last-position values
            // from DateUtil.getDate, the count takes "2", the flag takes "Y", and the card field
            // is left blank. Valid input is written to N12.pdf by StatisticsReportTask and then
            // opened.
            Vector fields = new Vector();
            fields.addElement(new String[] { "起始日期", "10", "0123456789/", "", DateUtil.getDate() });
            fields.addElement(new String[] { "結束日期", "10", "0123456789/", "", DateUtil.getDate() });
            fields.addElement(new String[] { "次數以上", "4", "0123456789", "", "2" });
            fields.addElement(new String[] { "顯示明細", "1", "YN", "", "Y" });
            fields.addElement(new String[] { "指定卡號", "8", "0123456789ABCDEF", "" });

            AppContext.dialog.clearDialog();

            new Thread(new ImportWorker(owner.shell, "", fields)).start();
            // An unconfirmed dialog returns at once, so the repeated confirmation test in the next
            // condition only matters together with the result count.
            if (!AppContext.dialog.isDialogConfirmed())
                return;

            String startDate = "";
            String endDate = "";
            String minCount = "";
            String showDetailFlag = "N";
            String cardId = "";
            Vector dlgResults;

            // The five values are taken only when exactly five results came back. Otherwise the
            // empty start date fails isValidDate and the invalid-criteria box appears.
            if (AppContext.dialog.isDialogConfirmed() && (dlgResults = AppContext.dialog.getDialogResults()).size() == 5) {
                startDate = (String) dlgResults.get(0);
                endDate = (String) dlgResults.get(1);
                minCount = (String) dlgResults.get(2);
                showDetailFlag = (String) dlgResults.get(3);
                cardId = (String) dlgResults.get(4);
            }

            // Both dates must pass DateUtil.isValidDate, and the count must be non-empty and pass
            // DateUtil.isNumeric; an empty count goes straight to the error box.
            if (DateUtil.isValidDate(startDate) && DateUtil.isValidDate(endDate) && minCount.length() > 0 && DateUtil.isNumeric(minCount)) {
                // A flag contained in "YN" is kept and anything else becomes "N"; for example, an
                // entry of "X" is sent as "N".
                final String detailFlag = "YN".contains(showDetailFlag) ? showDetailFlag : "N";
                // a card number of the wrong length is passed on as "NULL"
                final String cardFilter = cardId.length() == 0 || cardId.length() == 8 ? cardId : "NULL";
                final String reportPath;

                // resolveOutputPath yields the target path for N12.pdf in the configured report
                // folder. An empty result ends the branch without a report or any message.
                if ((reportPath = LogUtil.resolveOutputPath(AppContext.settings.getReportFolder() + "N12.pdf")).length() > 0) {
                    final String[] param = new String[] { startDate, endDate, minCount, detailFlag, cardFilter };
                    // The parameters go in the order start, end, count, detail flag, card filter,
                    // together with the value 4. Whether the PDF exists afterwards decides between
                    // opening it with PdfOpener and showing the no-data box.
                    new Thread(new StatisticsReportTask(owner.shell, reportPath, 4, param)).start();
                    if (new File(reportPath).getAbsoluteFile().exists()) {
                        PdfOpener.openFile(reportPath);
                    }
                    else {
                        final MessageBox noDataBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                        noDataBox.setText("提示訊息");
                        noDataBox.setMessage("無法產生報表\n\n查無資料");
                        noDataBox.open();
                        return;
                    }
                }
            }
            else {
                // Shown for an invalid date, an empty or non-numeric count, or a result list that
                // was not five entries long.
                final MessageBox invalidBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                invalidBox.setText("提示訊息");
                invalidBox.setMessage("查詢條件不正確\n");
                invalidBox.open();
            }
        }
        else if (command.equals("異動點數")) {

            // Point adjustment for one card, with fields for the card, an amount and a reason. It
            // uses the same station-note gate as the point transfer: nothing happens unless the
            // note has text after BackgroundSyncTask starts.
            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            Vector fields = new Vector();
            fields.addElement(new String[] { "卡號", "8", "upper", "" });
            fields.addElement(new String[] { "異動點數", "7", "-0123456789", "" });
            fields.addElement(new String[] { "原因", "20", "", "" });

            AppContext.dialog.clearDialog();
            new Thread(new ImportWorker(owner.shell, "", fields)).start();

            if (AppContext.dialog.isDialogConfirmed()) {
                String card = "";
                String points = "";
                String reason = "";
                final Vector dlgResults = AppContext.dialog.getDialogResults();
                // Values are taken only for exactly three results; any other count leaves them
                // empty and leads to the error box below.
                if (dlgResults.size() == 3) {
                    card = (String) dlgResults.get(0);
                    points = (String) dlgResults.get(1);
                    reason = (String) dlgResults.get(2);
                }
                // The card must be 8 characters and the amount and reason non-empty; the amount is
                // not parsed here, so its form is left to adjustPoints. The error box names the
                // card length even when the amount or reason is what is missing.
                if (card.length() == 8 && points.length() > 0 && reason.length() > 0) {
                    String s = "卡號 " + card + "\n\n異動點數 " + points + "\n\n原因 " + reason + "\n\n";

                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("提示訊息");
                    confirmBox.setMessage(s + "確認嗎 ?\n");
                    if (confirmBox.open() == SWT.YES) {
                        final boolean adjustPoints;
                        // adjustPoints runs inside the MessageBox constructor argument. The update
                        // therefore happens before the result box is built, and its boolean sets
                        // both the icon and the done-or-failed text.
                        final MessageBox resultBox = new MessageBox(owner.shell, ((adjustPoints = ReportRegistry.adjustPoints(card, points, reason)) ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("提示訊息");
                        resultBox.setMessage("卡號 " + card + "\n\n異動點數 : " + (adjustPoints ? "完成" : "失敗") + "\n");
                        resultBox.open();
                        // Only a successful adjustment re-queries and redraws the owner's view; a
                        // failure leaves the displayed rows as they were.
                        if (adjustPoints) {
                            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                            owner.refresh();
                            owner.updateView();
                        }
                    }
                }
                else {
                    final MessageBox lengthBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    lengthBox.setText("提示訊息");
                    lengthBox.setMessage("卡號長度不正確\n");
                    lengthBox.open();
                }
            }
        }
        else if (command.equals("重建日報(3S)")) {

            // Daily report rebuild for one period. MonthReportTask supplies the period through
            // AppContext.dialog, and the report must already exist. After a YES, the rebuild is
            // queued on the server as the "shift_mark_calc" job.
            new Thread(new MonthReportTask(owner.shell)).start();

            final String currentPeriod;
            // The period must be 7 characters long and must form a valid date once dashes become
            // slashes and "/01" is appended; a period written YYYY-MM is checked as YYYY/MM/01.
            // Failing either test returns without a message.
            if ((currentPeriod = AppContext.dialog.getCurrentPeriod()).length() != 7 || !DateUtil.isValidDate(currentPeriod.replace("-", "/") + "/01"))
                return;

            // reportExists stops the rebuild of a period that has no report yet. The box offers
            // YES and NO, but its answer is not read and the branch ends either way.
            if (!ReportRegistry.reportExists(currentPeriod)) {
                final MessageBox missingBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_ERROR);
                missingBox.setText("提示訊息");
                missingBox.setMessage("日報 : " + currentPeriod + " 未曾建立過!!\n\n");
                missingBox.open();
                return;
            }

            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("提示訊息");
            confirmBox.setMessage("重新計算日報 : " + currentPeriod + "\n\n確認執行嗎 ?\n\n");
            if (confirmBox.open() == SWT.YES) {
                // The job argument is the period followed by "@@". A false return is reported as
                // the server being unreachable and ends the branch; true only means the job was
                // handed over, as the done message says.
                if (!LogUtil.queueServerJob("shift_mark_calc", currentPeriod + "@@")) {
                    final MessageBox failBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    failBox.setText("提示訊息");
                    failBox.setMessage("重新計算日報 " + currentPeriod + "\n\n主機無法連線");
                    failBox.open();
                    return;
                }
                final MessageBox doneBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_INFORMATION);
                doneBox.setText("提示訊息");
                doneBox.setMessage("重新計算日報 " + currentPeriod + "\n\n並已通知主機執行");
                doneBox.open();
            }
        }
        else if (command.equals("快速更改班別狀態(3S)")) {

            // Bulk shift status change over a range of shifts. Here clearDialog runs before the
            // fields are built rather than after, but it still precedes the worker start, which is
            // the order that matters.
            AppContext.dialog.clearDialog();

            Vector fields = new Vector();
            fields.addElement(new String[] { "起始班別", "9", "0123456789_AB", "shift", "" });
            fields.addElement(new String[] { "結束班別", "9", "0123456789_AB", "shift", "" });
            fields.addElement(new String[] { "狀態", "1", "01", "", "0" });

            new Thread(new ImportWorker(owner.shell, "", fields)).start();

            if (AppContext.dialog.isDialogConfirmed()) {
                String startShift = "";
                String endShift = "";
                String newStatus = "";
                final Vector dialogResults;
                // Values are taken only for exactly three results; otherwise the empty shifts fail
                // the length test and the branch ends without a message.
                if ((dialogResults = AppContext.dialog.getDialogResults()).size() == 3) {
                    startShift = (String) dialogResults.get(0);
                    endShift = (String) dialogResults.get(1);
                    newStatus = (String) dialogResults.get(2);
                }
                // Both shifts must be 9 characters, and the end must not sort before the start
                // under String.compareTo, which compares character by character. For example,
                // start "000000100" with end "000000099" is rejected because '0' is less than '1'
                // at the seventh character. The status must be contained in "01".
                if (startShift.length() == 9 && endShift.length() == 9 && endShift.compareTo(startShift) >= 0 && "01".contains(newStatus)) {
                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("提示訊息");
                    confirmBox.setMessage("班別區間 : " + startShift + " - " + endShift + "\n\n改成狀態 : " + newStatus + "\n\n確認執行嗎 ?\n\n");
                    if (confirmBox.open() == SWT.YES) {
                        // The view is re-queried and redrawn after the result box whatever
                        // updateShiftStatus returned. Here updateView runs before refresh, the
                        // reverse of the card branches.
                        final boolean updateShiftStatus = ReportRegistry.updateShiftStatus(startShift, endShift, newStatus);
                        final MessageBox resultBox = new MessageBox(owner.shell, (updateShiftStatus ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("提示訊息");
                        resultBox.setMessage("更新狀態結果 : " + (updateShiftStatus ? "完成" : "失敗"));
                        resultBox.open();
                        owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                        owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                        owner.updateView();
                        owner.refresh();
                    }
                }
            }
        }
        else if (command.equals("快速更改油槽庫存量(3S)")) {

            // Tank stock calibration. Each slot row from getTankSlots becomes one dialog field,
            // the entered values are written into the slots, and a summary is confirmed before
            // calibrateTankStock receives the changed list. With no slots the branch ends before
            // any dialog.
            final Vector<String[]> tankSlots;
            if ((tankSlots = ReportRegistry.getTankSlots()).size() == 0)
                return;

            AppContext.dialog.clearDialog();

            final Vector slotFields = new Vector();
            for (int i = 0; i < tankSlots.size(); ++i) {
                final String[] slot = tankSlots.get(i);
                // Slot entries 0 and 1 build the field label, and entry 2 fills the field array's
                // last position. Entry 3 is overwritten after the dialog.
                slotFields.addElement(new String[] { "第 " + slot[0] + " 槽 油品代碼 " + slot[1], "5", "0123456789", "", slot[2] });
            }

            new Thread(new ImportWorker(owner.shell, "", slotFields)).start();

            // Without confirmation the branch returns and no slot is changed.
            if (AppContext.dialog.isDialogConfirmed()) {
                final Vector dialogResults = AppContext.dialog.getDialogResults();

                // the entered stock goes into column 3 of each slot
                for (int j = 0; j < tankSlots.size(); ++j) {
                    final String[] slot = tankSlots.get(j);
                    // Results are read by position, so result j belongs to slot j. The String
                    // arrays are changed in place, so these same objects later reach
                    // calibrateTankStock.
                    String newStock = (String) dialogResults.get(j);
                    slot[3] = newStock;
                    tankSlots.set(j, slot);
                }
            }
            else
                return;

            // Each summary line shows the slot number, the code and the new value; slot "1" with
            // code "A" and entry "500" gives "第 1 槽 油品代碼 A => 500".
            String summary = "";
            for (int k = 0; k < tankSlots.size(); ++k) {
                final String[] slot = tankSlots.get(k);
                summary = summary + "第 " + slot[0] + " 槽 油品代碼 " + slot[1] + " => " + slot[3] + "\n\n";
            }

            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("是否校正油槽庫存量 ?\n\n" + summary);
            if (confirmBox.open() == SWT.YES) {
                // calibrateTankStock gets the slot vector with entry 3 set. Success re-queries and
                // redraws the view, and failure leaves the view unchanged.
                final boolean calibrateTankStock = ReportRegistry.calibrateTankStock(tankSlots);

                final MessageBox resultBox = new MessageBox(owner.shell, (calibrateTankStock ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage("校正油槽庫存量結果 : " + (calibrateTankStock ? "完成" : "失敗"));
                resultBox.open();

                if (calibrateTankStock) {
                    owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                    owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                    owner.updateView();
                    owner.refresh();
                }
            }
        }
        else if (command.equals("校正庫存數量")) {

            // Stock correction by server command for the year taken from the table name, e.g.
            // "d_prd_112" gives "112". A choice dialog selects all items or only the checked rows,
            // and later branches derive the year the same way.
            final String year = owner.tableName.replace("d_prd_", "");
            final String[] options = { "校正全部商品", "校正勾選商品" };

            // The dialog mode is set to 0 before ChoiceDialog starts, and getDialogChoice is then
            // read from AppContext.dialog. Only 1 and 2 lead anywhere; any other value ends the
            // branch silently.
            AppContext.dialog.setDialogMode(0);
            new Thread(new ChoiceDialog(owner.shell, year + "年度 校正庫存商品選項", options)).start();

            int dialogChoice;
            if ((dialogChoice = AppContext.dialog.getDialogChoice()) == 1) {
                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("是否要校正全部商品庫存嗎 ?\n");
                if (confirmBox.open() == SWT.YES) {
                    // Choice 1 sends the fixed argument "all0000000000" in place of an item code;
                    // the result box reports only this one call.
                    final boolean runServerCommand = LogUtil.runServerCommand(year, "all0000000000");
                    final MessageBox resultBox = new MessageBox(owner.shell, (runServerCommand ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                    resultBox.setText("");
                    resultBox.setMessage("命令主機執行校正商品庫存結果 : " + (runServerCommand ? "完成" : "失敗"));
                    resultBox.open();
                }
            }
            else if (dialogChoice == 2) {

                // Item codes come from column 0 of each checked table row. With none checked,
                // choice 2 shows nothing and the branch ends.
                final Vector selectedItems = new Vector();
                for (int i = 0; i < owner.table.getItemCount(); ++i) {
                    if (owner.table.getItems()[i].getChecked()) {
                        selectedItems.addElement(owner.table.getItems()[i].getText(0));
                    }
                }
                if (selectedItems.size() > 0) {
                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("");
                    confirmBox.setMessage("是否校正庫存所勾選的資料?\n\n 共 " + selectedItems.size() + " 筆\n");
                    if (confirmBox.open() == SWT.YES) {
                        boolean commandOk = true;
                        for (int j = 0; j < selectedItems.size(); ++j) {
                            final String itemName = (String) selectedItems.get(j);
                            // &= evaluates runServerCommand for every item even after a failure,
                            // so all checked items are sent and one false marks the whole batch as
                            // failed; results true, false, true give false.
                            commandOk &= LogUtil.runServerCommand(year, itemName);
                        }
                        final MessageBox resultBox = new MessageBox(owner.shell, (commandOk ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("");
                        resultBox.setMessage("命令主機執行校正商品庫存結果 : " + (commandOk ? "完成" : "失敗"));
                        resultBox.open();
                    }
                }
            }
        }
        else if (command.equals("從3S轉入商品名稱售價")) {

            // Pulls name and sale price into the checked rows. Each row contributes columns 0, 1
            // and 2 as an id, name, price triple for importSalePrices, and success refreshes the
            // view.
            final Vector selectedRows = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String id = owner.table.getItems()[i].getText(0);
                    final String name = owner.table.getItems()[i].getText(1);
                    final String price = owner.table.getItems()[i].getText(2);
                    selectedRows.addElement(new String[] { id, name, price });
                }

            }
            // An empty selection is reported and ends the branch before any confirmation; many
            // selection-based branches below repeat this guard.
            if (selectedRows.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            // The command label itself is inserted into the confirmation text, so renaming the
            // label also changes the question shown.
            confirmBox.setMessage("是否將所勾選的資料\n\n" + command + "嗎 ?\n\n共 " + selectedRows.size() + " 筆");
            if (confirmBox.open() == SWT.YES) {
                final boolean importSalePrices = ReportRegistry.importSalePrices(selectedRows);
                final MessageBox resultBox = new MessageBox(owner.shell, (importSalePrices ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage(importSalePrices ? "設定完成" : "設定失敗");
                resultBox.open();

                if (importSalePrices) {
                    owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                    owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                    owner.updateView();
                    owner.refresh();
                }
            }
        }
        else if (command.equals("更新至3S商品名稱售價")) {

            // Uses the same selection and confirmation as the previous branch. The triples go to
            // updateSalePrices, and the view is not re-queried afterwards, even on success.
            final Vector selectedRows = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String id = owner.table.getItems()[i].getText(0);
                    final String name = owner.table.getItems()[i].getText(1);
                    final String price = owner.table.getItems()[i].getText(2);
                    selectedRows.addElement(new String[] { id, name, price });
                }
            }
            if (selectedRows.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("是否將所勾選的資料\n\n" + command + "嗎 ?\n\n共 " + selectedRows.size() + " 筆");
            if (confirmBox.open() == SWT.YES) {
                final boolean updateSalePrices = ReportRegistry.updateSalePrices(selectedRows);
                final MessageBox resultBox = new MessageBox(owner.shell, (updateSalePrices ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage(updateSalePrices ? "設定完成" : "設定失敗");
                resultBox.open();
            }
        }
        else if (command.equals("設定停用") || command.equals("設定啟用")) {

            // One branch serves both labels, and the label only decides the flag passed to
            // setItemsEnabled. The year is derived from the table name as in the stock correction
            // branch.
            final String year = owner.tableName.replace("d_prd_", "");
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            // The label appears in the question, so the user sees which of the two actions is
            // about to run.
            confirmBox.setMessage("是否將所勾選的資料" + command + "嗎 ?\n\n共 " + selectedItems.size() + " 筆");
            if (confirmBox.open() == SWT.YES) {
                // "X" marks the items as disabled, an empty flag enables them
                final boolean setItemsEnabled = ReportRegistry.setItemsEnabled(year, selectedItems, command.contains("停") ? "X" : "");
                final MessageBox resultBox = new MessageBox(owner.shell, (setItemsEnabled ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage(setItemsEnabled ? "設定完成" : "設定失敗");
                resultBox.open();

                if (setItemsEnabled) {
                    owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                    owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                    owner.updateView();
                    owner.refresh();
                }
            }
        }
        else if (command.startsWith("停用顯示")) {
            // Toggles whether disabled items are hidden. startsWith is used so the label still
            // matches when it carries the (是)/(否) suffix written below.
            AppContext.settings.setHideDisabled(!AppContext.settings.isHideDisabled());

            // The menu item at index is relabelled from the new setting; with hiding switched on,
            // it reads "停用顯示(是)".
            owner.menuItems[index].setText("停用顯示(" + (AppContext.settings.isHideDisabled() ? "是" : "否") + ")");

            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            // Unlike other branches, sortKey is rebuilt from the new rows with argument 0 before
            // querySummary, so the summary uses the fresh key; swapping these lines would build it
            // from the old key.
            owner.sortKey = QueryFactory.buildSortKey(owner.columnNames, owner.displayRows, 0);

            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
            return;
        }
        else if (command.equals("校正期初庫存量")) {
            final String year = owner.tableName.replace("d_prd_", "");
            // Integer.valueOf throws NumberFormatException if the text left after removing
            // "d_prd_" is not a whole number. One is subtracted and padToWidth formats the result
            // with width 3, so "112" leads to year 111.
            final String previousYear = DateUtil.padToWidth(Integer.valueOf(year) - 1, 3);
            // The previous table name is rebuilt with the same prefix and checked with
            // LogUtil.tableExists on the owner's connection before any selection is read.
            final String previousTable = "d_prd_" + previousYear;
            if (!LogUtil.tableExists(owner.conn, previousTable)) {
                final MessageBox missingBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                missingBox.setText("");
                missingBox.setMessage("無 " + previousYear + " 年度商品檔!!");
                missingBox.open();
                return;
            }
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
            // Here the sync gate runs only after a non-empty selection, so an empty selection is
            // reported even when the note is empty.
            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("將" + previousYear + "年度期末庫存\n\n更正為" + year + "年度期初庫存\n\n是否將所勾選的資料" + command + "嗎 ?\n\n共 " + selectedItems.size() + " 筆");
            if (confirmBox.open() == SWT.YES) {
                // resetOpeningStock receives the current year, the previous year and the checked
                // item codes. Success re-queries and redraws the view.
                final boolean resetOpeningStock = ReportRegistry.resetOpeningStock(year, previousYear, selectedItems);
                final MessageBox resultBox = new MessageBox(owner.shell, (resetOpeningStock ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage(resetOpeningStock ? "校正完成" : "校正失敗");
                resultBox.open();

                if (resetOpeningStock) {
                    owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                    owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                    owner.updateView();
                    owner.refresh();
                }
            }
        }
        else if (command.equals("期初量歸零")) {

            // Resets the opening quantity of checked items for the table's year. It uses the same
            // selection check, station-note gate and refresh on success as the previous branch,
            // but with no previous-year table check.
            final String year = owner.tableName.replace("d_prd_", "");
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("是否將所勾選的資料" + command + "嗎 ?\n\n共 " + selectedItems.size() + " 筆");
            if (confirmBox.open() == SWT.YES) {
                final boolean resetInitialStock = ReportRegistry.resetInitialStock(year, selectedItems);
                final MessageBox resultBox = new MessageBox(owner.shell, (resetInitialStock ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                resultBox.setText("");
                resultBox.setMessage(resetInitialStock ? "設定完成" : "設定失敗");
                resultBox.open();

                if (resetInitialStock) {
                    owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                    owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                    owner.updateView();
                    owner.refresh();
                }
            }
        }
        else if (command.equals("商品碼重複分析")) {

            // Duplicate item code report for the table's year, which is shown in the box title
            // rather than the message. After a YES, BarcodeCheckTask writes barcode_check.pdf with
            // the value 8, and the file's existence decides between opening it and the no-data
            // box.
            final String year = owner.tableName.replace("d_prd_", "");
            final MessageBox confirmBox;
            (confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION)).setText("商品年度 " + year);
            confirmBox.setMessage("分析商品碼是否重複\n\n是否確認要執行 ?");
            if (confirmBox.open() == SWT.YES) {
                final String reportPath;
                // An empty resolved path ends the branch without a message, as in the statistics
                // report.
                if ((reportPath = LogUtil.resolveOutputPath(AppContext.settings.getReportFolder() + "barcode_check.pdf")).length() > 0) {
                    final String[] param = { year };
                    new Thread(new BarcodeCheckTask(owner.shell, reportPath, 8, param)).start();
                    if (new File(reportPath).getAbsoluteFile().exists()) {
                        PdfOpener.openFile(reportPath);
                    }
                    else {
                        final MessageBox noDataBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                        noDataBox.setText("提示訊息");
                        noDataBox.setMessage("無法產生報表\n\n查無資料");
                        noDataBox.open();
                        return;
                    }
                }
            }
        }
        else if (command.equals("匯入商品檔")) {

            // This import and the next two pass the same four arguments to
            // DataImporter.importData. Each then always re-queries and redraws, whatever the
            // import did, so they behave alike within this listener.
            DataImporter.importData(owner.shell, owner.conn, owner.tableName, owner.columnNames);

            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
        }
        else if (command.equals("匯入特定商品檔")) {

            DataImporter.importData(owner.shell, owner.conn, owner.tableName, owner.columnNames);
            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
        }
        else if (command.equals("匯入寄杯商品檔")) {

            DataImporter.importData(owner.shell, owner.conn, owner.tableName, owner.columnNames);

            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
        }
        else if (command.equals("匯入售價成本檔")) {

            // This import uses the three-argument form without the column names; the refresh that
            // follows still uses them.
            DataImporter.importData(owner.shell, owner.conn, owner.tableName);
            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
        }
        else if (command.equals("轉至3S商品檔")) {

            // Sends checked item codes for the table's year through ShiftTransferTask.transfer
            // with the fixed flag "1". A non-negative return is shown as the transferred count, a
            // negative one as an error.
            final String year = owner.tableName.replace("d_prd_", "");
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() > 0) {
                final String oldNewFlag = "1";
                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("是否將所勾選的資料轉至3S?\n\n共 " + selectedItems.size() + " 筆\n\n已存在編號將略過但會更新設定值\n\n");
                if (confirmBox.open() == SWT.YES) {
                    // The shell is disabled around the synchronous call, so the window takes no
                    // input while it runs, and is re-enabled before the result box.
                    owner.shell.setEnabled(false);
                    final int transfer = ShiftTransferTask.transfer(year, selectedItems, oldNewFlag);
                    owner.shell.setEnabled(true);

                    // A return of 0 still counts as success and shows 0 records, while -1 shows
                    // the error text.
                    final MessageBox resultBox = new MessageBox(owner.shell, (transfer >= 0) ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
                    resultBox.setText("");
                    resultBox.setMessage((transfer < 0) ? "執行錯誤" : ("轉至3S筆數共 : " + transfer + " 筆"));
                    resultBox.open();
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("轉至輔助系統商品檔")) {

            // Same flow as the previous branch, using ReportRegistry.transferToAuxSystem, which
            // takes only the item codes and no year or flag.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() > 0) {
                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("是否將所勾選的資料轉至輔助系統商品檔?\n\n共 " + selectedItems.size() + " 筆\n\n已存在編號將略過\n\n");
                if (confirmBox.open() == SWT.YES) {
                    owner.shell.setEnabled(false);
                    final int transferToAuxSystem = ReportRegistry.transferToAuxSystem(selectedItems);
                    owner.shell.setEnabled(true);

                    final MessageBox resultBox = new MessageBox(owner.shell, (transferToAuxSystem >= 0) ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
                    resultBox.setText("");
                    resultBox.setMessage((transferToAuxSystem < 0) ? "執行錯誤" : ("轉至輔助系統商品檔筆數共 : " + transferToAuxSystem + " 筆"));
                    resultBox.open();
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("歸零校正")) {

            // Starts ResetCorrectionTask on a connection from AppContext.getConnection rather than
            // the owner's, for d_prd_collect; nothing is read back or refreshed here.
            final Connection connection = AppContext.getConnection();
            new Thread(new ResetCorrectionTask(owner.shell, "歸零校正設定作業", connection, "d_prd_collect", "")).start();
        }
        else if (command.equals("快速設定類別")) {

            // Sets a category on checked items through a single dialog field whose last entry is
            // "102". The entry is accepted only when it is 3 characters long and occurs in
            // "102-103-104-105".
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() > 0) {
                String category = "";

                AppContext.dialog.clearDialog();
                final Vector fields = new Vector();
                fields.addElement(new String[] { "目地類別", "3", "1234560", "", "102" });

                new Thread(new ImportWorker(owner.shell, "", fields)).start();

                final Vector dlgResults;
                if (AppContext.dialog.isDialogConfirmed() && (dlgResults = AppContext.dialog.getDialogResults()).size() == 1) {
                    category = (String) dlgResults.get(0);
                }

                // contains tests for a substring, so "103" passes and "106" fails; the length test
                // keeps out shorter pieces such as "10".
                if (category.length() == 3 && "102-103-104-105".contains(category)) {
                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("");
                    confirmBox.setMessage("是否將所勾選的資料 共" + selectedItems.size() + "筆\n\n類別設定為 => " + category + " ?");
                    if (confirmBox.open() == SWT.YES) {
                        owner.shell.setEnabled(false);
                        // setProductClass receives the owner's connection and table name with the
                        // codes and the category, and the shell is disabled while it runs.
                        final boolean setProductClass = ReportRegistry.setProductClass(owner.conn, owner.tableName, selectedItems, category);
                        owner.shell.setEnabled(true);

                        final MessageBox resultBox = new MessageBox(owner.shell, (setProductClass ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("");
                        resultBox.setMessage(setProductClass ? "執行成功" : "執行錯誤");
                        resultBox.open();

                        if (setProductClass) {
                            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                            owner.refresh();
                            owner.updateView();
                            return;
                        }
                    }
                }
                else {
                    final MessageBox invalidBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    invalidBox.setText("");
                    invalidBox.setMessage("設定類別有誤 : " + category);
                    invalidBox.open();
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("快速設定兌換類別")) {

            // Same flow for the gift exchange category, except that any non-empty entry is
            // accepted and passed to setGiftClass.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() > 0) {
                String giftCategory = "";

                AppContext.dialog.clearDialog();

                final Vector fields = new Vector();
                fields.addElement(new String[] { "贈品兌換類別", "3", "", "", "" });

                new Thread(new ImportWorker(owner.shell, "", fields)).start();

                final Vector dlgResults;
                if (AppContext.dialog.isDialogConfirmed() && (dlgResults = AppContext.dialog.getDialogResults()).size() == 1) {
                    giftCategory = (String) dlgResults.get(0);
                }
                // Only emptiness is checked. An unconfirmed dialog or a wrong result count leaves
                // the category empty and leads to the error box, which then shows an empty value.
                if (giftCategory.length() > 0) {
                    final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    confirmBox.setText("");
                    confirmBox.setMessage("是否將所勾選的資料 共" + selectedItems.size() + "筆\n\n贈品兌換類別設定為 => " + giftCategory + " ?");
                    if (confirmBox.open() == SWT.YES) {
                        owner.shell.setEnabled(false);

                        final boolean setGiftClass = ReportRegistry.setGiftClass(owner.conn, owner.tableName, selectedItems, giftCategory);
                        owner.shell.setEnabled(true);

                        final MessageBox resultBox = new MessageBox(owner.shell, (setGiftClass ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                        resultBox.setText("");
                        resultBox.setMessage(setGiftClass ? "執行成功" : "執行錯誤");
                        resultBox.open();

                        if (setGiftClass) {
                            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                            owner.refresh();
                            owner.updateView();
                            return;
                        }
                    }
                }
                else {
                    final MessageBox invalidBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    invalidBox.setText("");
                    invalidBox.setMessage("設定類別有誤 : " + giftCategory);
                    invalidBox.open();
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("產生商品標籤")) {

            // Builds a label PDF for checked item codes. It chooses an output path, reads six
            // layout numbers and asks for confirmation. It then prints through
            // ReportRegistry.printLabelReport and opens the file only if the file is non-empty.
            final Vector<String> selectedItems = new Vector<String>();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    selectedItems.addElement(owner.table.getItems()[i].getText(0));
                }
            }
            if (selectedItems.size() > 0) {

                final String outPath;
                // The suggested name is "label" plus DateUtil.getDateTime with slashes, colons and
                // spaces removed; an empty path from choosePath ends the branch.
                if ((outPath = PdfOpener.choosePath(owner.shell, AppContext.settings.getReportFolder() + "label" + DateUtil.getDateTime().replace("/", "").replace(":", "").replace(" ", "") + ".pdf")).length() <= 0)
                    return;

                // These defaults equal the last entries of the six field arrays below. They stay
                // in force when the dialog is not confirmed, so a cancelled dialog still reaches
                // the confirmation with the default layout.
                int font = 13, font1 = 14, font2 = 14, col = 4, row = 7, name1line = 14;
                AppContext.dialog.clearDialog();
                final Vector fields = new Vector();
                fields.addElement(new String[] { "名稱字型大小", "2", "1234567890", "", "13" });
                fields.addElement(new String[] { "售價字型大小", "2", "1234567890", "", "14" });
                fields.addElement(new String[] { "兌換字型大小", "2", "1234567890", "", "14" });
                fields.addElement(new String[] { "列數", "2", "1234567890", "", "4" });
                fields.addElement(new String[] { "行數", "2", "1234567890", "", "7" });
                fields.addElement(new String[] { "名稱第一行字數", "2", "1234567890", "", "14" });

                new Thread(new ImportWorker(owner.shell, "", fields)).start();

                if (AppContext.dialog.isDialogConfirmed()) {
                    final Vector dlgResults4 = AppContext.dialog.getDialogResults();
                    // A confirmed dialog with a count other than six, or with any empty value,
                    // ends the branch. Integer.valueOf then parses each value and throws
                    // NumberFormatException on text that is not an integer.
                    if (dlgResults4.size() != 6 || ((String) dlgResults4.get(0)).length() <= 0 || ((String) dlgResults4.get(1)).length() <= 0 || ((String) dlgResults4.get(2)).length() <= 0
                            || ((String) dlgResults4.get(3)).length() <= 0 || ((String) dlgResults4.get(4)).length() <= 0 || ((String) dlgResults4.get(5)).length() <= 0)
                        return;

                    font = Integer.valueOf((String) dlgResults4.get(0));
                    font1 = Integer.valueOf((String) dlgResults4.get(1));
                    font2 = Integer.valueOf((String) dlgResults4.get(2));
                    // The fourth value is stored as col and the fifth as row, and both go to
                    // printLabelReport in that order.
                    col = Integer.valueOf((String) dlgResults4.get(3));
                    row = Integer.valueOf((String) dlgResults4.get(4));
                    name1line = Integer.valueOf((String) dlgResults4.get(5));
                }

                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("產生商品標籤共 " + selectedItems.size() + " 筆\n\n名稱字型 : " + font + "\n\n售價字型 : " + font1 + "\n\n兌換字型 : " + font2 + "\n\n列數 : " + col + "\n\n行數 : " + row
                        + "\n\n名稱第一行字數 : " + name1line + "\n\n確認是否執行  ?");
                if (confirmBox.open() != SWT.YES)
                    return;

                ReportRegistry.printLabelReport(outPath, owner.tableName, font, font1, font2, col, row, name1line, selectedItems);
                // Success is judged only from the output file: a missing file or one of length 0
                // brings up the failure box.
                if (!new File(outPath).getAbsoluteFile().exists() || new File(outPath).length() <= 0L) {
                    final MessageBox failBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                    failBox.setText("提示訊息");
                    failBox.setMessage("無法產生報表\n\n");
                    failBox.open();
                    return;
                }
                PdfOpener.openFile(outPath);
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("匯入檔")) {

            // A generic import that follows the same pattern as the product imports above: import,
            // re-query, redraw.
            DataImporter.importData(owner.shell, owner.conn, owner.tableName, owner.columnNames);

            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.refresh();
            owner.updateView();
        }
        else if (command.equals("轉離職員工") || command.equals("轉在職員工")) {

            // Both labels collect station and employee number from columns 0 and 1 of checked rows
            // and call setStaffStatus with the table name. The label appears only in the
            // confirmation and result texts.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String station = owner.table.getItems()[i].getText(0);
                    final String empno = owner.table.getItems()[i].getText(1);
                    selectedItems.addElement(new String[] { station, empno });
                }
            }
            if (selectedItems.size() > 0) {
                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("員工資料共 " + selectedItems.size() + "筆\n\n確認要" + command + " ?\n");
                if (confirmBox.open() == SWT.YES) {
                    final boolean setStaffStatus = ReportRegistry.setStaffStatus(owner.tableName, selectedItems);
                    final MessageBox resultBox = new MessageBox(owner.shell, (setStaffStatus ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                    resultBox.setText("");
                    resultBox.setMessage(command + " 執行" + (setStaffStatus ? "完成" : "失敗"));
                    resultBox.open();

                    if (setStaffStatus) {
                        owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
                        owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

                        owner.updateView();
                        owner.refresh();
                    }
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("轉泵島操作員工")) {

            // Checked rows that lack an employee number or name are dropped silently, so a
            // selection made only of such rows is reported as empty. The view is not refreshed
            // after transferOperators.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String station = owner.table.getItems()[i].getText(0);
                    final String empno = owner.table.getItems()[i].getText(1);
                    final String empname = owner.table.getItems()[i].getText(2);
                    if (empno.length() > 0 && empname.length() > 0) {
                        selectedItems.addElement(new String[] { station, empno, empname });
                    }
                }
            }

            if (selectedItems.size() > 0) {
                final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmBox.setText("");
                confirmBox.setMessage("員工資料共 " + selectedItems.size() + "筆\n\n確認要" + command + " ?\n");
                if (confirmBox.open() == SWT.YES) {
                    final boolean transferOperators = ReportRegistry.transferOperators(selectedItems);
                    final MessageBox resultBox = new MessageBox(owner.shell, (transferOperators ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
                    resultBox.setText("");
                    resultBox.setMessage(command + " 執行" + (transferOperators ? "完成" : "失敗"));
                    resultBox.open();
                }
            }
            else {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }
        }
        else if (command.equals("洗車交易作廢")) {

            // Voids one car-wash transaction. Only checked rows whose column 9 status is "1" or
            // "2" are taken, and columns 0, 1, 2, 7 and 8 supply island, time, shift, card and
            // points.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String island = owner.table.getItems()[i].getText(0);
                    final String time = owner.table.getItems()[i].getText(1);
                    final String shift = owner.table.getItems()[i].getText(2);
                    final String cardToken = owner.table.getItems()[i].getText(7);
                    final String backPoints = owner.table.getItems()[i].getText(8);
                    final String status = owner.table.getItems()[i].getText(9);
                    if (status.equals("1") || status.equals("2")) {
                        selectedItems.addElement(new String[] { island, time, shift, cardToken, backPoints });
                    }
                }
            }

            // Ineligible checked rows were skipped, so checking only rows of other statuses is
            // also reported as nothing checked.
            if (selectedItems.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }

            // Exactly one eligible row is allowed; two or more end the branch with an error before
            // the sync gate runs.
            if (selectedItems.size() >= 2) {
                final MessageBox multiSelectBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                multiSelectBox.setText("");
                multiSelectBox.setMessage("勾選超過一筆以上的資料!!");
                multiSelectBox.open();
                return;
            }

            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            final String[] row;
            // The single row is unpacked only to fill the confirmation text; voidWashTransactions
            // still receives the whole one-row list.
            final String island = (row = (String[]) selectedItems.get(0))[0];
            final String time = row[1];
            final String shift = row[2];
            final String cardToken = row[3];
            final String backPoints = row[4];
            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("島別 : " + island + "\n\n時間 : " + time + "\n\n班別 : " + shift + "\n\n會員卡號 : " + cardToken + "\n\n補回點數 : " + backPoints + "\n\n確認要作廢嗎?");
            if (confirmBox.open() != SWT.YES)
                return;

            // voidWashTransactions receives -1 here, while the restore branch passes 2. Only
            // displayRows is re-queried before refresh, summaryRows and updateView are left alone,
            // and this happens on failure too.
            final boolean voidWashTransactions = ReportRegistry.voidWashTransactions(selectedItems, -1);
            final MessageBox resultBox = new MessageBox(owner.shell, (voidWashTransactions ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
            resultBox.setText("");
            resultBox.setMessage(command + " 執行" + (voidWashTransactions ? "完成" : "失敗"));
            resultBox.open();
            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.refresh();
        }
        else if (command.equals("洗車交易還原")) {

            // Reverse of the void: eligible rows have status "-1", the same five columns are
            // collected, and the same single-row and sync-gate checks apply.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String island = owner.table.getItems()[i].getText(0);
                    final String time = owner.table.getItems()[i].getText(1);
                    final String shift = owner.table.getItems()[i].getText(2);
                    final String cardToken = owner.table.getItems()[i].getText(7);
                    final String backPoints = owner.table.getItems()[i].getText(8);
                    final String status = owner.table.getItems()[i].getText(9);
                    if (status.equals("-1")) {
                        selectedItems.addElement(new String[] { island, time, shift, cardToken, backPoints });
                    }
                }
            }

            if (selectedItems.size() == 0) {
                final MessageBox msgNoSelection = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                msgNoSelection.setText("");
                msgNoSelection.setMessage("沒有勾選的資料!!");
                msgNoSelection.open();
                return;
            }

            if (selectedItems.size() >= 2) {
                final MessageBox multiSelectBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                multiSelectBox.setText("");
                multiSelectBox.setMessage("勾選超過一筆以上的資料!!");
                multiSelectBox.open();
                return;
            }

            new Thread(new BackgroundSyncTask(owner.shell, true)).start();
            if (AppContext.stationConfig.getNote().length() == 0)
                return;

            final String[] row;
            final String island = (row = (String[]) selectedItems.get(0))[0];
            final String time = row[1];
            final String shift = row[2];
            final String cardToken = row[3];
            final String backPoints = row[4];
            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("島別 : " + island + "\n\n時間 : " + time + "\n\n班別 : " + shift + "\n\n會員卡號 : " + cardToken + "\n\n扣回點數 : " + backPoints + "\n\n確認要作廢還原嗎?");
            if (confirmBox.open() != SWT.YES)
                return;

            // The second argument 2 is what sets this call apart from the void branch, which
            // passes -1 with the same row layout.
            final boolean voidWashTransactions = ReportRegistry.voidWashTransactions(selectedItems, 2);
            final MessageBox resultBox = new MessageBox(owner.shell, (voidWashTransactions ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
            resultBox.setText("");
            resultBox.setMessage(command + " 執行" + (voidWashTransactions ? "完成" : "失敗"));
            resultBox.open();
            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.refresh();
        }
        else if (command.equals("員工名單快速登錄")) {

            // Registers checked employees whose column 9 status is "2" under a field name.
            // EmployeeListTask is started with the owner's parentView and supplies the name
            // through AppContext.employeeFields.
            final Vector selectedItems = new Vector();
            for (int i = 0; i < owner.table.getItemCount(); ++i) {
                if (owner.table.getItems()[i].getChecked()) {
                    final String island = owner.table.getItems()[i].getText(0);
                    final String empno = owner.table.getItems()[i].getText(1);
                    final String empname = owner.table.getItems()[i].getText(2);
                    final String status = owner.table.getItems()[i].getText(9);
                    if (status.equals("2")) {
                        selectedItems.addElement(new String[] { island, empno, empname });
                    }
                }
            }
            if (selectedItems.size() == 0) {
                final MessageBox emptyBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                emptyBox.setText("");
                emptyBox.setMessage("沒有勾選的資料!!");
                emptyBox.open();
                return;
            }

            new Thread(new EmployeeListTask(owner.parentView, owner.shell)).start();

            final String newFieldName;
            // An empty field name ends the branch without a message, before any confirmation.
            if ((newFieldName = AppContext.employeeFields.getNewFieldName()).length() == 0)
                return;

            final MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            confirmBox.setText("");
            confirmBox.setMessage("員工欄位新增名單 : " + newFieldName + "\n\n(已存在員工將會覆蓋)\n\n確認要執行嗎 ?");
            if (confirmBox.open() != SWT.YES)
                return;

            final boolean registerEmployees = ReportRegistry.registerEmployees(selectedItems, newFieldName);
            final MessageBox resultBox = new MessageBox(owner.shell, (registerEmployees ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR));
            resultBox.setText("");
            resultBox.setMessage(command + " 執行" + (registerEmployees ? "完成" : "失敗"));
            resultBox.open();

            // The refresh runs after the result box whether or not registerEmployees succeeded.
            owner.displayRows = QueryFactory.queryRows(owner.conn, owner.tableName, owner.columnNames, owner.filter);
            owner.summaryRows = QueryFactory.querySummary(owner.conn, owner.tableName, owner.columnNames, owner.sortKey);

            owner.updateView();
            owner.refresh();
        }
        else {
            // Fallback for every other label: DataHelper.runCommand receives the shell, an empty
            // string and the label unchanged.
            DataHelper.runCommand(owner.shell, "", command);
        }
    }
}
