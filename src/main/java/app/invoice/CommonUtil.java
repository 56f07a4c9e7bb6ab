/*
 * Static helpers shared across the application: pauses, a connection liveness probe, UTF-8 file
 * writes, BigDecimal rounding, Gregorian and ROC-calendar dates, the two-month invoice period, and
 * format checks for dates, IPs, tax IDs, invoice numbers and shift codes. Most date helpers go
 * through toCalendar to parse and toRocDate to format, so both calendar styles share one
 * conversion path.
 */
package app.invoice;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// 共用工具: 休眠, 連線檢查, 日期 (西元 yyyy/MM/dd 與民國 yyymmdd), 數值
public class CommonUtil {

    public static void sleep(int seconds) {
        try {
            // The 1000L keeps the millisecond count in long arithmetic. An interrupt ends the
            // pause early and is swallowed.
            Thread.sleep(seconds * 1000L);
        } catch (Exception e) {}
    }

    // 連線是否仍可用
    public static boolean isValid(Connection connection) {
        // Any failure, such as a closed connection, gives false instead of an exception.
        try (Statement statement = connection.createStatement()) {
            statement.executeQuery("select 1").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void writeFile(String path, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public static double scale(double value, double factor, int digits) {
        // Going through String.valueOf keeps the decimal text, so 2.675 times 1 at 2 digits rounds
        // half-up to 2.68 instead of suffering binary-fraction error.
        return new BigDecimal(String.valueOf(value)).multiply(new BigDecimal(String.valueOf(factor))).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(double a, double b, int digits) { return scale(a, b, digits); }

    public static double round(double value, int digits) { return DateUtil.round(value, digits); }

    // 西元日期 yyyy/MM/dd
    public static boolean isDateString(String s) {
        try {
            java.text.SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            format.setLenient(false);
            // Non-lenient parsing rejects days such as 2023/02/29. Reformatting and comparing also
            // rejects ten-character inputs with unpadded fields, like 2023/1/015.
            return s.length() == 10 && format.format(format.parse(s)).equals(s);
        } catch (Exception e) {
            return false;
        }
    }

    public static double roundAdd(double a, double b, int digits) {
        return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getDate() { return new SimpleDateFormat("yyyy/MM/dd").format(new Date()); }

    public static String getTime() { return new SimpleDateFormat("HH:mm:ss").format(new Date()); }

    // 西元 (yyyy/MM/dd, yyyy-MM-dd) 或民國 (yyymmdd) 日期轉為 Calendar
    static Calendar toCalendar(String date) {
        // Separators are stripped first. Seven digits are read as an ROC yyymmdd and anything else
        // uses its first four digits as the Gregorian year; month and day are always the last four
        // digits. For example, 1130315 gives year 113+1911=2024, month index 2 and day 15.
        String s = date.replace("/", "").replace("-", "");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = s.length() == 7 ? Integer.parseInt(s.substring(0, 3)) + 1911 : Integer.parseInt(s.substring(0, 4));
        calendar.set(year, Integer.parseInt(s.substring(s.length() - 4, s.length() - 2)) - 1, Integer.parseInt(s.substring(s.length() - 2)));
        return calendar;
    }

    // 民國 yyymmdd
    static String toRocDate(Calendar calendar) {
        // The year is padded to three digits, so 2024-03-15 becomes 113 plus 0315, giving 1130315.
        return padNumber(calendar.get(Calendar.YEAR) - 1911, 3) + new SimpleDateFormat("MMdd").format(calendar.getTime());
    }

    // 兩日期相差天數 (a - b)
    public static int daysBetween(String a, String b) {
        // Dividing by the milliseconds in a day and rounding absorbs an hour lost or gained to
        // daylight saving. 2024/03/15 minus 2024/03/10 gives 5.
        return (int) Math.round((toCalendar(a).getTimeInMillis() - toCalendar(b).getTimeInMillis()) / 86400000.0);
    }

    // 今天加 n 天的民國日期
    public static String rocDateOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return toRocDate(calendar);
    }

    // 民國日期加 n 天
    public static String addRocDays(String rocDate, int days) {
        Calendar calendar = toCalendar(rocDate);
        calendar.add(Calendar.DATE, days);
        return toRocDate(calendar);
    }

    // 月份 (yyyyMM, 空白為本月) 所屬的發票期別 (雙月) yyyyMM
    public static String formatMonth(String month) {
        // Input shorter than six characters means the current month. An odd month rounds up to the
        // even month that closes its two-month period: 202403 gives 3+1=4, so 202404, while 202404
        // stays unchanged.
        if (month.length() < 6) month = new SimpleDateFormat("yyyyMM").format(new Date());
        int m = Integer.parseInt(month.substring(4, 6));
        return month.substring(0, 4) + padNumber(m + m % 2, 2);
    }

    public static String padNumber(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) s = "0" + s;
        return s;
    }

    public static String pad(int value, int width) { return padNumber(value, width); }

    // 字串重複至 n 字
    public static String fill(String s, int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(s);
        return b.substring(0, n);
    }

    public static boolean isNumeric(String s) {
        // Accepts an optional minus, digits, and an optional fraction with digits after the point,
        // so -12.5 passes while "1.", ".5" and "+3" fail.
        return s.length() > 0 && s.matches("-?[0-9]+(\\.[0-9]+)?");
    }

    public static boolean isValidIp(String s) {
        // Each of the four octets must be 0 to 255. The 1?[0-9]?[0-9] branch covers 0 to 199,
        // including two-digit forms like 01.
        return s.matches("(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])(\\.(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])){3}");
    }

    public static String getDateTime() { return DateUtil.getDateTime(); }

    // 月份 yyyyMM 所屬的發票期別 (雙月) yyyyMM, 即 inv<期別>_x 的期別
    public static String formatPeriod(String month) { return formatMonth(month); }

    public static String toYearMonth(String month) { return formatMonth(month); }

    // 今天加 n 天 yyyy/MM/dd
    public static String shiftDate(int days) { return DateUtil.getOffsetDateText(days); }

    // 月份 yyyyMM 的最後一天
    public static int lastDay(String month) {
        return toCalendar(month + "01").getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 日期 yyyy/MM/dd 加 n 個月
    public static String plusMonths(String date, int months) {
        // Calendar clamps to the last day of the target month, so 2024/01/31 plus one month gives
        // 2024/02/29.
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    // 統一編號: 8 位數字, 加權 12121241 各位數相加可被 10 整除 (第 7 位為 7 時加 1 亦可)
    public static boolean isValidTaxId(String s) {
        if (!s.matches("[0-9]{8}")) return false;
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            // A weighted digit reaches at most 9 times 4 = 36, so its two digits are summed; for
            // example, digit 9 at weight 2 gives 18, which adds 1+8=9.
            int p = (s.charAt(i) - '0') * ("12121241".charAt(i) - '0');
            sum += p / 10 + p % 10;
        }
        // A seventh digit of 7 at weight 4 gives 28, which adds 2+8=10. That can count as 0 or 1,
        // so either the sum or the sum plus 1 being divisible by 10 is accepted.
        return sum % 10 == 0 || (s.charAt(6) == '7' && (sum + 1) % 10 == 0);
    }

    // 發票號碼: 2 個大寫字母 + 8 位數字
    public static boolean isValidInvoiceNo(String s) { return s.matches("[A-Z]{2}[0-9]{8}"); }

    // 日期時間 yyyy/MM/dd HH:mm:ss
    public static boolean isValidTime(String s) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            format.setLenient(false);
            return s.length() == 19 && format.parse(s) != null;
        } catch (Exception e) {
            return false;
        }
    }

    // 今天 (yyyy/MM/dd); 日期加 n 天的民國日期 yyymmdd; 西元 yyyy/MM/dd 加 n 天
    public static String currentDate() { return getDate(); }
    /**
     * Converts the Gregorian or ROC input to ROC first, then adds days, so 2024/03/15 with 1 gives
     * 1130316.
     */
    public static String rocDateOffset(String date, int days) { return addRocDays(toRocDate(toCalendar(date)), days); }
    public static String addDays(String date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }
    public static String repeat(String s, int n) { return s.repeat(Math.max(0, n)); }

    // 班別 (民國 yyymmdd_n) 的日期是否有效
    public static boolean isValidDate(String shift) {
        try {
            String s = shift.substring(0, 7);
            // Round-trips the seven-digit prefix through a lenient Calendar. 1130230 rolls into
            // March and rebuilds as 1130301, which differs, so the shift is rejected. Short or
            // non-numeric input ends up in the catch.
            return toRocDate(toCalendar(s)).equals(s);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Requires seven digits, an underscore and one digit, plus a real date; 1130315_2 passes.
     */
    public static boolean isValidShiftCode(String shift) { return shift.matches("[0-9]{7}_[0-9]") && isValidDate(shift); }
    public static boolean isValidUid(String s) { return isValidTaxId(s); }
    public static double roundAmount(double value, double rate, int digits) { return round(value, digits); }
}
