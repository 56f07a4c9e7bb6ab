/*
 * Refreshes the main window from shared application state each time it runs. It counts consecutive
 * runs without a database connection. On first start it resolves the server address from the
 * station type, ending the process when none can be found, and it warns once 30 failures build up.
 * Until the window is ready and a user is clocked in, it hands off to ShutdownCheckTask or
 * ClockInTask through syncExec and stops. After that it sets buttons by station type and user
 * level, fills the invoice and pump grids with coloured values and a totals row, shows the printer
 * state, and writes panel visibility back into shared state.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.BackgroundImages;
import app.invoice.CommonUtil;
import app.invoice.CpcStationSync;
import app.invoice.LogUtil;
import app.invoice.SyncTask;
import app.state.AppState;

import dialog.ChoiceDialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;

final class StationStatusUpdater implements Runnable {

    StationStatusUpdater(MainPanel window) {
        this.window = window;
    }

    @Override
    public final void run() {

        // Any live connection resets the count, so only back-to-back failed runs can reach the
        // limit of 30 below.
        if (AppContext.getConnection() != null) {
            window.retryCount = 0;
        } else {
            window.retryCount++;
        }

        // No server configured yet: let the user pick the station type and resolve its server address
        if (AppContext.stationConfig.getServerIp().length() == 0 && AppState.getValue().length() == 0) {
            // Each item pairs the value returned as the choice with its label; up to three station
            // types are offered, one per set flag.
            Vector<String[]> items = new Vector<>();
            if (AppContext.stationConfig.isElinStation()) {
                items.addElement(new String[]{"Elin", "非青峰集團站"});
            }
            if (AppContext.stationConfig.isNsStation()) {
                items.addElement(new String[]{"Ns", "青峰集團站"});
            }
            if (AppContext.stationConfig.isStationKeyValid()) {
                items.addElement(new String[]{AppContext.stationConfig.getStationPrefix(), "單站加油站"});
            }

            String choice;
            // A single item is taken without asking and two or more go to ChoiceDialog; with no
            // items the choice is empty.
            if (items.size() == 1) {
                choice = items.get(0)[0];
            } else if (items.size() >= 2) {
                choice = ChoiceDialog.choose(MainFrame.shell, items);
            } else {
                choice = "";
            }

            if (choice.equals("Elin")) {
                // Choosing a type clears the other two type flags, so the button rules below see
                // exactly one station type.
                AppContext.stationConfig.setNsStation(false);
                AppContext.stationConfig.setStationKeyValid(false);
                new Thread(new CpcStationSync(MainFrame.shell, "", "elin_cpc_station", "")).start();
                // The station sync fills these params; element 2 is read as the server address
                // here and element 3 in the Ns branch. An empty list or an invalid address sets
                // the counter to 1 and exits with status 1.
                Vector<String> importParams = AppContext.importState.getStationParams();
                if (importParams.size() > 0) {
                    String serverAddr = importParams.get(2);
                    if (serverAddr.length() > 0 && CommonUtil.isValidIp(serverAddr)) {
                        AppContext.stationConfig.setServerIp(serverAddr);
                        window.retryCount = 0;
                    } else {
                        AppContext.stationConfig.setCounter(1);
                        System.exit(1);
                    }
                } else {
                    AppContext.stationConfig.setCounter(1);
                    System.exit(1);
                }
            } else if (choice.equals("Ns")) {
                AppContext.stationConfig.setElinStation(false);
                AppContext.stationConfig.setStationKeyValid(false);
                new Thread(new CpcStationSync(MainFrame.shell, "", "ns_cpc_station", "")).start();
                Vector<String> importParams = AppContext.importState.getStationParams();
                if (importParams.size() > 0) {
                    String serverAddr = importParams.get(3);
                    if (serverAddr.length() > 0 && CommonUtil.isValidIp(serverAddr)) {
                        // A trailing .102 is rewritten to .222, so x.y.z.102 becomes x.y.z.222;
                        // any other valid address is stored unchanged.
                        AppContext.stationConfig.setServerIp(serverAddr.replaceAll("\\.102$", ".222"));
                        window.retryCount = 0;
                    } else {
                        AppContext.stationConfig.setCounter(1);
                        System.exit(1);
                    }
                } else {
                    AppContext.stationConfig.setCounter(1);
                    System.exit(1);
                }
            } else if (choice.length() == 5) {
                AppContext.stationConfig.setElinStation(false);
                AppContext.stationConfig.setNsStation(false);
                String serverAddr = LogUtil.lookupServerIp(choice);
                if (serverAddr.length() > 0 && CommonUtil.isValidIp(serverAddr)) {
                    // Only 10.-range addresses ending in .102 get the .222 rewrite; any other
                    // valid address is stored as returned.
                    if (serverAddr.startsWith("10.") && serverAddr.endsWith(".102")) {
                        AppContext.stationConfig.setServerIp(serverAddr.replaceAll("\\.102$", ".222"));
                        window.retryCount = 0;
                    } else if (serverAddr.length() > 0) {
                        AppContext.stationConfig.setServerIp(serverAddr);
                        window.retryCount = 0;
                    } else {
                        AppContext.stationConfig.setCounter(1);
                        System.exit(1);
                    }
                } else {
                    AppContext.stationConfig.setCounter(1);
                    System.exit(1);
                }
            } else if (choice.length() == 0) {
                if (items.size() >= 2) {
                    AppContext.stationConfig.setCounter(1);
                    System.exit(1);
                }
            }

        }

        // The warning shows on every run while the count stays at 30 or more, but the shell closes
        // only if there is still no connection after the box is dismissed.
        if (window.retryCount >= 30) {
            MessageBox messageBox = new MessageBox(MainFrame.shell, SWT.OK | SWT.ICON_ERROR);
            messageBox.setText("提示訊息");
            messageBox.setMessage("輔助主機資料庫" + AppContext.stationConfig.getServerIp() + " 無法連線" + "\n\n"
                    + "請按[確定]關閉視窗");
            messageBox.open();
            if (AppContext.getConnection() == null) {
                MainFrame.shell.close();
            }
        }

        // Monitor panels are updated and repacked before the readiness checks, so they refresh
        // even on runs that return early.
        for (int i = 0; i < window.panels.length; i++) {
            window.updateMonitor(i);
            window.panels[i].pack();
        }

        // syncExec blocks until ShutdownCheckTask finishes, then the group background is redrawn
        // at the group's current size and the run stops before any grid is filled.
        if (!window.ready) {
            window.mainControl.setEnabled(false);
            window.infoBar.setVisible(false);
            MainFrame.display.syncExec(new ShutdownCheckTask(window));
            window.ipGroup.setBackgroundImage(BackgroundImages.createImage(window.ipGroup.getBounds().width, window.ipGroup.getBounds().height));
            return;
        } else if (!MainPanel.clockedIn) {
            window.mainControl.setEnabled(false);
            window.infoBar.setVisible(false);
            MainFrame.display.syncExec(new ClockInTask(window));
            return;
        }

        // An empty user name clears the clocked-in flag, so the next run goes back through
        // ClockInTask.
        if (AppContext.stationConfig.getUserName().length() == 0) {
            MainPanel.clockedIn = false;
        }

        if (AppContext.allowedStations.getElinStations().contains(AppContext.stationConfig.getStationId())) {
            window.badgeLabel.setVisible(true);
        } else {
            window.badgeLabel.setVisible(false);
        }

        window.extraPanel.setVisible(window.showExtra);
        // The tool panel and key button need a POS connection. The key button is enabled only when
        // "AX" contains the user level, so A and X qualify, and so does AX, because this is a
        // substring test.
        window.toolPanel.setVisible(AppContext.getPosConnection() != null);
        window.keyButton.setVisible(AppContext.getPosConnection() != null);
        if (window.keyButton.getVisible()) {
            if ("AX".contains(AppContext.stationConfig.getUserLevel())) {
                window.keyButton.setEnabled(true);
            } else {
                window.keyButton.setEnabled(false);
            }
        }

        // The query button needs an Elin or Ns station; the action button also accepts a station
        // with a valid station key.
        if (AppContext.stationConfig.isElinStation() || AppContext.stationConfig.isNsStation()) {
            window.queryButton.setEnabled(true);
        } else {
            window.queryButton.setEnabled(false);
        }
        if (AppContext.stationConfig.isElinStation() || AppContext.stationConfig.isNsStation() || AppContext.stationConfig.isStationKeyValid()) {
            window.actionButton.setEnabled(true);
        } else {
            window.actionButton.setEnabled(false);
        }

        // The other button shows for Ns stations and for station IDs found in the configured Igas
        // list.
        if (AppContext.stationConfig.isNsStation() || AppContext.stationConfig.getIgasStations().contains(AppContext.stationConfig.getStationId())) {
            window.otherButton.setVisible(true);
        } else {
            window.otherButton.setVisible(false);
        }

        // This is the same substring test against a hyphen-joined list of four station IDs, and
        // the two buttons are always set to opposite visibility.
        window.gunButton.setVisible("GGA61-GGA84-GGA88-HHA91".contains(AppContext.stationConfig.getStationId()));
        window.nonGunButton.setVisible(!"GGA61-GGA84-GGA88-HHA91".contains(AppContext.stationConfig.getStationId()));

        // Auto fuel calculation is a one-shot request: the panels reload once and the flag is
        // cleared.
        if (AppContext.stationConfig.isAutoFuelCalc()) {
            window.reloadPanels();
            AppContext.stationConfig.setAutoFuelCalc(false);
        }
        window.mainControl.setEnabled(true);

        // Every info item is shown first; then, for non-legacy stations whose server address
        // starts with 10., items 1, 5 and 7 are hidden again.
        for (int i = 0; i < window.infoItems.length; i++) {
            window.infoItems[i].setVisible(true);

            if (!AppContext.stationConfig.isLegacy())
                if (i == 1 || i == 5 || i == 7)
                    if (AppContext.stationConfig.getServerIp().startsWith("10.")) {
                        window.infoItems[i].setVisible(false);
                    }
        }

        Vector<String[]> rows = AppContext.deviceStatus.getItemList();
        for (int i = rows.size(); i < window.invoiceFields.length; i++) {                  // 目前以外的列清空
            for (Label field : window.invoiceFields[i]) field.setText("");
            window.invoiceButtons[i].setVisible(false);
        }

        // The invoice grid is filled only while its panel is visible. The item list must not have
        // more rows than invoiceFields, and each token array must cover every column of its row.
        if (window.invoicePanel.getVisible() && rows.size() > 0) {
            String[] tokens;
            for (int i = 0; i < rows.size(); i++) {
                tokens = rows.get(i);
                for (int j = 0; j < window.invoiceFields[i].length; j++) {
                    window.invoiceFields[i][j].setText(tokens[j]);
                    // Colours by column: 0 turns green when it contains the island label,
                    // otherwise blue; 1 turns green when it is 00; 3 turns black when it matches
                    // column 2, otherwise dark red; 5 turns red at three characters or fewer; 6 is
                    // always magenta.
                    if (j == 0) {
                        if (window.invoiceFields[i][j].getText().indexOf("泵島") >= 0) {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_GREEN));
                        } else {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_BLUE));
                        }
                    } else if (j == 1) {
                        if (window.invoiceFields[i][j].getText().equals("00")) {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_GREEN));
                        } else {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_BLUE));
                        }
                    } else if (j == 3) {
                        if (window.invoiceFields[i][2].getText().equals(window.invoiceFields[i][3].getText())) {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_BLACK));
                        } else {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
                        }
                    } else if (j == 5) {
                        if (window.invoiceFields[i][j].getText().length() <= 3) {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_RED));
                        } else {
                            window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_BLACK));
                        }
                    } else if (j == 6) {
                        window.invoiceFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                    }
                }
                // Only rows with text in column 0 get a button, with a tooltip built from columns
                // 0 and 1. The button is enabled only for user level A.
                if (window.invoiceFields[i][0].getText().length() > 0) {
                    window.invoiceButtons[i].setToolTipText(window.invoiceFields[i][0].getText() + window.invoiceFields[i][1].getText() + "面");
                    window.invoiceButtons[i].setVisible(true);
                    if (AppContext.stationConfig.getUserLevel().equals("A")) {
                        window.invoiceButtons[i].setEnabled(true);
                    } else {
                        window.invoiceButtons[i].setEnabled(false);
                    }
                } else {
                    window.invoiceButtons[i].setVisible(false);
                }
            }

            window.invoicePanel.pack();

            window.invoiceTimeLabel.setText("泵島電子發票號碼即時資訊(每分鐘)更新時間" + AppContext.deviceStatus.getExtraInfo());
            window.invoicePanel.setVisible(true);
        }

        Vector<String[]> pumps = AppContext.stationConfig.getPumps();
        for (int i = pumps.size(); i < window.salesFields.length; i++) for (Label field : window.salesFields[i]) field.setText("");   // gun_status 以外的列清空

        // There must be fewer pumps than salesFields rows minus one, so the totals row at index
        // pumps.size() always fits. With 10 rows, up to 8 pumps are shown and the totals go in row
        // 8.
        if (window.salesPanel.getVisible() && pumps.size() > 0 && pumps.size() < (window.salesFields.length - 1)) {
            String[] tokens;
            String key;
            double totalAmount = 0;
            int totalLiters = 0;
            for (int i = 0; i < pumps.size(); i++) {
                tokens = pumps.get(i);
                // Column 1 is the key; a blank key leaves the status column dark yellow whatever
                // its text says.
                key = tokens[1];
                if (tokens[2].length() > 0) {
                    // Empty cells are skipped. Amounts are summed with roundAdd to 2 decimals,
                    // while litres are parsed with Integer.valueOf, so a litre cell must be a
                    // whole number.
                    totalAmount = CommonUtil.roundAdd(totalAmount, Double.valueOf(tokens[2]).doubleValue(), 2);
                }
                if (tokens[3].length() > 0) {
                    totalLiters += Integer.valueOf(tokens[3]).intValue();
                }
                for (int j = 0; j < window.salesFields[i].length; j++) {
                    window.salesFields[i][j].setText(tokens[j]);
                    // The status text in column 4 also colours column 5: fuelling turns both dark
                    // red, waiting turns both green, and anything else turns both dark yellow.
                    if (j == 4) {
                        if (key.trim().length() == 0) {
                            window.salesFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
                        } else if (window.salesFields[i][j].getText().contains("加油")) {
                            window.salesFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
                            window.salesFields[i][j + 1].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
                        } else if (window.salesFields[i][j].getText().contains("等待")) {
                            window.salesFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_GREEN));
                            window.salesFields[i][j + 1].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_GREEN));
                        } else {
                            window.salesFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
                            window.salesFields[i][j + 1].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
                        }
                    }
                    // An offline label in column 5 overrides the colour set from column 4 with
                    // magenta.
                    if (j == 5) {
                        if (window.salesFields[i][j].getText().contains("離線")) {
                            window.salesFields[i][j].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                        }
                    }
                }
            }
            // The totals row sits right after the last pump. For 3 pumps it is row 3, holding the
            // summed amount and litres, with blanks in columns 1 and 4.
            window.salesFields[pumps.size()][0].setText("合計");
            window.salesFields[pumps.size()][1].setText("");
            window.salesFields[pumps.size()][2].setText(String.valueOf(totalAmount));
            window.salesFields[pumps.size()][3].setText(String.valueOf(totalLiters));
            window.salesFields[pumps.size()][4].setText("");

            window.salesFields[pumps.size()][0].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
            window.salesFields[pumps.size()][2].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
            window.salesFields[pumps.size()][3].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
            window.salesStatusLabel.setText("本班泵島金額數量即時狀態 更新時間 " + AppContext.stationConfig.getLastReceipt());
            window.salesPanel.setVisible(true);

            window.salesPanel.pack();
        }

        window.statusPanel.setVisible(true);

        window.deviceLabel.setText("設備 " + AppContext.deviceStatus.getInvoiceModel() + " " + AppContext.stationConfig.getPumpCode());

        String connectString;
        // Label 0 shows the invoice port name, and label 1 maps the printer status: positive is
        // connected, 0 detecting, -4 no such port, -3 in use, -2 IO error, and any other value
        // disconnected. A port name shorter than 4 characters shows none. Labels past index 1 stay
        // empty.
        for (int i = 0; i < window.connectionLabels.length; i++) {
            connectString = "";
            if (i == 0) {
                connectString = AppContext.deviceStatus.getInvoicePort();
            } else if (i == 1) {
                if (AppContext.deviceStatus.getInvoicePort().length() >= 4) {
                    int flag = AppContext.deviceStatus.getPrinterStatus();
                    if (flag > 0) {
                        connectString = "連線";
                    } else if (flag == 0) {
                        connectString = "偵測中";
                    } else if (flag == -4) {
                        connectString = "無此埠";
                    } else if (flag == -3) {
                        connectString = "已被佔用";
                    } else if (flag == -2) {
                        connectString = "IO錯誤";
                    } else {
                        connectString = "斷線";
                    }
                } else {
                    connectString = "無";
                }
            }
            // Only text starting with the connected label is black, so the port name in label 0 is
            // always drawn dark red.
            if (connectString.startsWith("連線")) {
                window.connectionLabels[i].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_BLACK));
            } else {
                window.connectionLabels[i].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
            }
            window.connectionLabels[i].setText(connectString);
            window.connectionLabels[i].setVisible(true);
            window.connectionLabels[i].pack();
        }

        // Panel visibility is written back into shared state as the logged-in flag and the
        // refresh-invoice-info flag.
        AppContext.stationConfig.setLoggedIn(window.salesPanel.getVisible());
        AppContext.deviceStatus.setRefreshInvoiceInfo(window.invoicePanel.getVisible());

        // Moving the index to 2 before starting the sync makes this a one-time sync after clock-in
        // rather than one per run.
        if (AppContext.stationConfig.getPumpIndex() == 1) {
            AppContext.stationConfig.setPumpIndex(2);
            new Thread(new SyncTask(MainFrame.shell)).start();
        }

        if (AppContext.stationConfig.isRemoteStation()) {
            window.ipGroup.setText("本機IP " + AppContext.stationConfig.getLocalIp() + " | " + "青峰(範例企業)集團站");
        } else if (AppContext.stationConfig.isLegacy()) {
            window.ipGroup.setText("本機IP " + AppContext.stationConfig.getLocalIp() + " | " + "青峰集團站");
        } else {
            window.ipGroup.setText("本機IP " + AppContext.stationConfig.getLocalIp() + " "
                    + "手機查詢|油槽庫存|即時銷售|簽帳額度|網址 http://" + LogUtil.getHostName() + "/customer.html");
        }

        // Legacy and key-valid stations hide the extra, badge, tool, key, gun and info-bar
        // controls, overriding the choices above, but info item 6 stays shown.
        if (AppContext.stationConfig.isLegacy() || AppContext.stationConfig.isStationKeyValid()) {
            window.extraPanel.setVisible(false);
            window.badgeLabel.setVisible(false);
            window.toolPanel.setVisible(false);
            window.keyButton.setVisible(false);
            window.gunButton.setVisible(false);
            window.infoBar.setVisible(false);
            window.infoItems[6].setVisible(true);
        }

        // Elin and Ns stations enable every promotion button. Legacy and key-valid stations enable
        // only buttons 1, 4, 9, 10, 11 and 15, plus button 5 for one station. Other stations keep
        // their current states.
        for (int i = 0; i < window.promoButtons.length; i++) {
            if (AppContext.stationConfig.isElinStation() || AppContext.stationConfig.isNsStation()) {
                window.promoButtons[i].setEnabled(true);
            } else if (AppContext.stationConfig.isLegacy() || AppContext.stationConfig.isStationKeyValid()) {
                if (i == 9 || i == 10 || i == 11 || i == 15) {
                    window.promoButtons[i].setEnabled(true);
                } else {
                    window.promoButtons[i].setEnabled(false);
                }
                if (i == 1 || i == 4) {
                    window.promoButtons[i].setEnabled(true);
                }
                if (i == 5 && AppContext.stationConfig.getStationId().equals("TTD22")) {
                    window.promoButtons[i].setEnabled(true);
                }
            }
        }
    }

    private MainPanel window;
}
