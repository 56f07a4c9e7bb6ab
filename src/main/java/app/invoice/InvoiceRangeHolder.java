package app.invoice;

// 開立發票號碼區間選擇 (InvoiceSelectDialog) 與發票明細抬頭 (HeaderNameDialog) 的結果
public class InvoiceRangeHolder {

    private static String rangeStart = "", rangeEnd = "", headerName = "";

    public static void setRangeStart(String s)  { rangeStart = s; }
    public static void setRangeEnd(String s)    { rangeEnd = s; }
    public static void setHeaderName(String s)  { headerName = s; }
    public static String getRangeStart()        { return rangeStart; }
    public static String getRangeEnd()          { return rangeEnd; }
    public static String getHeaderName()        { return headerName; }
}
