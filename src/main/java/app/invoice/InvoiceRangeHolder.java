/*
 * Holds, in static fields, values that one dialog picks for another to read: an invoice number
 * range and a detail header name, plus the source island, gun range, invoice range and target
 * start number for quick loading. Each setter replaces the stored value, so only the latest value
 * of each field survives, whichever caller set it.
 */
package app.invoice;

// 開立發票號碼區間選擇 (InvoiceSelectDialog), 發票明細抬頭 (HeaderNameDialog) 與快速載入發票號碼 (QuickLoadDialog) 的結果
public class InvoiceRangeHolder {

    /**
     * Every field starts as an empty string rather than null, so a getter called before its setter
     * returns "" and callers can test length() without a null check.
     */
    private static String rangeStart = "", rangeEnd = "", headerName = "";

    public static void setRangeStart(String s)  { rangeStart = s; }
    public static void setRangeEnd(String s)    { rangeEnd = s; }
    public static void setHeaderName(String s)  { headerName = s; }
    public static String getRangeStart()        { return rangeStart; }
    public static String getRangeEnd()          { return rangeEnd; }
    public static String getHeaderName()        { return headerName; }

    // 快速載入發票號碼: 來源島別, 槍號區間, 號碼區間, 目地起始號碼
    private static String island = "", gunFrom = "", gunTo = "", invoiceFrom = "", invoiceTo = "", targetStart = "";

    public static void setIsland(String s)      { island = s; }
    public static void setGunFrom(String s)     { gunFrom = s; }
    public static void setGunTo(String s)       { gunTo = s; }
    public static void setInvoiceFrom(String s) { invoiceFrom = s; }
    public static void setInvoiceTo(String s)   { invoiceTo = s; }
    public static void setTargetStart(String s) { targetStart = s; }
    public static String getIsland()            { return island; }
    public static String getGunFrom()           { return gunFrom; }
    public static String getGunTo()             { return gunTo; }
    public static String getInvoiceFrom()       { return invoiceFrom; }
    public static String getInvoiceTo()         { return invoiceTo; }
    public static String getTargetStart()       { return targetStart; }
}
