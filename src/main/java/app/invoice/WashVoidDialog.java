/*
 * Builds and runs a window, blocking its parent, for voiding car-wash records and cancelling the
 * invoices of one period given as yyyyMM. The constructor derives the ROC-year prefix, the void
 * deadline and the invoice table name. It then lays out 39 entry boxes and a three-item toolbar,
 * wires the listeners and runs the event loop itself, so it returns only once the window is
 * disposed. While numbers are typed, the listeners call validateInvoice. When the void action is
 * confirmed, they call voidStationInvoices and then cancelInvoices.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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


public final class WashVoidDialog 
    extends Thread
    implements Runnable {
    
    Display display;
    Shell window;

    private Cursor cursor;

    /**
     * Shared by both gradient painters. Each paint brackets its drawing with beginPaint and
     * endPaint on this one helper.
     */
    AppInit graphicsHelper = new AppInit();

    private Connection conn;
    /**
     * Per-period invoice table, for example inv202404_x for period 202404.
     */
    private String tableName;
    /**
     * The substring arithmetic in this class assumes a four-digit year followed by a two-digit
     * month.
     */
    String period="";
    /**
     * The five-character ROC year and month that 15- and 19-character entries must start with.
     */
    private String rocPrefix;
    /**
     * The last date on which voiding is allowed, in yyyy/MM/dd form: the 15th of the month after
     * the period.
     */
    String expiryDate;

    /**
     * Blocks until the window is disposed, because layout, listener wiring and the SWT event loop
     * all run here. If no invoice connection is available, it returns before touching the parent,
     * so nothing is disabled.
     */
    public WashVoidDialog(Shell parent, String period) {

        this.period = period;

        this.conn = AppContext.getInvoiceConnection();
        if (conn==null) {
            return;
        }

        // The year minus 1911 in three digits, followed by the month: period 202404 gives 11304.
        this.rocPrefix = DateUtil.zeroPad(
            Integer.valueOf(this.period.substring(0,4)).intValue()-1911,3)
            + this.period.substring(4);
        // December rolls over into January of the next year, so 202412 gives 2025/01/15. Other
        // months are incremented, so 202411 gives 2024/12/15.
        if (this.period.endsWith("12")) {
            this.expiryDate = DateUtil.zeroPad(Integer.valueOf(this.period.substring(0,4)).intValue()+1,4)+"/01/15";
        }
        else {
            this.expiryDate = this.period.substring(0,4)+"/"+DateUtil.zeroPad(Integer.valueOf(this.period.substring(4)).intValue()+1,2)+"/15";
        }
        this.tableName = "inv" + this.period +"_x";

        // The parent stays disabled until the end of this constructor, including when building the
        // window throws.
        parent.setEnabled(false);

        try {
            display = Display.getDefault();
            window = new Shell(parent, SWT.CLOSE | SWT.MIN);

            this.cursor = new Cursor(display, SWT.CURSOR_HAND);

            Monitor[] primary = display.getMonitors();
            window.setLayout(new GridLayout(1,false));

            final int w=900, h=600;
            window.setSize(w, h);
            // Centres the 900x600 window on the first monitor, with offsets never below zero. A
            // 1920x1080 monitor at (0,0) gives x=510 and y=240, and a monitor smaller than the
            // window gives offsets of 0.
            int x = primary[0].getBounds().x + Math.max(0, (primary[0].getBounds().width - w) / 2);
            int y = primary[0].getBounds().y + Math.max(0, (primary[0].getBounds().height - h) / 2);
            window.setBounds(x, y, w, h);
            window.setBackground(new org.eclipse.swt.graphics.Color (display, new RGB (0xff, 0xff, 0x80)));
            window.setText("洗車及發票作廢系統  西元月份"+
                            this.period+" 最後作廢期限 "+this.expiryDate);

            Composite composite1 = new Composite(window, SWT.NONE);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            composite1.setLayoutData(gridData);
            composite1.setLayout(new GridLayout(1,true));

            Composite composite = new Composite(composite1, SWT.NONE);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            composite.setLayoutData(gridData);
            composite.setLayout(new GridLayout(1,true));
            composite.addPaintListener(new BlueGradientPainter2(this));

            Label hintLabel = new Label(composite, SWT.BORDER | SWT.CENTER);
            gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
            hintLabel.setLayoutData(gridData);
            hintLabel.setText("作廢電子發票須輸入民國年月份(5碼[雙月])+發票號碼(10碼)+隨機碼(4碼)共19碼或 二三聯收銀機發票輸入發票號碼");
            hintLabel.setBounds(0,0,w,30);
            hintLabel.setFont(AppContext.fonts.getFont(12));
            hintLabel.setBackground( display.getSystemColor(SWT.COLOR_DARK_GREEN));
            hintLabel.setForeground( display.getSystemColor(SWT.COLOR_GREEN));

            Label messageLabel = new Label(composite, SWT.CENTER);
            gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
            messageLabel.setLayoutData(gridData);
            // The message label starts out holding the full hint, so the first layout sizes it for
            // that text. It is emptied once the window is open.
            messageLabel.setText("作廢電子發票須輸入民國年月份(5碼[雙月])+發票號碼(10碼)+隨機碼(4碼)共19碼或二三聯收銀機發票輸入發票號碼");
            messageLabel.setBounds(0,0,w,30);
            messageLabel.setFont(AppContext.fonts.getFont(12));
            messageLabel.setForeground( display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
            messageLabel.setBackground(composite.getBackground());

            Composite composite2 = new Composite(composite1, SWT.NONE);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            composite2.setLayoutData(gridData);
            composite2.setLayout(new GridLayout(3, true));

            // 發票號碼

            final Text[] texts = new Text[39];

            // 39 boxes in three equal columns make 13 rows. The 19-character limit matches the
            // longest accepted entry form.
            for (int i=0; i<texts.length; i++) {
                texts[i] = new Text(composite2, SWT.BORDER | SWT.SINGLE);
                GridData gd = new GridData(GridData.FILL_BOTH);
                texts[i].setLayoutData(gd);
                texts[i].setTextLimit(19);
                texts[i].setFont(AppContext.fonts.getFont(12));
            }

            // One verify listener and one key listener are shared by every box. The key listener
            // tells the boxes apart by identity.
            final UpperCaseVerifyListener upperCaseListener = new UpperCaseVerifyListener(this);
            
            // handle events
            final InvoiceKeyListener2 invoiceKeyListener =
                new InvoiceKeyListener2(this, texts, messageLabel);

            for (int i=0; i<texts.length; i++) {
                texts[i].addKeyListener(invoiceKeyListener);
                texts[i].addVerifyListener(upperCaseListener);
            }

            // toolbar

            String[] labels = {"清空鍵入資料","執行洗車及發票作廢","離開"};
            // Images are paired with labels by index, and ToolBarSelectionListener dispatches on
            // these exact label strings.
            Image[] images = {
                                 AppContext.images.getImage("Reflush"),
                                 AppContext.images.getImage("Delete24"),
                                 AppContext.images.getImage("Quit")
                                 };

            Composite composite4 = new Composite(composite1, SWT.NONE);
            gridData = new GridData( GridData.FILL_HORIZONTAL );
            composite4.setLayoutData(gridData);
            final GridLayout gridLayout = new GridLayout(3, true);
            composite4.setLayout(gridLayout);
            if (!DateUtil.getOsName().equals("linux")) {
                composite4.addPaintListener(new CyanGradientPainter2(this));
            }
            
            // Each item gets its own ToolBar so that the three fill separate grid cells. Every
            // listener shares this array so it can disable all the bars while an action runs.
            final ToolBar[] bars = new ToolBar[3];

            for (int i=0; i<labels.length; i++) {
                bars[i] = new ToolBar(composite4, SWT.FLAT);
                gridData = new GridData(SWT.CENTER, SWT.TOP, true,false, 1,1);
                bars[i].setLayoutData(gridData);
                bars[i].setFont(AppContext.fonts.getFont(12));
                bars[i].setBackground(new Color(display, new RGB (0xff, 0x80, 0x0)));
                bars[i].setCursor(this.cursor);

                ToolItem item = new ToolItem(bars[i], SWT.PUSH);
                item.setText(labels[i]);
                item.setImage(images[i]);
                item.addSelectionListener(new ToolBarSelectionListener(this, bars, item, texts, messageLabel));
            }

            window.addListener(SWT.Traverse, new EventDetailListener(this) );
            window.open();

            messageLabel.setText("");

            // The standard SWT loop runs until the window is disposed, either by the exit item or
            // by the close box.
            while (!window.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

        }
        catch (Exception e) {
            // window can still be null here if the failure happened before the Shell was created;
            // the inner catch absorbs that.
            System.err.println(e);
            try {
                window.close();
            }
            catch (Exception e2) {}
        }

        parent.setEnabled(true);

    }

    /**
     * Checks one typed entry and returns {flag, message}, where flag is the string "true" or
     * "false". The checks run in order: length 10, 15 or 19; the period prefix for the longer
     * forms; the deadline; then a database lookup. The lookup must find the number, a matching
     * check code when four characters are given, no cancel time, and an issue time no later than
     * now.
     */
    final String[] validateInvoice(String invoice, String limitDate) {

        if (invoice.length() != 19 && invoice.length() != 15 && invoice.length() != 10) {
            return (new String[] {"false", "長度不正確"});
        }
        // Only 15- and 19-character entries carry the prefix, for example 11304 for period 202404.
        // A 10-character number has no prefix.
        if (invoice.length() >= 15 && !invoice.substring(0,5).equals(this.rocPrefix)) {
            return (new String[] {"false", "月份錯誤 前五碼必須等於 "+this.rocPrefix});

        }

        // check date limit
        try {
            String currDate = DateUtil.getDate();
            // This is a plain string comparison, so it orders dates correctly only when getDate
            // returns the same yyyy/MM/dd shape as limitDate. If the call fails, the error is
            // logged and the deadline check is passed over.
            if (currDate.compareTo(limitDate) > 0) {
                return (new String[] {"false", "超過 "+limitDate+" 不能作廢"});
            }
        }
        catch (Exception e) {
            System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
        }

        // The longer entries hold the 10-character number at positions 5 to 14. A 19-character
        // entry adds a 4-character check code from position 15, while a 15-character entry yields
        // an empty check code.
        String billNo = invoice.length()==10 ? invoice : invoice.substring(5,15);
        String checkCode = invoice.length()==10 ? "" : invoice.substring(15);

        String cUid = AppContext.systemSettings.taxId;
        // This is the result when no row is found or the query fails: rejected, with a not-found
        // message.
        String returnArray[] = {"false", "無此發票或號碼尚未載入本系統資料庫"};

        PreparedStatement statement = null;
        try {
            statement = this.conn.prepareStatement("SELECT * FROM "+this.tableName +" where invoice=?");
            statement.setString(1, billNo);

            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                String tranTime = rs.getString("tran_time");
                // The issue date without separators: a tran_time starting 2024/04/03 gives
                // 20240403, which feeds the check-code computation.
                String dateStr = tranTime.substring(0,10).replace("/","");
                int amount = rs.getInt("inv_amt");
                String rNumber = rs.getString("random");
                String cancelTime = rs.getString("cancel_time");

                returnArray[1] = "開立時間 "+tranTime+" "+amount+" 元";
                // A wrong check code only appends a note here. Acceptance further down is then
                // blocked by searching the message for that note.
                if (checkCode.length() == 4 && !(DataHelper.computeCheckCode (rNumber, dateStr, cUid, AppContext.stationConfig.stationId)).equals(checkCode)) {
                    returnArray[1] += " 隨機碼不正確";
                }
                // A non-empty cancel_time means the invoice is already void, so it is reported and
                // stays rejected.
                if (cancelTime.length() > 0) {
                    returnArray[1] += " 在 "+cancelTime +" 已作廢";
                }
                else {

                    String currentT = DateUtil.getDateTime();
                    if (tranTime.compareTo(currentT) > 0) {
                        returnArray[1] += " 大於"+" 現在時間 "+currentT;
                    }
                    else if (!returnArray[1].contains("隨機碼不正確")) {
                        returnArray[0] = "true";
                    }
                }

            }

            rs.close();
        }
        catch (Exception e) {
            System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
        }
        finally {
            try {
                statement.close();
            }
            catch (Exception e3) {}
        }

        return returnArray;
    }

    /**
     * Cancels the listed invoices of the given period that are still open, and returns how many it
     * queued, or 0 if the batch fails. Every entry gets the same cancel time and reason 300, and
     * one row in s_log records the total. Entries of the wrong length, such as empty boxes, and
     * entries of another period are skipped.
     */
    final int cancelInvoices(String period, String[] invoices) {

        String rPrefix = DateUtil.zeroPad(
            Integer.valueOf(period.substring(0,4)).intValue()-1911,3)+period.substring(4);

        String cUid = AppContext.systemSettings.taxId;
        String cancelTime = DateUtil.getDateTime();

        int affected = 0;
        StringBuilder cancelSB = new StringBuilder("");

        PreparedStatement statement = null;
        PreparedStatement pstm_x = null;
        PreparedStatement pstm_y = null;
        try {
            // Lookups run on this dialog's connection. The update and log statements use
            // AppContext.getInvoiceConnection(), and that is the connection whose auto-commit is
            // toggled.
            statement = this.conn.prepareStatement("SELECT * FROM "+tableName+" where invoice=? and length(cancel_time)=0");

            // cancelTime is fixed once per call, so all rows cancelled in one call share it. The
            // length(cancel_time)=0 condition leaves rows that are already cancelled untouched.
            String statement_X = "update "+tableName+" set cancel_time='"+cancelTime+"',cancel_reason='300' where invoice=? and tran_time=? and length(cancel_time)=0 ";

            String statement_Y = "insert into s_log (tran_time,name,message) values (?,?,?)";

            pstm_x = AppContext.getInvoiceConnection().prepareStatement(statement_X);
            pstm_y = AppContext.getInvoiceConnection().prepareStatement(statement_Y);

            for (int i=0; i<invoices.length; i++) {

                if ( invoices[i].length() == 19 || invoices[i].length() == 15 || invoices[i].length() == 10 ) {

                    // skip entries of another period
                    if (invoices[i].length()>=15 && !invoices[i].substring(0,5).equals(rPrefix)) {
                        continue;
                    }

                    String billNo = invoices[i].length()>=15 ? invoices[i].substring(5,15) : invoices[i];
                    // Only a 19-character entry has a check code, so 10- and 15-character entries
                    // match without one.
                    String checkCode = invoices[i].length()<=15 ? "" : invoices[i].substring(15);

                    statement.setString(1, billNo);
                    ResultSet rs = statement.executeQuery();
                    // take the first row whose check code matches
                    while (rs.next()) {
                        String tranTime = rs.getString("tran_time");
                        String dateStr = tranTime.substring(0,10).replace("/","");
                        String rNumber = rs.getString("random");

                        if (checkCode.length() != 0 && !(DataHelper.computeCheckCode (rNumber, dateStr, cUid, AppContext.stationConfig.stationId)).equals(checkCode)) {
                            continue;
                        }

                        // The update is keyed by both number and issue time, so only the chosen
                        // row is cancelled even if the number occurs more than once.
                        pstm_x.setString(1, billNo);
                        pstm_x.setString(2, tranTime);
                        pstm_x.addBatch();

                        cancelSB.append(billNo).append("@");

                        // This counts queued updates, not the update counts the batch reports.
                        affected++;
                        break;
                    }
                    rs.close();

                }
            }

            try {
                // Turning auto-commit back on after the batch commits it under JDBC rules. On
                // failure, the batch is rolled back and nothing is reported as cancelled.
                AppContext.getInvoiceConnection().setAutoCommit(false);
                pstm_x.executeBatch();
                AppContext.getInvoiceConnection().setAutoCommit(true);
                pstm_x.close();
            }
            catch (Exception e) {
                System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
                AppContext.getInvoiceConnection().rollback();
                affected = 0;
            }

            if (affected>0) {
                pstm_y.setString(1, cancelTime);
                pstm_y.setString(2, AppContext.stationConfig.userName);
                pstm_y.setString(3, "作廢發票共 "+String.valueOf(affected)+" 張");
                pstm_y.addBatch();

                AppContext.getInvoiceConnection().setAutoCommit(false);
                pstm_y.executeBatch();
                AppContext.getInvoiceConnection().setAutoCommit(true);
                pstm_y.close();
            }

        }
        catch (Exception e) {
            System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
            affected = 0;
            try { AppContext.getInvoiceConnection().rollback(); } catch (Exception e3) {}
        }
        finally {
            // Auto-commit is restored on every exit path, so the shared connection is not left
            // inside a transaction.
            try { AppContext.getInvoiceConnection().setAutoCommit(true); } catch (Exception e3) {}
            try {
                statement.close();
                pstm_x.close();
                pstm_y.close();
            }
            catch (Exception e3) {}
        }

        return affected;
    }

    /**
     * Marks the wash transactions of the listed invoices as void in d_wash_tran, setting void to 1
     * and appending a note to mark. It uses the same length and period filters as cancelInvoices
     * but has no check-code test. It acts only on numbers that still have a row at void=0, and
     * reports failures only to stderr.
     */
    static void voidStationInvoices(String period, String[] invoices) {

        String rPrefix = DateUtil.zeroPad(
            Integer.valueOf(period.substring(0,4)).intValue()-1911,3)+period.substring(4);

        StringBuilder sb = new StringBuilder("");

        PreparedStatement statement = null;
        PreparedStatement pstm_y = null;
        try {
            statement = AppContext.getWashConnection().prepareStatement("SELECT * FROM d_wash_tran where invoice=? and void=0");

            String statement_y = "update d_wash_tran set void=1,mark=mark||' 站務作廢' where invoice=?";

            pstm_y = AppContext.getWashConnection().prepareStatement(statement_y);

            for (int i=0; i<invoices.length; i++) {

                if ( invoices[i].length() == 19 || invoices[i].length() == 15 || invoices[i].length() == 10 ) {

                    // skip entries of another period
                    if (invoices[i].length()>=15 && !invoices[i].substring(0,5).equals(rPrefix)) {
                        continue;
                    }

                    String billNo = invoices[i].length()>=15 ? invoices[i].substring(5,15) : invoices[i];

                    statement.setString(1, billNo);
                    ResultSet rs = statement.executeQuery();
                    if (rs.next()) {
                        pstm_y.setString(1, billNo);
                        // The update is keyed by number alone, so every wash row with that number
                        // is updated, whatever its void flag.
                        pstm_y.addBatch();

                        sb.append(billNo).append("@");
                    }
                    rs.close();

                }
            }

            try {
                // Re-enabling auto-commit commits the batch; a failed batch is rolled back
                // instead.
                AppContext.getWashConnection().setAutoCommit(false);
                pstm_y.executeBatch();
                AppContext.getWashConnection().setAutoCommit(true);
                pstm_y.close();
            }
            catch (Exception e) {
                System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
                AppContext.getWashConnection().rollback();
            }
        }
        catch (Exception e) {
            System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
        }
        finally {
            try { AppContext.getWashConnection().setAutoCommit(true); } catch (Exception e3) {}
            try {
                statement.close();
                pstm_y.close();
            }
            catch (Exception e3) {}
        }

    }
}
