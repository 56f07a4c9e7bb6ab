/*
 * Runs one of three queries chosen by reportNo, collects the rows as string arrays and writes them
 * to a PDF at path through writeTable. Report 4 sums member-card transactions per card from the
 * rfid connection. Report 12 lists s_collect records. Every other number lists the products in
 * d_prd_<year> whose non-empty barcode is shared by more than one product. Failures are only
 * printed to standard error.
 */
package app.invoice;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

// PDF 報表 (OpenPDF, 中文字型 Noto Sans CJK TC): 4 = 會員卡點數統計分析 {起日, 迄日, 次數以上, 明細 Y/N, 卡號}, 8 = 商品碼重複分析 {年度},
// 12 = 匯總發票記錄 (s_collect) {統一編號, 車號, 起日, 迄日}
// 查無資料時不產生檔案
public class StatisticsReportTask implements Runnable {
    /**
     * A font-collection path with the face index after the comma. createFont throws if the file is
     * not at this absolute path, and the report then fails.
     */
    public static final String FONT = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,3";

    public StatisticsReportTask(Shell shell, String path, int reportNo, String[] params) {
        Vector<String[]> rows = new Vector<String[]>();
        String title;
        String[] headers;
        try {
            if (reportNo == 4) {
                title = "會員卡交易次數統計分析 " + params[0] + " - " + params[1];
                headers = new String[] { "卡號", "交易時間", "商品名稱", "金額", "增加點數" };
                Connection conn = AppContext.rfidConnection;
                // The (?='' or card_id=?) pair makes the card filter optional: an empty params[4]
                // matches every card.
                PreparedStatement statement = conn.prepareStatement("select card_id, count(*), sum(amount), sum(add_point) from tran where tran_time>=? and tran_time<=?"
                        + " and (?='' or card_id=?) group by card_id having count(*)>=? order by card_id");
                statement.setString(1, params[0]);
                // Appending 23:59:59 keeps the whole last day when tran_time holds a date and
                // time.
                statement.setString(2, params[1] + " 23:59:59");
                statement.setString(3, params[4]);
                statement.setString(4, params[4]);
                // params[2] is the minimum transaction count. A non-integer throws
                // NumberFormatException and no file is written.
                statement.setInt(5, Integer.valueOf(params[2]));
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    // Summary row: card id, "共 n 次" in the time column, a blank name, total amount
                    // and total added points.
                    rows.addElement(new String[] { rs.getString(1), "共 " + rs.getInt(2) + " 次", "", rs.getString(3), rs.getString(4) });
                    // With detail Y, every transaction of that card in the range follows its
                    // summary row, with the card cell blank.
                    if (params[3].equals("Y")) {
                        PreparedStatement detail = conn.prepareStatement("select tran_time, product_name, amount, add_point from tran where card_id=? and tran_time>=? and tran_time<=? order by tran_time");
                        detail.setString(1, rs.getString(1));
                        detail.setString(2, params[0]);
                        detail.setString(3, params[1] + " 23:59:59");
                        ResultSet d = detail.executeQuery();
                        while (d.next()) rows.addElement(new String[] { "", d.getString(1), d.getString(2), d.getString(3), d.getString(4) });
                    }
                }
            } else if (reportNo == 12) {
                title = "匯總發票記錄 " + params[2] + " - " + params[3] + " " + params[0] + " " + params[1];
                headers = new String[] { "發票號碼", "日期時間", "島", "統一編號", "車號", "發票金額", "稅額" };
                PreparedStatement statement = AppContext.getConnection().prepareStatement("select invoice, tran_time, island, uid, car_no, inv_amt, inv_tax"
                        + " from s_collect where (?='' or uid=?) and (?='' or car_no=?) and substr(tran_time,1,10) between ? and ? order by tran_time, island");
                // i / 2 maps parameters 1 to 4 onto params[0], params[0], params[1], params[1]. An
                // empty uid or car number therefore turns that filter off.
                for (int i = 0; i < 4; i++) statement.setString(i + 1, params[i / 2]);
                // Compares against the first ten characters of tran_time, so both end days are
                // included in full.
                statement.setString(5, params[2]);
                statement.setString(6, params[3]);
                ResultSet rs = statement.executeQuery();
                while (rs.next()) rows.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7) });
            } else {
                title = params[0] + " 年度商品條碼重複分析";
                headers = new String[] { "商品條碼", "商品編號", "名稱規格" };
                // The subquery keeps barcodes that appear more than once. The outer query lists
                // every product carrying one of them, grouped together by the barcode order.
                ResultSet rs = AppContext.getConnection().createStatement().executeQuery("select barcode, id, name from d_prd_" + params[0]
                        + " where barcode in (select barcode from d_prd_" + params[0] + " where barcode<>'' group by barcode having count(*)>1) order by barcode, id");
                while (rs.next()) rows.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
            }
            if (rows.size() > 0) writeTable(path, title, headers, rows);
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    // 標題加一張表格的 PDF
    public static void writeTable(String path, String title, String[] headers, Vector<String[]> rows) throws Exception {
        Document document = new Document(PageSize.A4);
        // The writer must be attached before open, so that content added afterwards goes to the
        // file.
        PdfWriter.getInstance(document, new FileOutputStream(path));
        document.open();
        // IDENTITY_H with embedding lets the Chinese text render from the embedded font.
        BaseFont font = BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        // Heading: title, station id and the current date-time, separated by four spaces.
        document.add(new Paragraph(title + "    " + AppContext.stationConfig.stationId + "    " + DateUtil.getDateTime(), new Font(font, 14)));
        // The column count comes from headers and cells fill row by row. A row of a different
        // length shifts every later cell.
        PdfPTable table = new PdfPTable(headers.length);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        for (String header : headers) table.addCell(new Paragraph(header, new Font(font, 11, Font.BOLD)));
        // Null cells become empty text.
        for (String[] row : rows) for (String cell : row) table.addCell(new Paragraph(cell == null ? "" : cell, new Font(font, 10)));
        document.add(table);
        // Closing the document finishes writing the PDF.
        document.close();
    }

    @Override
    public void run() {
    }
}
