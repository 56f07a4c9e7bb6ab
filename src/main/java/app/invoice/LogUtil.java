package app.invoice;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;

// 記錄與資料工具
public class LogUtil {

    // 呼叫者類別名稱, 作為錯誤訊息前置
    public static String getClassName() {
        return Thread.currentThread().getStackTrace()[2].getClassName();
    }

    // 依欄位排序並只留前 max 筆
    public static Vector limitRows(Vector rows, int column, int max, ProgressBar bar) {
        Vector<String[]> sorted = new Vector<String[]>(rows);
        Collections.sort(sorted, (a, b) -> a[column].compareTo(b[column]));
        return new Vector<String[]>(sorted.subList(0, Math.min(max, sorted.size())));
    }

    // 依欄位排序 (dir 為 SWT.UP 遞增, 否則遞減; 數字欄依數值)
    public static Vector sortRows(Vector rows, int column, int dir, ProgressBar bar) {
        Vector<String[]> sorted = new Vector<String[]>(rows);
        Collections.sort(sorted, (a, b) -> {
            int c;
            try {
                c = Double.compare(Double.parseDouble(a[column]), Double.parseDouble(b[column]));
            } catch (Exception e) {
                c = a[column].compareTo(b[column]);
            }
            return dir == SWT.UP ? c : -c;
        });
        return sorted;
    }

    // 單站加油站的輔助主機 IP (以站代號查主機名稱)
    public static String lookupServerIp(String stationCode) {
        try {
            return InetAddress.getByName(stationCode).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }
}
