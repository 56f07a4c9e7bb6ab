/*
 * Builds per-shift sales report data for a station. A small centered progress window runs while a
 * background task works. submitReport hands a report job to another worker through a d_report row
 * and a temporary progress table, and copyShiftData copies one island's shift transactions from
 * the POS connection into local per-period tables. The getXxxByIsland methods each run one grouped
 * SUM over local tables and return ten slots indexed by island number minus one, with zeros where
 * no rows match. Database errors are printed to standard error and swallowed, so callers get zeros
 * or partial results instead of exceptions.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Only static helpers are used; the connections and configuration they share are reached through
 * AppContext on each call.
 */
public final class ReportHelper {

    public static String message = "";

    public ReportHelper() {
    }

    /**
     * Opens a 500x60 progress window and starts a ProgressTask for the given shift. It then runs
     * the SWT event loop on the calling thread until the shell is disposed. Nothing in this method
     * disposes the shell, so it returns only after something else closes it. Widgets are created
     * here, so the call belongs on the thread that owns Display.getDefault().
     */
    public static void create(String shift) {
        try {
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            Monitor monitors[] = display.getMonitors();
            shell.setSize(500, 60);
            // Centers the window on the first monitor and clamps it to that monitor's left or top
            // edge when the monitor is smaller. For a 1920x1080 monitor at the origin the window
            // lands at x=(1920-500)/2=710, y=(1080-60)/2=510.
            shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
            shell.setBackground(new Color(display, new RGB(64, 128, 128)));
            // The border is drawn by a paint listener rather than by the shell style, over the
            // fixed background color set just above.
            shell.addPaintListener(new BorderPainter3(shell, display));
            ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            // The bar fills the shell with a 6-pixel inset on each side (6+488+6=500, 6+48+6=60).
            progressBar.setBounds(6, 6, 488, 48);
            progressBar.addPaintListener(new ProgressPaintListener(progressBar, display));
            (new ProgressTask(display, progressBar, shell, shift)).start();
            // The task has already been started by this point and is handed the display, the bar
            // and the shell; the window opens only after the task has started.
            shell.setActive();
            shell.open();
            // Standard SWT loop: it dispatches pending events and sleeps when there are none,
            // which keeps the window repainting while the task runs.
            while(!shell.isDisposed())
                if(!display.readAndDispatch())
                    display.sleep();
            return;
        }
        catch(Exception e) {
            // Logs as "Class.method : exception". Stack trace index 1 is the method currently
            // running, so the name printed is this method's.
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
        }
        return;

    }

    /**
     * Queues a report request by inserting a d_report row whose code is "<first code or
     * null>@@<progress table>", then blocks while the worker fills that table. The bar shows 0 to
     * 10 while waiting for the table to appear and 10 to 99 from the worker's percent values. The
     * table is dropped at the end whether or not the report finished. Only codes[0] is read, and
     * an empty array throws before anything is inserted.
     */
    public static void submitReport(String id, String codes[], ProgressBar progressBar) {
        String code = "";
        // An empty first code is sent as the literal text null. For example, codes[0]="A1" gives
        // "A1@@" before the table name is appended.
        code = (new StringBuilder(String.valueOf(code))).append(codes[0].length() == 0 ? "null" : codes[0]).append("@@").toString();

        // the report worker writes its progress into this temporary table
        String table = (new StringBuilder("d_tmp")).append(System.currentTimeMillis()).toString();
        // The full code becomes, for example, "A1@@d_tmp" followed by the current epoch
        // milliseconds. This is the only place the table name is passed on.
        code = (new StringBuilder(String.valueOf(code))).append(table).toString();
        try {
            PreparedStatement preparedStatement = AppContext.getLocalConnection().prepareStatement("insert into d_report (tran_time,id,code) values (?,?,?)");
            preparedStatement.setString(1, DateUtil.getDateTime());
            preparedStatement.setString(2, id);
            preparedStatement.setString(3, code);
            preparedStatement.addBatch();
            // Autocommit is switched off only around executeBatch. Switching it back on commits
            // the single inserted row. If the insert fails, the error is logged and the method
            // still goes on to wait for the table.
            AppContext.getLocalConnection().setAutoCommit(false);
            preparedStatement.executeBatch();
            AppContext.getLocalConnection().setAutoCommit(true);
            preparedStatement.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        // wait up to 10 seconds for the progress table to appear
        long waitStart = System.currentTimeMillis();
        long waitNow = System.currentTimeMillis();
        // table_exist decides whether polling runs at all; it stays false if the wait times out.
        boolean table_exist = false;
        int p = 0;
        do {
            // The loop stops as soon as the table exists or more than 10000 ms have passed. The
            // clock is refreshed only after a failed check, so a found table exits on the next
            // pass without another sleep.
            if(waitNow - waitStart > 10000L || table_exist)
                break;
            // 10*p/10 equals p, so the bar shows the attempt count. It is 0 on the first check, 1
            // after about a second, and up to about 10 at the timeout.
            progressBar.setSelection(10 * (p++) / 10);
            // The check is repeated about once per second, so a table created by the worker is
            // noticed within roughly a second.
            table_exist = LogUtil.tableExists(AppContext.getLocalConnection(), table);
            if(!table_exist) {
                try {
                    Thread.sleep(1000L);
                }
                catch(Exception e1) { }
                waitNow = System.currentTimeMillis();
            }
        } while(true);
        // Whether or not the table appeared, the bar is set to 10 to mark the end of the waiting
        // phase.
        progressBar.setSelection(10);
        // If the table never appeared, polling is skipped and only the drop below runs.
        if(table_exist) {
            Statement statement = null;
            try {
                statement = AppContext.getLocalConnection().createStatement();
                long pollStart = System.currentTimeMillis();
                long pollNow = System.currentTimeMillis();
                // poll the progress row until the worker reports "end" or the time runs out
                do {
                    // Gives up after 199000 ms, just over three minutes, even if the worker has
                    // not written end.
                    if(pollNow - pollStart > 199000L)
                        break;
                    String job = "";
                    // Reads the single control row seq=0, whose gvalue column carries either "end"
                    // or "percent<n>". If there is no row yet, job stays empty, matches neither
                    // case and simply waits another second.
                    ResultSet r = statement.executeQuery((new StringBuilder("select * from ")).append(table).append(" where seq=0").toString());
                    if(r.next())
                        job = r.getString("gvalue");
                    r.close();
                    if(job.equals("end"))
                        break;
                    // The "percent" prefix is stripped and the rest parsed. For example,
                    // "percent50" maps to 10+89*50/100=10+44=54, and "percent100" maps to 99, so
                    // 100 is never reached here. A bare "percent" is skipped. A non-numeric
                    // remainder throws NumberFormatException, which ends polling through the catch
                    // below.
                    if(job.startsWith("percent") && job.replace("percent", "").length() > 0) {
                        progressBar.setSelection(10 + 89 * Integer.valueOf(job.replace("percent", "")).intValue() / 100);
                    }
                    try {
                        Thread.sleep(1000L);
                    }
                    catch(Exception e2) { }
                    pollNow = System.currentTimeMillis();
                } while(true);
            }
            catch(Exception e) {
                System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
            }
            finally {
                try {
                    // statement is still null if createStatement threw. The resulting exception is
                    // ignored here.
                    statement.close();
                }
                catch(Exception e) { }
            }
        }
        // Drops the progress table on every path, including timeout and the case where it never
        // appeared. IF EXISTS keeps that last case from failing, and any error is ignored.
        try(Statement statement = AppContext.getLocalConnection().createStatement()) {
            statement.execute((new StringBuilder("drop table IF EXISTS ")).append(table).toString());
        }
        catch(Exception e) { }
    }

    /**
     * Sums amt_real per island from the fixed d_gun_shift table for the given shift key. Unlike
     * the other per-island queries it does not check the key's length and does not use a
     * per-period table. Island codes are compared as text between "01" and "10" and then parsed as
     * numbers, so island "03" lands in slot 2.
     */
    public static int[] getShiftRealAmounts(String dateAndShift) {
        int real_amounts[] = new int[10];
        PreparedStatement statement = null;
        try {
            statement = AppContext.getLocalConnection().prepareStatement("SELECT island,sum(amt_real) FROM d_gun_shift where shift=? and island>='01' and island<='10' group by island");
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                // A code inside the text range that is not a number throws here. The catch logs
                // it, and the slots filled so far are returned.
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                // statement is null only if prepareStatement threw. The NullPointerException from
                // closing it is swallowed.
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums detail-line amounts per island for classes "102" through "104" (compared as text) in
     * the shift's detail table. Only lines whose parent transaction has void 0 or 1 are counted. A
     * key that is not exactly nine characters returns all zeros without touching the database.
     */
    public static int[] getSalesByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            // Both table names share the suffix from tableSuffix. An invalid suffix throws
            // SQLException, which is logged below and leaves the array at zero.
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            String table_tran_detl = (new StringBuilder("d_tran_detl_")).append(tableSuffix(dateAndShift)).toString();
            // Joins each detail line to its transaction on shift, island, gun_no and tran_time,
            // the same four values copyShiftData writes for both tables. Because it is a left
            // join, a detail line with no matching transaction gets a null void and is dropped by
            // the void<=1 filter.
            String join = (new StringBuilder(" left join ")).append(table_tran).append(" on ").append(table_tran_detl).append(".shift=").append(table_tran).append(".shift and ").append(table_tran_detl).append(".island=").append(table_tran).append(".island and ").append(table_tran_detl).append(".gun_no=").append(table_tran).append(".gun_no and ").append(table_tran_detl).append(".tran_time=").append(table_tran).append(".tran_time ").toString();
            // Detail-table columns are qualified because both tables carry shift and island. The
            // shift key is bound as a parameter, and only the validated suffix is concatenated.
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT ")).append(table_tran_detl).append(".island,sum(amt) FROM ").append(table_tran_detl).append(join).append(" where ").append(table_tran_detl).append(".shift=? and ").append(table_tran_detl).append(".island>='01' and ").append(table_tran_detl).append(".island<='10' and ").append(table_tran).append(".void<=1 and (class>='102' and class<='104' ) group by ").append(table_tran_detl).append(".island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Uses the same join as getSalesByIsland but keeps detail lines whose class starts with "10"
     * and is at least "105" as text, for example "105" through "109".
     */
    public static int[] getLateAmtByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            String table_tran_detl = (new StringBuilder("d_tran_detl_")).append(tableSuffix(dateAndShift)).toString();
            String join = (new StringBuilder(" left join ")).append(table_tran).append(" on ").append(table_tran_detl).append(".shift=").append(table_tran).append(".shift and ").append(table_tran_detl).append(".island=").append(table_tran).append(".island and ").append(table_tran_detl).append(".gun_no=").append(table_tran).append(".gun_no and ").append(table_tran_detl).append(".tran_time=").append(table_tran).append(".tran_time ").toString();
            // amt>0 leaves out negative lines under these classes, so only positive amounts are
            // summed.
            String sql = (new StringBuilder("SELECT ")).append(table_tran_detl).append(".island,sum(amt) FROM ").append(table_tran_detl).append(join).append(" where ").append(table_tran_detl).append(".shift=? and ").append(table_tran_detl).append(".island>='01' and ").append(table_tran_detl).append(".island<='10' and ").append(table_tran).append(".void<=1 and (substr(class,1,2)='10' and class>='105') and amt>0 group by ").append(table_tran_detl).append(".island").toString();
            statement = AppContext.getLocalConnection().prepareStatement(sql);
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums discount131 per island over the shift's transactions with void 0 or 1. Sales voided by
     * the reversal step in copyShiftData are set to 3 and therefore drop out.
     */
    public static int[] getDiscount131ByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            // Island bounds and the void filter match the other per-island queries, so results
            // from different methods line up slot for slot.
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(discount131) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Same as getDiscount131ByIsland, but over the discount column.
     */
    public static int[] getDiscountByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            // This is a single-table query, so no join is needed and column names are left
            // unqualified.
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(discount) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums ticket_amt per island for transactions with void 0 or 1.
     */
    public static int[] getTicketAmtByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(ticket_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums real_amt per island for transactions paid with payment code "931" only.
     */
    public static int[] getPayment931ByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(real_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 and payment='931' group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums real_amt for payment codes that start with "93" and compare above "931" as text, for
     * example "932" through "939". Together with getPayment931ByIsland this covers those codes;
     * "930" falls in neither.
     */
    public static int[] getPaymentOver931ByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(real_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 and substr(payment,1,2)='93' and payment>'931' group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums real_amt for payment "903" rows that have a customer id. When the configuration's
     * accountingFlag is off, rows that carry an invoice are also left out.
     */
    public static int[] getPayment903ByIsland(String dateAndShift) {
        // The extra condition is built before the length check. With accountingFlag on it is
        // empty, so invoiced rows are counted too.
        String flag = AppContext.config.accountingFlag ? "" : " and length(invoice)=0 ";
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            // The flag text is spliced between the payment condition and group by, which is why it
            // starts and ends with spaces.
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(real_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 and (payment='903' and length(cust_id)>0) ").append(flag).append(" group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums the notax column per island for transactions with void 0 or 1.
     */
    public static int[] getNoTaxByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(notax) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Sums tran_amt rather than real_amt, for payment "900" with transaction type "801".
     */
    public static int[] getPayment900Type801ByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(tran_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 and payment='900' and tran_tp='801' group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Counterpart of getPayment900Type801ByIsland for transaction type "802".
     */
    public static int[] getPayment900Type802ByIsland(String dateAndShift) {
        int real_amounts[] = new int[10];
        if(dateAndShift.length() != 9)
            return real_amounts;
        PreparedStatement statement = null;
        try {
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT island,sum(tran_amt) FROM ")).append(table_tran).append(" where shift=? and island>='01' and island<='10' and void<=1 and payment='900' and tran_tp='802' group by island").toString());
            statement.setString(1, dateAndShift);
            ResultSet r = statement.executeQuery();
            while(r.next())  {
                String island = r.getString(1);
                int amount = r.getInt(2);
                real_amounts[Integer.valueOf(island).intValue() - 1] = amount;
            }
            r.close();
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        finally {
            try {
                statement.close();
            }
            catch(Exception e) { }
        }

        return real_amounts;
    }

    /**
     * Shows the same progress window as create but starts a CopyTask for one island of the shift.
     * A key that is not nine characters returns at once, before any widget is built.
     */
    public static void showCopyProgress(String dateAndShift, String island) {
        if(dateAndShift.length() != 9)
            return;
        try {
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            Monitor monitors[] = display.getMonitors();
            shell.setSize(500, 60);
            shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
            shell.setBackground(new Color(display, new RGB(64, 128, 128)));
            shell.addPaintListener(new BorderPainter3(shell, display));
            ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            progressBar.setBounds(6, 6, 488, 48);
            progressBar.addPaintListener(new ProgressPaintListener(progressBar, display));
            (new CopyTask(display, progressBar, shell, dateAndShift, island)).start();
            // The copy task is started just before the shell is activated and opened, mirroring
            // create.
            shell.setActive();
            shell.open();
            while(!shell.isDisposed())
                if(!display.readAndDispatch())
                    display.sleep();
            return;
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
        }
        return;
    }

    /**
     * Copies one island's transactions for a shift from the POS connection into the local d_tran_
     * and d_tran_detl_ tables. Each row is reshaped on the way: void marks, per-class negative
     * totals, fleet-card labels and payment-specific reference fields. Rows already present
     * locally are skipped. All inserts are batched and written in one transaction at the end,
     * after which reversal-marked transactions are matched against earlier sales and those sales
     * are voided. Errors roll back the uncommitted work and are logged. The key's length is not
     * checked here.
     */
    public static void copyShiftData(String dateAndShift, String island, ProgressBar progressBar) {
        // The same formatted text is used as the key for the POS detail lookup, the local
        // duplicate checks, the inserted rows and the reversal search.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        PreparedStatement statement = null;
        PreparedStatement detailQuery = null;
        PreparedStatement copiedDetailQuery = null;
        PreparedStatement copiedTranQuery = null;
        try {
            // charset is passed to LogUtil.getStringByCharset to read product names from the POS
            // rows.
            String charset = AppContext.config.charset;
            String table_tran = (new StringBuilder("d_tran_")).append(tableSuffix(dateAndShift)).toString();
            String table_tran_detl = (new StringBuilder("d_tran_detl_")).append(tableSuffix(dateAndShift)).toString();
            statement = AppContext.getPosConnection().prepareStatement("SELECT * FROM tran where shift=? and island=? order by tran_time,island,gun_no");
            detailQuery = AppContext.getPosConnection().prepareStatement((new StringBuilder("select ")).append("tran_detl.seq,").append("tran_detl.product_id,").append("product.name,").append("product.vip_point,").append("tran_detl.tax_type,").append("tran_detl.class,").append("tran_detl.qty,").append("tran_detl.price,").append("tran_detl.amt,").append("tran_detl.ref_no").append(" from tran_detl LEFT JOIN product on tran_detl.product_id=product.product_id where ").append("tran_detl.island=? and ").append("tran_detl.gun_no=? and ").append("tran_detl.tran_time=? order by tran_detl.seq").toString());
            // The duplicate checks look only at rows already in the local tables. Rows batched
            // earlier in this same run are not yet written when they are checked.
            copiedDetailQuery = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT * FROM ")).append(table_tran_detl).append(" where island=? and gun_no=? and tran_time=? and seq=?").toString());
            copiedTranQuery = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT * FROM ")).append(table_tran).append(" where island=? and gun_no=? and tran_time=?").toString());
            // LogUtil.buildInsertSql builds each insert from the local table itself. The
            // positional setters below (36 for a transaction, 14 for a detail line) must follow
            // that column order.
            String sql_tran = LogUtil.buildInsertSql(AppContext.getLocalConnection(), table_tran);
            String sql_tran_detl = LogUtil.buildInsertSql(AppContext.getLocalConnection(), table_tran_detl);
            PreparedStatement preparedStatement_d_tran = AppContext.getLocalConnection().prepareStatement(sql_tran);
            PreparedStatement preparedStatement_d_tran_detl = AppContext.getLocalConnection().prepareStatement(sql_tran_detl);
            int p = 0;
            int q = 0;
            // The total row count is read first only to scale the progress bar; it is not used to
            // limit the copy.
            PreparedStatement countStatement = AppContext.getPosConnection().prepareStatement("SELECT count(*) FROM tran where shift=? and island=?");
            countStatement.setString(1, dateAndShift);
            countStatement.setString(2, island);
            ResultSet countResult = countStatement.executeQuery();
            if(countResult.next())
                q = countResult.getInt(1);
            countResult.close();
            countStatement.close();
            // transactions marked 114, checked after the copy to void their original sale
            Vector reversals = new Vector<String[]>();
            // Rows come in tran_time order, which is the order the inserts are batched in.
            statement.setString(1, dateAndShift);
            statement.setString(2, island);
            ResultSet tranRows = statement.executeQuery();
            while(tranRows.next())  {
                // The check on q avoids dividing by zero. Row p+1 shows 100*p/q, for example 25 on
                // the 51st of 200 rows.
                if(q > 0)
                    progressBar.setSelection(100 * (p++) / q);
                String gun_no = tranRows.getString("gun_no");
                String tran_time = sdf1.format(tranRows.getTimestamp("tran_time"));
                String payment = tranRows.getString("payment");
                String tran_tp = tranRows.getString("tran_tp");
                String tran_mode = tranRows.getString("tran_mode");
                int tran_amt = tranRows.getInt("tran_amt");
                int real_amt = tranRows.getInt("real_amt");
                int tran_099 = 0;
                int tran_others = 0;
                int tran_131 = 0;
                String licence_no = tranRows.getString("car_no");
                String uid = tranRows.getString("uid");
                String an_mark = tranRows.getString("an_mark");
                int add_points = tranRows.getInt("addpoints");
                int sub_points = tranRows.getInt("exgpoints");
                String person_id = tranRows.getString("person_id");
                String tax_type = tranRows.getString("tax_type");
                String invoice = tranRows.getString("invoice");
                int inv_amt = tranRows.getInt("inv_amt");
                int tax = tranRows.getInt("tax");
                String random_num = tranRows.getString("random_num");
                String ref_no1 = tranRows.getString("ref_no1");
                String ref_no2 = tranRows.getString("ref_no2");
                String ref_no3 = tranRows.getString("ref_no3");
                String ref_no4 = tranRows.getString("ref_no4");
                String ref_no6 = tranRows.getString("ref_no6");
                String ref_no16 = tranRows.getString("ref_no16");
                String vip_no = tranRows.getString("vip_no");
                // Rows marked "114" are remembered with the absolute amount, so the later search
                // can find a sale of that same amount.
                if(an_mark.equals("114"))
                    reversals.addElement((new String[]{
                        gun_no, tran_time, (new StringBuilder()).append(Math.abs(tran_amt)).toString()
                    }));
                // A negative amount with any mark, or void 1 with mark "114", becomes 3. The
                // stored value is collapsed again later, so any nonzero void is written as 3. For
                // example, void 0 with tran_amt -300 and mark "114" gives 3, and void 2 with no
                // mark stays 2 here but is still written as 3.
                int tran_void = tranRows.getInt("void");
                if(tran_amt < 0 && an_mark.length() > 0)
                    tran_void = 3;
                else
                if(tran_void == 1 && an_mark.equals("114"))
                    tran_void = 3;
                String tran_car_no = "";
                String tran_ref_no4 = "";
                String ticket = "";
                String fleet_card = "";
                String fleet_no = "";
                String fleet_amt = "";
                String tran_ref_no6 = "";
                String tran_ref_no16 = "";
                // For payment "903", ref_no2 becomes the car number and the POS car_no column is
                // stored as the ticket. A car number longer than 10 characters is blanked.
                if(payment.equals("903")) {
                    tran_car_no = ref_no2;
                    tran_ref_no4 = ref_no4;
                    // A ref_no4 longer than 10 characters, or one rejected by
                    // DateUtil.isValidRefNo, is stored as empty.
                    if(ref_no4.length() > 10 || !DateUtil.isValidRefNo(tran_ref_no4))
                        tran_ref_no4 = "";
                    ticket = licence_no;
                    if(tran_car_no.length() > 10)
                        tran_car_no = "";
                } else
                if(payment.equals("905") && ref_no1.length() > 0) {
                    // The product checks further down only run while fleet_card is still empty, so
                    // this label takes precedence over them.
                    fleet_card = "\u8eca\u968a\u5361";
                    fleet_no = ref_no1;
                    fleet_amt = (new StringBuilder(String.valueOf(licence_no))).append(" ").append(ref_no3).toString();
                }
                // ref_no6 is kept only for payments starting with "93" and when it is 4 to 16
                // characters long.
                if(payment.startsWith("93") && ref_no6.length() >= 4 && ref_no6.length() <= 16)
                    tran_ref_no6 = ref_no6;
                // ref_no16 is kept only for payments starting with "939".
                if(payment.startsWith("939") && ref_no16.length() > 0)
                    tran_ref_no16 = ref_no16;
                String tran_mode_ = tran_mode;
                // tran_mode is replaced by "5" when person_id contains either fixed marker;
                // otherwise it is kept as read.
                if(!(person_id.contains("SELFDHC") || person_id.contains("ACS")))
                    tran_mode_ = tran_mode;
                else
                    tran_mode_ = "5";
                boolean fake_tax = false;
                // The station id is matched as a substring of the fixed list. When it matches, the
                // payment is "903", the car number equals one fixed value and the tax type is
                // "TX", the row becomes tax type "TF" with transaction type "803". real_amt is
                // then taken from tran_amt scaled by DateUtil.scaleAmount with factor 1.05.
                // fake_tax makes the first detail line get the same treatment, and the new type
                // feeds the no_tax calculation below.
                if("IIC66-IIC69".contains(AppContext.config.stationId) && payment.equals("903") && licence_no.equals("AAR-1680") && tax_type.equals("TX")) {
                    tax_type = "TF";
                    tran_tp = "803";
                    real_amt = (int)Math.round(DateUtil.scaleAmount(tran_amt, 1.05D, 1));
                    fake_tax = true;
                }
                // invoice_amt collects class "106" line amounts for this transaction and is added
                // to the stored real amount.
                int invoice_amt = 0;
                detailQuery.setString(1, island);
                detailQuery.setString(2, gun_no);
                detailQuery.setString(3, tran_time);
                ResultSet detailRows = detailQuery.executeQuery();
                while(detailRows.next())  {
                    int seq = detailRows.getInt(1);
                    String product_id = detailRows.getString(2);
                    // The name comes from the joined product table. A line whose product is
                    // missing there yields whatever getStringByCharset returns for a null column.
                    String product_name = LogUtil.getStringByCharset(detailRows, 3, charset);
                    int vip_point = detailRows.getInt(4);
                    String tax_type_ = detailRows.getString(5);
                    String class_code = detailRows.getString(6);
                    // qty is kept to 3 decimals and price to 1 before being stored.
                    double qty = DateUtil.roundTo(detailRows.getDouble(7), 3);
                    double price = DateUtil.roundTo(detailRows.getDouble(8), 1);
                    int amt = detailRows.getInt(9);
                    String ref_no = detailRows.getString(10);
                    // On the first line of a rewritten row, ref_no keeps the original amount as
                    // text. amt and price are then scaled by the same factor and the tax type
                    // becomes "TF".
                    if(fake_tax && seq == 1) {
                        ref_no = String.valueOf(amt);
                        amt = (int)Math.round(DateUtil.scaleAmount(amt, 1.05D, 1));
                        price = DateUtil.scaleAmount(price, 1.05D, 1);
                        tax_type_ = "TF";
                    }
                    // For example, real_amt 900 with a class "106" line of 50 is stored as 950.
                    if(class_code.equals("106"))
                        invoice_amt += amt;
                    // For stations in a second fixed list (again a substring match), negative
                    // "102" or "105" lines are relabeled "131" unless the transaction is marked
                    // "114". This relabel happens before the totals below, so those amounts count
                    // toward tran_131.
                    if("GGA61-GGA84-GGA88-HHA91".contains(AppContext.config.stationId) && (an_mark.length() == 0 || !an_mark.equals("114")) && (class_code.equals("102") || class_code.equals("105")) && amt < 0)
                        class_code = "131";
                    // When no label is set yet, negative class "132" lines pick a label by product
                    // id. For the second product group, a ref_no that does not start with "80" or
                    // "BA" switches to a third label.
                    if(fleet_card.length() == 0 && amt < 0 && class_code.equals("132"))
                        if(product_id.equals("700LT11786003"))
                            fleet_card = "\u8eca\u968a\u5361";
                        else
                        if(product_id.equals("700CT22517003") || product_id.equals("700CN22517004") || product_id.equals("700CT18168997")) {
                            fleet_card = "\u6377\u5229\u5361";
                            if(!ref_no.startsWith("80") && !ref_no.startsWith("BA"))
                                fleet_card = "\u71df\u696d\u5361";
                        }
                    // Negative lines are split into three totals. For example, lines of -30 class
                    // "131", -20 class "121", -10 class "103" and -5 class "101" give
                    // tran_131=-30, tran_099=-20 and tran_others=-10; the "101" line is left out.
                    if(amt < 0)
                        if(class_code.equals("131"))
                            tran_131 += amt;
                        else
                        if(class_code.equals("121"))
                            tran_099 += amt;
                        else
                        if(!class_code.equals("101"))
                            tran_others += amt;
                    // Class "104" lines add the result of DateUtil.calcPoints on quantity and the
                    // product's vip_point to the transaction's redeemed points.
                    if(class_code.equals("104"))
                        sub_points += (int)DateUtil.calcPoints(qty, vip_point, 0);
                    copiedDetailQuery.setString(1, island);
                    copiedDetailQuery.setString(2, gun_no);
                    copiedDetailQuery.setString(3, tran_time);
                    copiedDetailQuery.setInt(4, seq);
                    ResultSet copiedDetail = copiedDetailQuery.executeQuery();
                    // A detail line is inserted only when no local row has this island, gun, time
                    // and seq. A rerun therefore adds only lines missing from earlier committed
                    // runs.
                    if(!copiedDetail.next())  {
                        preparedStatement_d_tran_detl.setString(1, dateAndShift);
                        preparedStatement_d_tran_detl.setString(2, island);
                        preparedStatement_d_tran_detl.setString(3, gun_no);
                        preparedStatement_d_tran_detl.setString(4, tran_time);
                        preparedStatement_d_tran_detl.setInt(5, seq);
                        preparedStatement_d_tran_detl.setString(6, tax_type_);
                        preparedStatement_d_tran_detl.setString(7, class_code);
                        preparedStatement_d_tran_detl.setString(8, product_id);
                        preparedStatement_d_tran_detl.setString(9, product_name);
                        preparedStatement_d_tran_detl.setDouble(10, qty);
                        preparedStatement_d_tran_detl.setDouble(11, price);
                        preparedStatement_d_tran_detl.setInt(12, amt);
                        preparedStatement_d_tran_detl.setString(13, ref_no);
                        preparedStatement_d_tran_detl.setString(14, "");
                        preparedStatement_d_tran_detl.addBatch();
                    }
                    copiedDetail.close();
                }

                detailRows.close();
                int no_tax = 0;
                // no_tax applies only to type "803" with tax type "TF". For example, tran_amt
                // 1000, real_amt 900 and tran_others -50 give 1000-900-50=50.
                if(tran_tp.equals("803") && tax_type.equals("TF"))
                    no_tax = tran_amt - real_amt - Math.abs(tran_others);
                copiedTranQuery.setString(1, island);
                copiedTranQuery.setString(2, gun_no);
                copiedTranQuery.setString(3, tran_time);
                ResultSet copiedTran = copiedTranQuery.executeQuery();
                // The transaction is inserted only when no local row has the same island, gun and
                // time. Its detail lines are handled separately, so a transaction row and its
                // lines can each be added on different runs.
                if(!copiedTran.next())  {
                    preparedStatement_d_tran.setString(1, dateAndShift);
                    preparedStatement_d_tran.setString(2, island);
                    preparedStatement_d_tran.setString(3, gun_no);
                    preparedStatement_d_tran.setString(4, tran_time);
                    preparedStatement_d_tran.setInt(5, tran_amt);
                    // The three negative totals are stored negated, so a tran_131 of -30 is
                    // written as 30.
                    preparedStatement_d_tran.setInt(6, -tran_131);
                    preparedStatement_d_tran.setInt(7, -tran_others);
                    preparedStatement_d_tran.setDouble(8, -tran_099);
                    preparedStatement_d_tran.setDouble(9, no_tax);
                    preparedStatement_d_tran.setInt(10, real_amt + invoice_amt);
                    preparedStatement_d_tran.setString(11, tran_mode_);
                    preparedStatement_d_tran.setString(12, payment);
                    preparedStatement_d_tran.setString(13, tran_tp);
                    preparedStatement_d_tran.setString(14, an_mark);
                    preparedStatement_d_tran.setString(15, tran_car_no);
                    preparedStatement_d_tran.setString(16, ticket);
                    preparedStatement_d_tran.setString(17, tran_ref_no4);
                    preparedStatement_d_tran.setString(18, fleet_card);
                    preparedStatement_d_tran.setString(19, fleet_no);
                    preparedStatement_d_tran.setString(20, fleet_amt);
                    preparedStatement_d_tran.setString(21, vip_no);
                    preparedStatement_d_tran.setInt(22, add_points);
                    preparedStatement_d_tran.setInt(23, sub_points);
                    preparedStatement_d_tran.setString(24, tran_ref_no6);
                    preparedStatement_d_tran.setString(25, tran_ref_no16);
                    preparedStatement_d_tran.setInt(26, 0);
                    preparedStatement_d_tran.setDouble(27, 0.0D);
                    preparedStatement_d_tran.setString(28, person_id);
                    preparedStatement_d_tran.setString(29, tax_type);
                    preparedStatement_d_tran.setString(30, invoice);
                    // The car number, uid, invoice amount and tax are stored only when the row has
                    // an invoice; otherwise they are blank or zero.
                    preparedStatement_d_tran.setString(31, invoice.length() > 0 ? licence_no : "");
                    preparedStatement_d_tran.setString(32, invoice.length() > 0 ? uid : "");
                    preparedStatement_d_tran.setInt(33, invoice.length() > 0 ? inv_amt : 0);
                    preparedStatement_d_tran.setInt(34, invoice.length() > 0 ? tax : 0);
                    preparedStatement_d_tran.setString(35, random_num);
                    // Any nonzero void, including 1 and 2, is written as 3.
                    preparedStatement_d_tran.setInt(36, tran_void != 0 ? 3 : 0);
                    preparedStatement_d_tran.addBatch();
                }
                copiedTran.close();
            }
            tranRows.close();
            // Transactions are written before their detail lines. Both batches commit together
            // when autocommit is turned back on, and a failure in either jumps to the catch, which
            // rolls back both.
            AppContext.getLocalConnection().setAutoCommit(false);
            preparedStatement_d_tran.executeBatch();
            preparedStatement_d_tran_detl.executeBatch();
            AppContext.getLocalConnection().setAutoCommit(true);
            preparedStatement_d_tran.close();
            preparedStatement_d_tran_detl.close();
            // This step runs only after the inserts are committed, because the search below reads
            // the freshly copied local rows.
            if(reversals.size() > 0) {
                // void the latest matching sale within the hour before each marked transaction
                String sql = (new StringBuilder(" update ")).append(table_tran).append(" set void=? where shift=? and island=? and gun_no=? and tran_time=?").toString();
                PreparedStatement preparedStatement_update_tran = AppContext.getLocalConnection().prepareStatement(sql);
                // Finds, on the same shift, island and gun, the latest unmarked and not yet voided
                // sale of the same amount whose time is from one hour before up to but not
                // including the reversal's time. For example, a reversal of -500 at 10:30:00
                // matches the latest 500 sale from 09:30:00 to 10:29:59. The bounds are compared
                // as text, which orders correctly for the fixed-width yyyy/MM/dd HH:mm:ss form.
                PreparedStatement preparedStatement_find_tran = AppContext.getLocalConnection().prepareStatement((new StringBuilder("SELECT tran_time FROM ")).append(table_tran).append(" where shift=? and island=? and gun_no=? and tran_time>=? and tran_time<? and tran_amt=? and length(an_mark)=0 and void=0 order by tran_time desc limit 1").toString());
                boolean batched_flag = false;
                for(int k = 0; k < reversals.size(); k++) {
                    String reversal[] = (String[])reversals.get(k);
                    String gun_no = reversal[0];
                    String tran_time = reversal[1];
                    // The amount was stored as the absolute value, so the search compares against
                    // a non-negative number.
                    int tran_amt = Integer.valueOf(reversal[2]);
                    String hourBefore = DateUtil.addMinutes(tran_time, -60);
                    preparedStatement_find_tran.setString(1, dateAndShift);
                    preparedStatement_find_tran.setString(2, island);
                    preparedStatement_find_tran.setString(3, gun_no);
                    preparedStatement_find_tran.setString(4, hourBefore);
                    preparedStatement_find_tran.setString(5, tran_time);
                    preparedStatement_find_tran.setInt(6, tran_amt);
                    ResultSet originalSale = preparedStatement_find_tran.executeQuery();
                    // limit 1 means each reversal voids at most one sale, the most recent match.
                    if(originalSale.next()) {
                        String rollback_tran_time = originalSale.getString(1);
                        preparedStatement_update_tran.setInt(1, 3);
                        preparedStatement_update_tran.setString(2, dateAndShift);
                        preparedStatement_update_tran.setString(3, island);
                        preparedStatement_update_tran.setString(4, gun_no);
                        preparedStatement_update_tran.setString(5, rollback_tran_time);
                        preparedStatement_update_tran.addBatch();
                        batched_flag = true;
                    }
                    originalSale.close();
                }
                preparedStatement_find_tran.close();

                // The update batch runs in its own transaction and only if at least one sale
                // matched.
                if(batched_flag) {
                    AppContext.getLocalConnection().setAutoCommit(false);
                    preparedStatement_update_tran.executeBatch();
                    AppContext.getLocalConnection().setAutoCommit(true);
                }
                preparedStatement_update_tran.close();
            }
        }
        catch(Exception e) {
            System.err.println((new StringBuilder(String.valueOf(LogUtil.getClassName()))).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
            // Undoes whatever is uncommitted when an error occurs. Batches already committed above
            // stay written.
            try { AppContext.getLocalConnection().rollback(); } catch(Exception e2) { }
        }
        finally {
            // Autocommit is restored on every path, so the shared local connection is not left in
            // manual-commit mode after an error.
            try { AppContext.getLocalConnection().setAutoCommit(true); } catch(Exception e) { }
            try {
                statement.close();
                detailQuery.close();
                copiedDetailQuery.close();
                copiedTranQuery.close();
            }
            catch(Exception e) { }
        }

        return;

    }

    /**
     * Returns the first five characters of the key as the table-name suffix; for example, key
     * "ABCDE1234" gives "ABCDE" and the tables d_tran_ABCDE and d_tran_detl_ABCDE. Any character
     * outside ASCII letters, digits and underscore throws SQLException, which keeps other text out
     * of the table names concatenated into SQL. A key shorter than five characters throws
     * StringIndexOutOfBoundsException instead.
     */
    private static String tableSuffix(String dateAndShift) throws SQLException {
        String suffix = dateAndShift.substring(0, 5);
        for(int i = 0; i < suffix.length(); i++) {
            char c = suffix.charAt(i);
            if(!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'))
                throw new SQLException((new StringBuilder("invalid shift: ")).append(dateAndShift).toString());
        }
        return suffix;
    }
}
