/*
 * Launches xpdf on a file without waiting for it to exit, and asks the user where to save a PDF.
 */
package app.invoice;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

// PDF 報表: 以 xpdf 開啟, 存檔位置選取
public class PdfOpener {

    public static void openFile(String path) {
        try {
            // A launch failure, such as xpdf being unavailable, is only logged.
            new ProcessBuilder("xpdf", new File(path).getAbsolutePath()).start();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    public static void open(String path) { openFile(path); }

    // 另存新檔對話框, 取消為 ""
    public static String choosePath(Shell shell, String defaultPath) {
        File file = new File(defaultPath).getAbsoluteFile();
        // The default folder is created first so the dialog can open in it; a null result from a
        // cancelled dialog becomes "" for callers to test.
        file.getParentFile().mkdirs();
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText("另存新檔");
        dialog.setFilterExtensions(new String[] { "*.pdf" });
        dialog.setFilterPath(file.getParent());
        dialog.setFileName(file.getName());
        dialog.setOverwrite(true);
        String path = dialog.open();
        return path == null ? "" : path;
    }
}
