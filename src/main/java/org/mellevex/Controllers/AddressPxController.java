/*
 * Decrypts the stored generator-address setting with the app's key and returns the addresses it
 * holds as strings. The decrypted text is a comma-separated run of quoted addresses, so wrapping
 * it in brackets lets it parse as one JSON array.
 */
package org.mellevex.Controllers;

import org.json.JSONArray;
import org.mellevex.Service.Rsa.AesBase64Wrapper;
import org.telegram.messenger.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;

public class AddressPxController {

    // the proxy-generator addresses of the config: the decrypted addressgen, a list of quoted addresses
    public static List<String> getDomains() {
        List<String> domains = new ArrayList<>();
        try {
            String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(ApplicationLoader.getProxyGenAddressCode());
            JSONArray st = new JSONArray("[" + sf + "]");
            for (int i = 0; i < st.length(); i++) {
                domains.add(st.getString(i));
            }
        } catch (Exception e) {
            // Any failure in decryption or parsing is only printed, so a bad or missing setting
            // gives the entries added before it, usually none.
            e.printStackTrace();
        }
        return domains;
    }
}
