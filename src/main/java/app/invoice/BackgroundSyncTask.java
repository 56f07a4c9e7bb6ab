/*
 * The constructor shows a modal dialog for employee login or supervisor authorisation and blocks
 * in its own event loop until the dialog closes. OK looks up the operator's name and level with
 * findOperator. A login stores both in stationConfig; an authorisation requires level "A" and
 * stores only the name in note. run does nothing.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 員工登入 (打卡) 或主管授權: 以 3S 操作員 d_operator 的代號與通行碼驗證
// 登入成功: stationConfig.userName = 姓名, userLevel = 等級; 授權 (等級 A) 成功: stationConfig.note = 姓名
public class BackgroundSyncTask implements Runnable {

    public BackgroundSyncTask(Shell parent, boolean authorise) {
        // note is cleared first, so after the constructor returns an empty note means the
        // authorisation was cancelled or never succeeded.
        if (authorise) AppContext.stationConfig.note = "";
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(authorise ? "主管授權" : "員工登入打卡");
        shell.setLayout(new GridLayout(2, false));
        new Label(shell, SWT.NONE).setText("員工代號");
        Text idText = new Text(shell, SWT.BORDER);
        idText.setLayoutData(new GridData(160, SWT.DEFAULT));
        new Label(shell, SWT.NONE).setText("通行碼");
        Text passwordText = new Text(shell, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(160, SWT.DEFAULT));
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        Label messageLabel = new Label(shell, SWT.NONE);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        okButton.addListener(SWT.Selection, e -> {
            // The ID is trimmed but the password is passed exactly as typed.
            String[] operator = findOperator(idText.getText().trim(), passwordText.getText());
            // For a login, any operator that is found passes; for an authorisation, the level must
            // equal "A" exactly.
            if (operator != null && (!authorise || operator[1].equals("A"))) {
                if (authorise) {
                    AppContext.stationConfig.note = operator[0];
                } else {
                    AppContext.stationConfig.userName = operator[0];
                    AppContext.stationConfig.userLevel = operator[1];
                }
                shell.close();
            } else {
                // Tells an unknown ID or wrong password apart from a level that is too low.
                messageLabel.setText(operator == null ? "員工代號或通行碼錯誤" : "權限不足");
            }
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        // Makes Enter in either text field trigger OK.
        shell.setDefaultButton(okButton);
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // {姓名, 等級}, 找不到為 null
    private static String[] findOperator(String id, String password) {
        // Any failure here, including a null pos connection, is caught and returns null, which the
        // dialog shows as a wrong ID or password.
        try (PreparedStatement statement = AppContext.getPosConnection().prepareStatement("select name, level from d_operator where id=? and password=?")) {
            statement.setString(1, id);
            statement.setString(2, password);
            ResultSet resultset = statement.executeQuery();
            // Only the first matching row is used.
            return resultset.next() ? new String[] { resultset.getString(1), resultset.getString(2) } : null;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return null;
        }
    }

    @Override
    public void run() {
    }
}
