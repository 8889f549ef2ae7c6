/*
 * Decrypts Base64 AES text with the app's key values, building a new AesBase64Wrapper and deriving
 * its key afresh on every call.
 */
package org.mellevex.Service.Rsa;

import org.telegram.messenger.ApplicationLoader;

public class RSAUtils {

    public static String decryptAES(String text) throws Exception {
        return new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(text);
    }
}
