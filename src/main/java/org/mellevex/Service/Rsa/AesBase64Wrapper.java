package org.mellevex.Service.Rsa;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Reads the values that the maker's side encrypts with the app's key: Base64 of AES/CBC/PKCS5Padding,
// with the key derived from password and salt by PBKDF2.
public class AesBase64Wrapper {

    private final String iv;
    private final String salt;
    private final String password;

    public AesBase64Wrapper(String iv, String salt, String password) {
        this.iv = iv;
        this.salt = salt;
        this.password = password;
    }

    public String decodeAndDecrypt(String text) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
