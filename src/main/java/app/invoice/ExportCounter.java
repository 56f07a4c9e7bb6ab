/*
 * Holds a source table name and the query whose rows are exported.
 */
package app.invoice;

// 轉檔來源: 資料表與查詢
final class ExportCounter {
	final String tableName;
	final String sql;

	ExportCounter(String tableName, String title, String sql) {
		this.tableName = tableName;
		this.sql = sql;
	}
}
