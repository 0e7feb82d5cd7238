/*
 * Stand-in for the Jalleria web service, which can't be had here: the HTTPS service under /rbxsb/
 * that jalleria.Jalleria uploads scripts to, checks them on, and downloads them from. JDK only, the
 * state in memory. Start it from the project's root with `java stubs/JalleriaServer.java`; it
 * listens on port 443 with the key in stubs/jalleria.p12, and stubs/jvm.args points the program's
 * Jalleria hostnames at it.
 *
 * A plain TLS socket, not com.sun.net.httpserver: the download link puts the password into the
 * query unescaped, and that server refuses characters such as { | } ^ ` in a request line.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class JalleriaServer {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String DOWNLOAD_PREFIX = "/rbxsb/get.php?key=";
    private static final SecureRandom random = new SecureRandom();
    /** Each stored script by its id: {password, code}. */
    private static final Map<String, String[]> scripts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        final char[] password = "jalleria".toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/jalleria.p12")) {
            keyStore.load(in, password);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(443)) {
            System.out.println("Jalleria stand-in listening on port 443");
            while (true) {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (socket) {
            final InputStream in = new BufferedInputStream(socket.getInputStream());
            final String[] requestLine = readLine(in).split(" ");
            int contentLength = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            final String body = new String(in.readNBytes(contentLength), ISO_8859_1);
            final String answer = requestLine.length < 2 ? null : answer(requestLine[0], requestLine[1], body);

            final byte[] bytes = (answer == null ? "Not found\n" : answer).getBytes(ISO_8859_1);
            final OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\n"
                    + "Content-Type: text/plain; charset=ISO-8859-1\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException ex) {
            System.err.println("Jalleria stand-in: " + ex);
        }
    }

    /** The body of a 200 answer, or null for 404. */
    private static String answer(String method, String target, String body) {
        if (method.equals("POST") && target.equals("/rbxsb/upload.php")) {
            final Map<String, String> form = parseForm(body);
            final String code = form.get("code");
            final String pass = form.get("pass");
            if (code == null || code.isEmpty() || pass == null || pass.isEmpty()) {
                return "error: code and pass are required";
            }
            String id;
            do {
                final StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    builder.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
                }
                id = builder.toString();
            } while (scripts.putIfAbsent(id, new String[]{pass, code}) != null);
            return "success: " + id;
        }
        if (method.equals("POST") && target.equals("/rbxsb/check.php")) {
            final String id = parseForm(body).get("id");
            return id != null && scripts.containsKey(id) ? "1\n" : "0\n";
        }
        if (method.equals("GET") && target.startsWith(DOWNLOAD_PREFIX)) {
            // The key is the password followed by the 5-character id. The game fetches a script
            // once, so a download removes it.
            final String key = URLDecoder.decode(target.substring(DOWNLOAD_PREFIX.length()), ISO_8859_1);
            if (key.length() < 5) {
                return null;
            }
            final String id = key.substring(key.length() - 5);
            final String[] script = scripts.get(id);
            if (script == null || !script[0].equals(key.substring(0, key.length() - 5)) || !scripts.remove(id, script)) {
                return null;
            }
            return script[1];
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        final Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), ISO_8859_1), URLDecoder.decode(pair.substring(equals + 1), ISO_8859_1));
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(ISO_8859_1);
    }
}
