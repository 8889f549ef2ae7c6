// Stand-in for the maker's side, which is not to be had here: its address and proxy-generator servers, as one small
// HTTP server on 127.0.0.1 that serves the files of a folder, and the tool with which the maker encrypts a value with
// the app's key (the inverse of AesBase64Wrapper.decodeAndDecrypt).
// Use: MakerSide serve PORT FOLDER | MakerSide encrypt VALUE
package maker;

import com.sun.net.httpserver.HttpServer;

import org.telegram.messenger.ApplicationLoader;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MakerSide {

    public static void main(String[] args) throws Exception {
        if (args[0].equals("serve")) {
            serve(Integer.parseInt(args[1]), new File(args[2]));
        } else {
            System.out.println(encrypt(args[1]));
        }
    }

    public static HttpServer serve(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String encrypt(String value) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(ApplicationLoader.getCodePassword().toCharArray(), ApplicationLoader.getCodeSalt().getBytes(StandardCharsets.UTF_8), 1000, 128))
                .getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ApplicationLoader.codeIv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
}
