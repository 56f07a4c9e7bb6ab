/*
 * After a confirmation, downloads a new executable into the Update folder under the app directory,
 * keeping a backup copy of any existing one. On success the backup is removed. If the user then
 * agrees to restart, the saved host IP is cleared, the config is saved and the process exits with
 * status 3. On failure the backup is copied back and a failure message is shown.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.DataHelper;
import app.invoice.DateUtil;
import app.dialog.ConfirmDialog;
import dialog.ChoiceDialog;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// [介面] 更新選單的監聽器

final class UpdateMenuListener extends SelectionAdapter {
    private MainPanel owner;

    UpdateMenuListener(MainPanel owner) {
        super();
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent evt) {
        owner.menuBusy = true; // 選單處理中
        if (ConfirmDialog.confirm(MainFrame.shell, "是否要從Google Cloud 更新執行檔嗎 ?")) {
            String from_dir = "/home/ns_user/download/assistWeb/"; //檔案來源目錄
            String to_dir = AppContext.config.getAppDir() + "Update" + File.separator; //檔案接收目錄
            String files[] = { "assistWeb.exe" }; //檔案來源名稱
            String saveFileName = AppContext.config.getAppDir() + "Update" + File.separator + "assistWeb.exe";
            String backupFileName = AppContext.config.getAppDir() + "Update" + File.separator + "assistWebx.exe";
            //備份
            if (new File(saveFileName).getAbsoluteFile().exists()) {
                DateUtil.copyFile(new File(saveFileName), new File(backupFileName));
            }
            // The login name and password come from config settings, and defaults are used when
            // those keys are missing. The final true is passed through to the download helper.
            boolean downloadOk = DataHelper.downloadFile(AppContext.config.getUpdateHost(), AppContext.config.getSetting("update_user", "ns_user"), AppContext.config.getSetting("update_password", "CHANGE_ME"), to_dir, from_dir, files, true);
            if (downloadOk) { //更新成功
                new File(backupFileName).delete(); //刪備份檔
                if (ConfirmDialog.confirm(MainFrame.shell,
                        "確認更新執行檔結果 : " + "完成" + "\n\n" +
                                "是否要重啟程式")) {
                    // The host IP is cleared and saved before exiting, so the next start begins
                    // with no stored address.
                    AppContext.config.setHostIp("");
                    AppContext.saveConfig();
                    // Exiting with status 3 happens only after both the download succeeds and the
                    // restart is confirmed. Declining the restart leaves the program running.
                    System.exit(3); // 以結束代碼 3 結束程式
                }
            } else {
                //更新失敗, 還原備份
                if (new File(backupFileName).getAbsoluteFile().exists()) {
                    DateUtil.copyFile(new File(backupFileName), new File(saveFileName));
                }
                ChoiceDialog.show(MainFrame.shell, "確認更新執行檔結果 : " + "失敗", true);
            }
        }
        owner.menuBusy = false; // 選單處理結束
    }
}
