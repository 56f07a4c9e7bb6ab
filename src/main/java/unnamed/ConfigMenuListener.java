/*
 * Handles the self-service fuel machine management menu entry by taking one of three paths based
 * on the shared session: a cloud numbering command, a thirteen-option choice dialog, or nothing at
 * all when the station is not in the self-service list. On the dialog path, the number read back
 * from AppContext.settings selects a task thread, a confirm-then-mark action or a browsing task. A
 * database connection must open for any of these to run. The owner's busy flag is raised for the
 * whole handler, so the panel's periodic refresh stays idle while it runs.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.ChoiceDialog;
import app.invoice.DataHelper;
import app.invoice.ChainTask;
import app.invoice.CardSetupTask;
import app.invoice.ExportTask;
import app.invoice.ParamUpdateTask;

import java.sql.Connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * ConfigMenuListener — 自助加油機管理選單事件處理器。
 */
final class ConfigMenuListener extends SelectionAdapter {

    private MainPanel owner;

    ConfigMenuListener(MainPanel owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent e) {
        // The flag is lowered again at the end of the method, and RefreshTask skips its refresh
        // while it is set.
        owner.busy = true;
        // Cloud numbering takes precedence: when it is on, the station list is never consulted and
        // no menu is shown.
        if (AppContext.session.isCloudNumbering()) {
            DataHelper.runCommand(MainFrame.shell, "J09", "東嶺雲端配號");
        } else if (AppContext.session.getSelfServiceStationIds().contains(AppContext.session.getStationId())) {
            // The choice value is 1-based, so choice n uses options[n - 1] as the task title. For
            // example, choice 3 passes the third entry to ParamUpdateTask together with the rfid
            // name.
            String[] options = { "自助系統參數設定作業㊣", "自助機台參數作業㊣", "自助管理卡片設定作業㊣", "自助降價依[金額區間]設定作業㊣", "自助降價依[數量區間]設定作業㊣", "自助VIP點數依[金額區間]設定作業㊣", "儲值卡編號編輯作業㊣", "儲值卡加值設定(1)作業㊣", "儲值卡加值設定(2)作業㊣", "設定值傳至自助加油機作業㊣", "自助加油機重新啟動作業㊣", "儲值卡交易明細瀏覽作業㊣", "自助加油交易明細瀏覽作業㊣" };
            // Clearing the shared choice to 0 keeps an earlier selection from being reused. A
            // choice of 0 matches no branch below, and when there is no connection the choice > 0
            // test also keeps the error box from showing.
            AppContext.settings.resetChoice(0);
            new Thread(new ChoiceDialog(MainFrame.shell, "[晨光資訊]自助加油機管理選項", options)).start();
            int choice = AppContext.settings.getChoice();
            Connection conn;
            // The connection is opened before the choice is examined, so every option is skipped
            // when it returns null, including options 10 to 13, which do not take conn.
            if ((conn = AppContext.openConnection()) != null) {
                if (choice == 1) {
                    // Only options 1 and 2 pass a nonempty final argument to ParamUpdateTask; the
                    // others pass an empty string.
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "s_system", "@2@")).start();
                } else if (choice == 2) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "s_machine", "@3@")).start();
                } else if (choice == 3) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "rfid", "")).start();
                } else if (choice == 4) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "price_reduction", "")).start();
                } else if (choice == 5) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "price_reduction_qty", "")).start();
                } else if (choice == 6) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "cpcvip_reduction", "")).start();
                } else if (choice == 7) {
                    new Thread(new CardSetupTask(MainFrame.shell, options[choice - 1], conn)).start();
                } else if (choice == 8) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "stored_s", "")).start();
                } else if (choice == 9) {
                    new Thread(new ParamUpdateTask(MainFrame.shell, options[choice - 1], conn, "stored_ss", "")).start();
                } else if (choice == 10) {
                    MessageBox mb;
                    (mb = new MessageBox(MainFrame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("提示訊息");
                    mb.setMessage("設定值傳至自助加油機\n\n是否執行 ?\n\n");
                    // Nothing happens unless the user answers Yes; the result box then reports
                    // whether DataHelper.markIslandUpdate returned true.
                    if (mb.open() == SWT.YES) {
                        if (DataHelper.markIslandUpdate()) {
                            MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_INFORMATION | SWT.OK);
                            msg.setText("提示訊息");
                            msg.setMessage("設定值傳已傳至自助加油機\n\n三分鐘後自助加油機需重新啟動\n\n設定值方可生效!!");
                            msg.open();
                        } else {
                            MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK);
                            msg.setText("提示訊息");
                            msg.setMessage("設定值傳傳至自助加油機失敗!!");
                            msg.open();
                        }
                    }
                } else if (choice == 11) {
                    MessageBox mb;
                    (mb = new MessageBox(MainFrame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("提示訊息");
                    mb.setMessage("自助加油機重新啟動\n\n是否執行 ?\n\n");
                    if (mb.open() == SWT.YES) {
                        // Uses the same confirm pattern as option 10, with the outcome decided by
                        // the boolean that DataHelper.markExit returns.
                        if (DataHelper.markExit()) {
                            MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_INFORMATION | SWT.OK);
                            msg.setText("提示訊息");
                            msg.setMessage("自助加油機重新啟動設定完成!!");
                            msg.open();
                        } else {
                            MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK);
                            msg.setText("提示訊息");
                            msg.setMessage("自助加油機重新啟動設定失敗!!");
                            msg.open();
                        }
                    }
                } else if (choice == 12) {
                    new Thread(new ExportTask(MainFrame.shell, options[choice - 1])).start();
                } else if (choice == 13) {
                    new Thread(new ChainTask(MainFrame.shell, options[choice - 1])).start();
                }
            } else if (choice > 0) {
                // Reached only when the connection failed and a real option was picked.
                MessageBox mb;
                (mb = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK)).setText("提示訊息");
                mb.setMessage("自助加油系統資料庫無法連接\n\n");
                mb.open();
            }
        }
        // Reached on every normal return, whichever branch ran, including when no branch matched
        // or the station check failed.
        owner.busy = false;
    }
}
