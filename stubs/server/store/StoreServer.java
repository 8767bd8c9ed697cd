// Stand-in for the store server, here: the host JSON encrypted as MCrypt decrypts, the catalogue file with its
// first app telling whether the client is current, the update package, else "error". Settings: the main's arguments.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.module.ModuleDescriptor.Version;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StoreServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2], new File(args[3]));
    }

    public static HttpServer start(int port, File catalogue, String storeVersion, File updatePackage) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery() + "";
            Matcher version = Pattern.compile("(^|&)version=([\\d.]+)").matcher(query);
            try {
                if (path.equals("/host") && query.startsWith("mac=")) {
                    send(exchange, 200, encrypt(new JSONObject().put("store", new JSONObject().put("host", address + "/store")).toString()));
                } else if (path.equals("/store") && version.find()) {
                    send(exchange, 200, markFirst(new String(Files.readAllBytes(catalogue.toPath()), "UTF-8"),
                            Version.parse(version.group(2)).compareTo(Version.parse(storeVersion)) >= 0, address + "/update.apk").getBytes("UTF-8"));
                } else if (path.equals("/update.apk") && updatePackage.isFile()) {
                    send(exchange, 200, Files.readAllBytes(updatePackage.toPath()));
                } else {
                    send(exchange, 404, "error".getBytes());
                }
            } catch (Exception e) {
                send(exchange, 500, ("error " + e).getBytes());
            }
        });
        server.start();
        return server;
    }

    // a data file that isn't a JSON array goes out as it is
    private static String markFirst(String apps, boolean current, String packageAddress) {
        try {
            JSONArray array = new JSONArray(apps);
            if (array.length() > 0) {
                array.getJSONObject(0).put("versionStatus", current);
                if (!current)
                    array.getJSONObject(0).put("url", packageAddress);
            }
            return array.toString();
        } catch (JSONException e) {
            return apps;
        }
    }

    // AES/CBC of the text padded with zero bytes, as hex
    private static byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("storeHostKey0123".getBytes(), "AES"),
                new IvParameterSpec("storeHostIv01234".getBytes()));
        byte[] plain = text.getBytes("UTF-8");
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16)))
            hex.append(String.format("%02x", b));
        return hex.toString().getBytes();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
