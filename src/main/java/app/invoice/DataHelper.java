package app.invoice;

import java.util.Base64;

import javax.crypto.Cipher;

// 資料處理工具
public class DataHelper {

    // DateUtil.generateKey 的解密
    public static String decryptText(String password, String cipherText, boolean flag) throws Exception {
        return new String(DateUtil.cipher(password, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), "UTF-8");
    }
}
