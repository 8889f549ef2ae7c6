/*
 * Decrypts a payload with the app's key by delegating to RSAUtils.decryptAES.
 */
package org.mellevex.Service;

import org.mellevex.Service.Rsa.RSAUtils;

public class PayloadCipher {

    public static String decrypt(String payload) throws Exception {
        return RSAUtils.decryptAES(payload);
    }
}
