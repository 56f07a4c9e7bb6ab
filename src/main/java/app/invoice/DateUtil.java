/*
 * Date, number and key helpers, most of which forward to CommonUtil; the rest use java.time,
 * BigDecimal or SimpleDateFormat directly. generateKey and cipher form an AES round trip that
 * DataHelper.decryptText reverses with the same password.
 */
package app.invoice;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 日期與授權碼工具
public class DateUtil {

    // 以密碼加密明文產生授權碼 (AES, Base64)
    public static String generateKey(String password, String plain, boolean flag) throws Exception {
        // Base64 turns the ciphertext bytes into text that can be stored or displayed.
        return Base64.getEncoder().encodeToString(cipher(password, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")));
    }

    static Cipher cipher(String password, int mode) throws Exception {
        // The SHA-256 digest of the password supplies the key, and only its first 16 bytes are
        // used, giving AES-128. The same password always derives the same key, so encryption and
        // decryption agree.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        // ECB with PKCS5 padding needs no IV, so the same settings serve both modes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    public static boolean isIpAddress(String s) { return CommonUtil.isValidIp(s); }

    public static String getDate() { return CommonUtil.getDate(); }

    public static String getOsName() { return System.getProperty("os.name").toLowerCase(); }

    public static String zeroPad(int i, int width) { return String.format("%0" + width + "d", i); }

    public static String now() { return getDateTime(); }

    /**
     * Keeps the first ten characters, which is the yyyy/MM/dd part of a date-time string.
     */
    public static String formatDate(String s) { return s.substring(0, 10); }

    public static String getDateTime() { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()); }

    public static String getCurrentMonth() { return new SimpleDateFormat("yyyyMM").format(new Date()); }

    public static String formatMonth(String month) { return CommonUtil.formatMonth(month); }

    // 星期幾 (日, 一 ... 六)
    public static String getWeekday(String date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // seven-character string, and the second substring keeps one character.
        return "日一二三四五六".substring(CommonUtil.toCalendar(date).get(Calendar.DAY_OF_WEEK) - 1).substring(0, 1);
    }

    // 今天加 n 天的民國日期 yyy/MM/dd
    public static String getOffsetDate(int days) {
        String s = CommonUtil.rocDateOffset(days);
        // Inserts slashes into the seven-digit ROC date, so 1130315 becomes 113/03/15.
        return s.substring(0, 3) + "/" + s.substring(3, 5) + "/" + s.substring(5);
    }

    // 今天加 n 天的西元日期 yyyy/MM/dd
    public static String getOffsetDateText(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    // 今天的民國日期 yyymmdd (班別前置)
    public static String getShiftCode(String s) { return CommonUtil.rocDateOffset(0); }

    // 今天加 n 天的民國日期 yyymmdd (班別範圍)
    public static String getDateOffset(int days) { return CommonUtil.rocDateOffset(days); }
    public static String getTimestampId()        { return CommonUtil.rocDateOffset(0); }

    // 數值依小數位數四捨五入 / 格式化
    public static double roundNumber(Double d, int scale) { return java.math.BigDecimal.valueOf(d).setScale(scale, java.math.RoundingMode.HALF_UP).doubleValue(); }
    /**
     * toPlainString keeps trailing zeros and avoids exponent form, so 2.5 at two places gives
     * 2.50.
     */
    public static String formatNumber(Double d, int scale) { return java.math.BigDecimal.valueOf(d).setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString(); }

    public static double roundTo(double d, int scale) { return roundNumber(d, scale); }
    public static double scaleAmount(double x, double factor, int digits) { return CommonUtil.scale(x, factor, digits); }

    // 點數: 數量 × 每單位點數, 取整數
    public static double calcPoints(double qty, int point, int digits) { return roundNumber(qty * point, digits); }

    // 參考號碼 (簽帳單號) 只含英數字
    public static boolean isValidRefNo(String s) { return s.matches("[0-9A-Za-z]*"); }

    // "yyyy/MM/dd HH:mm:ss" 加 n 分鐘
    public static String addMinutes(String dateTime, int minutes) {
        // java.time rolls across days, months and years, so 2024/12/31 23:50:00 plus 15 minutes
        // gives 2025/01/01 00:05:00. A malformed input makes parse throw to the caller.
        return java.time.LocalDateTime.parse(dateTime, java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")).plusMinutes(minutes)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
    }

    // 民國年 (d_prd_<年> 後置)
    public static String getPeriodCode() { return CommonUtil.rocDateOffset(0).substring(0, 3); }

    // 複製檔案 (覆蓋目的檔)
    public static void copyFile(java.io.File from, java.io.File to) {
        try {
            // Replaces an existing target file; any failure is only logged.
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }
    // 西元日期 yyyy/MM/dd 是否正確
    public static boolean isValidDate(String s) {
        try {
            java.text.SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            format.setLenient(false);
            // Unlike CommonUtil.isDateString, there is no reformat comparison here: only
            // non-lenient parsing and the ten-character length are checked.
            return s.length() == 10 && format.parse(s) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNumeric(String s) { return CommonUtil.isNumeric(s); }

    public static String padToWidth(int value, int width) { return CommonUtil.padNumber(value, width); }

    // 班別前置: 今天的民國日期 yyymmdd
    public static String getShift(String s) { return CommonUtil.rocDateOffset(0); }

    // 現在加 n 秒的日期時間 yyyy/MM/dd HH:mm:ss
    public static String offsetDateTime(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(calendar.getTime());
    }

    public static String offsetDate(int days) { return getOffsetDateText(days); }

    public static String pad(int value, int width) { return CommonUtil.padNumber(value, width); }

    /**
     * Calls scale with factor 1, so this is half-up rounding on the decimal text of the value.
     */
    public static double round(double value, int digits) { return CommonUtil.scale(value, 1, digits); }

    public static double multiply(double a, double b, int digits) { return CommonUtil.scale(a, b, digits); }

    public static double divide(double a, double b, int digits) {
        // Rounds the quotient half-up to the given digits, so 10 divided by 3 at 2 gives 3.33. A
        // zero divisor throws ArithmeticException.
        return new java.math.BigDecimal(String.valueOf(a)).divide(new java.math.BigDecimal(String.valueOf(b)), digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }
}
