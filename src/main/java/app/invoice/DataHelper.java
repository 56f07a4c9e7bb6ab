package app.invoice;

import java.util.Base64;

import javax.crypto.Cipher;

import org.eclipse.swt.widgets.Shell;

// 資料處理工具
public class DataHelper {

    // DateUtil.generateKey 的解密
    public static String decryptText(String password, String cipherText, boolean flag) throws Exception {
        return new String(DateUtil.cipher(password, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), "UTF-8");
    }

    // 開啟功能代碼的視窗, 代碼空白時依名稱 (功能表 PromotionTask.COMMANDS); 無此功能則不動作
    public static void runCommand(Shell shell, String code, String label) {
        for (PromotionTask.Command c : PromotionTask.COMMANDS) {
            if (code.length() > 0 ? c.code().equals(code) : c.label().equals(label)) {
                c.open().accept(shell);
                return;
            }
        }
    }
}
