/*
 * Writes the rows of counter.sql to a CSV file named after counter.tableName, then reports the row
 * count and full path. The header comes from the column descriptors and the body from the query,
 * with every field quoted through csv.
 */
package app.invoice;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

// 萃取資料: 所選資料轉出為 CSV (報表目錄 <資料表>.csv), 完成後顯示筆數
final class ExtractDataWizard {
	ExtractDataWizard(Shell parent, String title, String tmpTable, ExportCounter counter, String cells, Vector columns) {
		// pdfDir is joined with the file name without adding a separator.
		String path = AppContext.config.pdfDir + counter.tableName + ".csv";
		StringBuilder csv = new StringBuilder();
		int n = 0;
		// Header text is element 2 of each column descriptor.
		for (int i = 0; i < columns.size(); i++) csv.append(i > 0 ? "," : "").append(csv(((String[]) columns.get(i))[2]));
		csv.append("\n");
		try (Statement stmt = AppContext.getDbConnection().createStatement(); ResultSet rs = stmt.executeQuery(counter.sql)) {
			for (; rs.next(); n++) {
				// Null columns become empty fields; other values are trimmed before quoting.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) csv.append(i > 1 ? "," : "").append(rs.getString(i) == null ? "" : csv(rs.getString(i).trim()));
				csv.append("\n");
			}
			CommonUtil.writeFile(path, csv.toString());
			SystemUtil.messageBox(title + " " + n + " 筆: " + new File(path).getAbsolutePath());
		} catch (Exception e) {
			SystemUtil.messageBox(title + "失敗: " + e.getMessage());
		}
	}

	// 含逗號, 引號或換行的欄位加引號, 其中引號重複
	private static String csv(String s) {
		// (?s) lets the pattern see line breaks; e.g. a"b,c becomes "a""b,c".
		return s.matches("(?s).*[,\"\r\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
	}
}
