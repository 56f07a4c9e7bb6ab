/*
 * Static helpers spanning several databases and services: self-service machine flags, decryption
 * paired with DateUtil.generateKey, command dispatch from the PromotionTask menu, FTP download,
 * next-invoice allocation, a live per-island invoice stock report, and a search across monthly
 * transaction tables. Each database method catches its own errors, logs them to standard error,
 * and returns false, an empty pair, or the rows gathered so far.
 */
package app.invoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Vector;

import javax.crypto.Cipher;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.swt.widgets.Shell;

// 資料處理工具
public class DataHelper {

    // 自助加油機讀取的旗標 (自助加油系統資料庫 s_machine.flag): U = 載入新設定值, E = 重新啟動
    public static boolean markIslandUpdate() { return markMachines("U"); }

    public static boolean markExit() { return markMachines("E"); }

    /**
     * Sets the flag on every s_machine row, with no WHERE clause. The result is true only if at
     * least one row changed, so an empty table also gives false.
     */
    private static boolean markMachines(String flag) {
        try (java.sql.PreparedStatement statement = AppContext.openConnection().prepareStatement("update s_machine set flag=?")) {
            statement.setString(1, flag);
            return statement.executeUpdate() > 0;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return false;
        }
    }

    // DateUtil.generateKey 的解密
    public static String decryptText(String password, String cipherText, boolean flag) throws Exception {
        return new String(DateUtil.cipher(password, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), "UTF-8");
    }

    // 開啟功能代碼的視窗, 代碼空白時依名稱 (功能表 PromotionTask.COMMANDS); 無此功能則不動作
    public static void runCommand(Shell shell, String code, String label) {
        for (PromotionTask.Command c : PromotionTask.COMMANDS) {
            // A non-empty code matches on code alone, and an empty code falls back to the label.
            // The first match opens its window and ends the search.
            if (code.length() > 0 ? c.code().equals(code) : c.label().equals(label)) {
                c.open().accept(shell);
                return;
            }
        }
    }

    // 以 FTP (被動模式) 從 host 的 remoteDir 下載各檔到 localDir, 全部下載成功才傳回 true
    public static boolean downloadFile(String host, String user, String password, String localDir, String remoteDir, String[] files, boolean binary) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.setConnectTimeout(10000);
            ftp.connect(host);
            // A rejected login returns before any local file is created; the finally block still
            // disconnects.
            if (!ftp.login(user, password)) return false;
            ftp.enterLocalPassiveMode();
            ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
            // Directories and names are joined by plain concatenation, so localDir and remoteDir
            // must already end with a separator.
            new File(localDir).mkdirs();
            for (String name : files) {
                boolean ok;
                try (OutputStream out = new FileOutputStream(localDir + name)) {
                    ok = ftp.retrieveFile(remoteDir + name, out);
                }
                // Stops at the first failed transfer and deletes that partial file; files fetched
                // earlier are kept.
                if (!ok) { new File(localDir + name).delete(); return false; }
            }
            ftp.logout();
            return true;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return false;
        } finally {
            try { ftp.disconnect(); } catch (Exception e) {}
        }
    }

    // 號碼區間 from-to 內下一個未開立的發票號碼及開立日期的時間 {號碼, 時間}; 區間已用完為 {"", ""}
    public static String[] allocateInvoices(String yearMonth, String type, String island, String dept, String date, String from, String to) {
        // The highest number already issued inside from to to decides the next one. When none has
        // been issued, the next number is from.
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement("select max(invoice) from inv" + yearMonth + "_x where invoice>=? and invoice<=?")) {
            statement.setString(1, from);
            statement.setString(2, to);
            ResultSet resultset = statement.executeQuery();
            String last = resultset.next() ? resultset.getString(1) : null;
            // Keeps the two-letter prefix and increments the eight digits, so AB00001234 becomes
            // AB00001235.
            String next = last == null ? from : last.substring(0, 2) + CommonUtil.padNumber(Integer.parseInt(last.substring(2)) + 1, 8);
            // Today's date gets the current time, and any other date gets its final second.
            String time = date.equals(CommonUtil.getDate()) ? CommonUtil.getDateTime() : date + " 23:59:59";
            // A next number past to means the range is used up: a last number of AB00000050 with
            // to AB00000050 gives AB00000051, and therefore the empty pair.
            return next.compareTo(to) <= 0 ? new String[] { next, time } : new String[] { "", "" };
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".allocateInvoices : " + e);
            return new String[] { "", "" };
        }
    }

    // 電子發票加密隨機碼解密為 4 位明碼 (以開立日期 yyyymmdd, 公司統一編號, 加油站代碼為鑰); 失敗為 ""
    public static String computeCheckCode(String encrypted, String date, String taxId, String stationCode) {
        try {
            // The key concatenates tax ID, station code and date in that order. Any failure,
            // including a wrong key, gives an empty string.
            return decryptText(taxId + stationCode + date, encrypted, false);
        } catch (Exception e) {
            return "";
        }
    }

    // 泵島電子發票號碼即時資訊: s_system 配號的每個島別面號一列, 取本期使用中的號碼區間 (inv_range_e_detl)
    // 與其中最後開立的發票 (inv<yyyyMM>_x). [0] 島別代號+名稱 [1] 面號 [2] 起號 [3] 最後開立號碼 [4] 迄號 [5] 剩餘張數 [6] 最後開立時間
    public static Vector<String[]> buildInventoryReport() {
        Vector<String[]> rows = new Vector<String[]>();
        SystemSettings settings = AppContext.systemSettings;
        Connection connection = AppContext.getConnection();
        String month = CommonUtil.formatMonth("");
        // The current period is rewritten with an ROC year to match inv_date, so 202404 gives 113
        // plus 04, which is 11304.
        String invDate = CommonUtil.padNumber(Integer.parseInt(month.substring(0, 4)) - 1911, 3) + month.substring(4);
        try (PreparedStatement ranges = connection.prepareStatement("select inv_start,inv_end from inv_range_e_detl where inv_date=? and island=? and panel=? and (status=1 or status=4) order by inv_start")) {
            // If the monthly issued-invoice table does not exist, no last invoice is looked up and
            // remaining counts cover whole ranges.
            boolean issued = connection.getMetaData().getTables(null, null, "inv" + month + "_x", null).next();
            PreparedStatement last = issued ? connection.prepareStatement("select invoice,tran_time from inv" + month + "_x where island=? and invoice>=? and invoice<=? order by invoice desc limit 1") : null;
            // Stops at the end of the array or at the first empty island code, whichever comes
            // first.
            for (int i = 0; i < settings.islandCodes.length && settings.islandCodes[i].length() > 0; i++) {
                String[] row = { settings.islandCodes[i] + settings.islandNames[i], settings.islandSuffixes[i], "", "", "", "", "" };
                ranges.setString(1, invDate);
                ranges.setString(2, settings.islandCodes[i]);
                ranges.setString(3, settings.islandSuffixes[i]);
                ResultSet rs = ranges.executeQuery();
                while (rs.next()) {
                    String start = rs.getString("inv_start"), end = rs.getString("inv_end"), invoice = "", time = "";
                    if (last != null) {
                        last.setString(1, settings.islandCodes[i]);
                        last.setString(2, start);
                        last.setString(3, end);
                        ResultSet lastRs = last.executeQuery();
                        if (lastRs.next()) {
                            invoice = lastRs.getString("invoice");
                            time = lastRs.getString("tran_time");
                        }
                        lastRs.close();
                    }
                    // 取最後一個已開立的區間, 都未開立時取第一個
                    if (row[2].length() == 0 || invoice.length() > 0) {
                        // With nothing issued, used is start minus one, so the whole range
                        // remains. For start AB00000001 and end AB00000050 that gives 50; after
                        // AB00000020 is issued it gives 50-20=30.
                        int used = invoice.length() == 10 ? Integer.parseInt(invoice.substring(2)) : Integer.parseInt(start.substring(2)) - 1;
                        row = new String[] { row[0], row[1], start, invoice, end, String.valueOf(Integer.parseInt(end.substring(2)) - used), time };
                    }
                }
                rs.close();
                rows.addElement(row);
            }
            if (last != null) last.close();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".buildInventoryReport : " + e);
        }
        return rows;
    }

    // 呼叫者類別名稱, 作為錯誤訊息前置
    public static String getClassName() {
        // In the stack trace, index 0 is getStackTrace and index 1 is this method, so index 2 is
        // the method that called getClassName.
        return Thread.currentThread().getStackTrace()[2].getClassName();
    }

    // 類似搜尋: 班別區間內 (各月 d_tran_<yyyMM>) 金額、發票、車號或卡號含 text 的交易; {說明, 班別, 島, 槍, 時間}
    public static Vector findTransactions(String startShift, String endShift, String text) {
        Vector<String[]> found = new Vector<String[]>();
        // Steps through ROC yyyMM prefixes. Adding 31 days to the first of a month always lands in
        // the next month, so 11301 goes to 11302.
        for (String m = startShift.substring(0, 5); m.compareTo(endShift.substring(0, 5)) <= 0; m = CommonUtil.addRocDays(m + "01", 31).substring(0, 5)) {
            // Months without a table are skipped, so the search still returns rows from the months
            // that exist.
            if (!LogUtil.tableExists(AppContext.getLocalConnection(), "d_tran_" + m)) continue;
            try (PreparedStatement ps = AppContext.getLocalConnection().prepareStatement("select shift,island,gun_no,tran_time,tran_amt,invoice from d_tran_" + m
                    + " where shift>=? and shift<=? and (tran_amt::text=? or invoice like ? or cust_car_no like ? or card_no like ?) order by shift,tran_time")) {
                ps.setString(1, startShift);
                ps.setString(2, endShift);
                // The amount must equal the text exactly, while invoice, car number and card
                // number only need to contain it.
                ps.setString(3, text);
                for (int i = 4; i <= 6; i++) ps.setString(i, "%" + text + "%");
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    found.addElement(new String[] { rs.getString(1) + " " + rs.getString(2) + "島 " + rs.getString(3) + "槍 " + rs.getString(4) + " " + rs.getInt(5) + " " + rs.getString(6),
                            rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
            } catch (Exception e) {
                // An error in one month is logged, and the loop moves on to the next month.
                System.err.println(LogUtil.getClassName() + " : " + e);
            }
        }
        return found;
    }
}
