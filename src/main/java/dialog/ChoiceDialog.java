/*
 * Static helpers over SWT dialogs: choose shows code-and-description rows through another dialog
 * class and reads the choice it leaves in shared query state, and show opens a one-button message
 * box.
 */
package dialog;

import app.invoice.AppContext;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

// 選擇一列 {代碼, 說明}, 傳回代碼 (取消為 "")
public class ChoiceDialog {

    public static String choose(Shell parent, Vector<String[]> rows) {
        String[] options = new String[rows.size()];
        for (int i = 0; i < options.length; i++) options[i] = rows.get(i)[0] + " " + rows.get(i)[1];
        new app.invoice.ChoiceDialog(parent, "請選擇", options);
        // The choice is read after that dialog's constructor returns and counts from one, so 0 or
        // less gives ""; for example, choice 2 returns the code in rows.get(1).
        int choice = AppContext.queryState.choice;
        return choice > 0 ? rows.get(choice - 1)[0] : "";
    }

    // 訊息對話框 (error 為錯誤圖示)
    public static void show(Shell parent, String message, boolean error) {
        MessageBox box = new MessageBox(parent, (error ? SWT.ICON_ERROR : SWT.ICON_INFORMATION) | SWT.OK);
        box.setText("提示訊息");
        box.setMessage(message);
        box.open();
    }
}
