/*
 * Asks for a save path, starting in the station's PDF directory, and writes the given SWT table
 * there as UTF-8 CSV: a header line of column titles, then one line per table item. Cancelling the
 * file dialog writes nothing and shows no message. Otherwise a message box reports either the path
 * or the exception text.
 */
package app.invoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 轉檔: 表格內容 (含欄名) 存成 Excel 可開的 CSV 檔
public class FileConverter {

    public static void convert(Shell shell, Table table) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterPath(AppContext.stationConfig.pdfDir);
        dialog.setFileName("export.csv");
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path == null) return;
        String message = "轉檔完成\n\n" + path;
        // Try-with-resources closes the writer before the message box opens, on success and on
        // failure alike.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8"))) {
            // Writing a byte-order mark first lets Excel read the text as UTF-8.
            out.print('\uFEFF');
            StringBuilder line = new StringBuilder();
            for (TableColumn column : table.getColumns()) line.append(csv(column.getText())).append(',');
            out.println(line);
            for (TableItem item : table.getItems()) {
                line.setLength(0);
                // Every field is quoted, and each line ends with a trailing comma after its last
                // field.
                for (int i = 0; i < table.getColumnCount(); i++) line.append(csv(item.getText(i))).append(',');
                out.println(line);
            }
        } catch (Exception e) {
            message = "轉檔失敗\n\n" + e.getMessage();
        }
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText("提示訊息");
        box.setMessage(message);
        box.open();
    }

    /**
     * Wraps the value in double quotes and doubles any inner quotes, so a"b becomes "a""b".
     */
    private static String csv(String s) {
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
