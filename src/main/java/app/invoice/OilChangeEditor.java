package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 油槽進油登錄 (oil_change): 單一資料表編輯視窗; columns 為修改時固定的欄位, shift 不為空白時只列出該班別 (第 1 欄) 的進油
public class OilChangeEditor extends ReportTask2 {
    public OilChangeEditor(Shell parent, String title, Connection conn, String tableName, int[] columns, String shift) {
        // The columns become an @-delimited mask: {1, 3} → "[1, 3]" → "1@3" → "@1@3@". An empty
        // array gives "@@".
        super(parent, title, conn, tableName, "@" + java.util.Arrays.toString(columns).replaceAll("[\\[\\] ]", "").replace(",", "@") + "@", shift, true);
    }
}
