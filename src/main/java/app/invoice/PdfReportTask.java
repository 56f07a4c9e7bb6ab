/*
 * Builds one of two PDF tables from non-voided d_other_tran sales, all inside the constructor; run
 * does nothing. The query groups by product or by day, and its rows are written under a title line
 * and a header row, followed by a totals row. The file at path is created only when the query
 * returned rows.
 */
package app.invoice;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

// 特定商品銷售兌換報表 PDF (未作廢的 d_other_tran 交易): 1 = 交易分析表 (日期範圍, 民國 yyy/MM/dd, 依商品),
// 2 = 每日統計表 (月份範圍 yyyy/MM, 依日). 查無資料時不產生檔案
public class PdfReportTask implements Runnable {
    /**
     * The part after the comma selects a font inside the .ttc collection, as iText expects; if the
     * file cannot be loaded, writing fails and the file at path is deleted.
     */
    static final String FONT = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,3";

    public PdfReportTask(Shell shell, String path, int type, String[] range) {
        String title, sql;
        String[] heads;
        String from = range[0], to = range[1];
        if (type == 1) {
            title = "特定商品銷售兌換交易分析表";
            heads = new String[] { "商品編號", "名稱規格", "數量", "金額" };
            sql = "select d.prd_id, max(d.prd_name), sum(d.qty), sum(d.amount) from d_other_tran_detl d join d_other_tran t"
                    + " on t.island=d.island and t.tran_time=d.tran_time where t.void_time='' and substr(t.tran_time,1,10) between ? and ?"
                    + " group by d.prd_id order by d.prd_id";
            // Only the query bounds are converted; the title line below still shows range exactly
            // as given.
            from = western(from);
            to = western(to);
        } else {
            title = "特定商品銷售兌換每日統計表";
            heads = new String[] { "日期", "交易筆數", "兌換點數", "總金額" };
            sql = "select substr(tran_time,1,10), count(*), sum(exg_point), sum(amount) from d_other_tran"
                    + " where void_time='' and substr(tran_time,1,7) between ? and ? group by 1 order by 1";
        }
        Vector rows = new Vector();
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement(sql)) {
            statement.setString(1, from);
            statement.setString(2, to);
            ResultSet set = statement.executeQuery();
            while (set.next()) rows.add(new String[] { set.getString(1), set.getString(2), set.getString(3), set.getString(4) });
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        // Also reached when the query failed, so no file is written in that case.
        if (rows.size() == 0) return;
        try {
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(new File(path).getAbsoluteFile()));
            document.open();
            Font font = new Font(BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 11);
            document.add(new Paragraph(title + "  " + range[0] + " ~ " + range[1] + "  " + AppContext.stationConfig.stationId, font));
            PdfPTable table = new PdfPTable(heads.length);
            table.setSpacingBefore(10);
            for (String head : heads) table.addCell(new Phrase(head, font));
            int[] totals = new int[2];
            for (Object o : rows) {
                String[] row = (String[]) o;
                for (String cell : row) table.addCell(new Phrase(cell, font));
                // The third and fourth columns (quantity and amount, or points and amount) are
                // summed as int; a value that does not parse as an integer throws, and the partial
                // file is deleted below.
                totals[0] += Integer.parseInt(row[2]);
                totals[1] += Integer.parseInt(row[3]);
            }
            table.addCell(new Phrase("合計", font));
            // The second total cell is blank for the product table and shows the day count for the
            // daily table, for example 20 rows give "20 日".
            table.addCell(new Phrase(type == 1 ? "" : String.valueOf(rows.size()) + " 日", font));
            table.addCell(new Phrase(String.valueOf(totals[0]), font));
            table.addCell(new Phrase(String.valueOf(totals[1]), font));
            document.add(table);
            document.close();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            // Removes whatever was written to path, so a failed run leaves no file behind.
            new File(path).delete();
        }
    }

    // 民國 yyy/MM/dd 轉西元 yyyy/MM/dd; 年不是數字時原樣 (查無資料)
    static String western(String date) {
        try {
            // Adds 1911 to the first three characters: a year part of 100 becomes 2011, and the
            // "/MM/dd" rest is kept.
            return (Integer.parseInt(date.substring(0, 3)) + 1911) + date.substring(3);
        } catch (NumberFormatException e) {
            return date;
        }
    }

    @Override
    public void run() {
    }
}
