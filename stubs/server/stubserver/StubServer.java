/* Stand-in for the app's server, mobile.service.example (index.php, data.php): the JVM's HTTPS proxy
 * on 127.0.0.1, speaking TLS with the build's keytool key and answering from users.tsv and incidents.tsv
 * in a folder of the caller's choice. */
package stubserver;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import org.json.*;

/**
 * Each instance owns one loopback listening socket and one accept thread; connections are handled
 * one after another, and each carries exactly one request.
 */
public class StubServer {
    public static final File DATA = new File("stubs/server/data");
    private final File dir;
    private final SSLContext tls;

    /** Serves dir's data as the JVM's HTTPS proxy. */
    public StubServer(File dir) throws Exception {
        this.dir = dir;
        // The trust store doubles as the key store, with one password for store and key; if either
        // property is unset, construction throws.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        tls = SSLContext.getInstance("TLS"); // Robolectric's Conscrypt: a SunJSSE server fails beside it
        tls.init(keyManagers.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Only the port is set; the JVM routes HTTPS through this proxy only while https.proxyHost
        // names the loopback address.
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        // serve catches its own errors, so one bad request doesn't stop the loop; only a failing
        // accept ends it.
        Thread accept = new Thread(() -> {
            try {
                while (true) serve(server.accept());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket tunnel) {
        try (tunnel) {
            BufferedReader connect = new BufferedReader(new InputStreamReader(tunnel.getInputStream()));
            while (!connect.readLine().isEmpty()) ; // CONNECT mobile.service.example:443 and its headers
            tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            // Layers TLS over the already-open tunnel; autoClose false leaves closing the raw
            // socket to the outer try.
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), false);
            socket.setUseClientMode(false);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            URI uri = URI.create(in.readLine().split(" ")[1]);
            int length = 0;
            for (String header; !(header = in.readLine()).isEmpty(); ) {
                // substring(15) drops the 15 chars of "content-length:", so "Content-Length: 42"
                // gives 42; without the header the body is read as empty.
                if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
            }
            char[] form = new char[length]; // form-encoded: one char a byte
            for (int n = 0; n < length; ) n += in.read(form, n, length - n);
            // Query fields come first, so a body field of the same name overwrites it in the map:
            // "?qty=5" with body "qty=9" gives 9.
            Map<String, String> fields = parse((uri.getRawQuery() == null ? "" : uri.getRawQuery() + "&") + new String(form));
            String body = uri.getPath().equals("/index.php") ? login(fields) : incidents(fields);
            socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String login(Map<String, String> form) throws IOException {
        for (Map<String, String> user : rows("users.tsv")) {
            if (user.get("agency").equals(form.get("agency")) && user.get("username").equals(form.get("username"))
                    && user.get("password").equals(form.get("password"))) return "{\"success\":\"1\"}";
        }
        return "{\"success\":\"0\"}";
    }

    private String incidents(Map<String, String> form) throws IOException {
        List<Map<String, String>> found = rows("incidents.tsv");
        // remove both tests the agency and drops that column from each row, so it never reaches
        // the JSON.
        found.removeIf(incident -> !incident.remove("agency").equals(form.get("agency")));
        // Descending string order, so newest first holds only while dbtime values sort as text.
        found.sort((a, b) -> b.get("dbtime").compareTo(a.get("dbtime")));
        // qty caps the count: 3 matches with qty 10 give all 3; a missing or non-numeric qty
        // throws, and serve sends no response.
        return new JSONArray(found.subList(0, Math.min(found.size(), Integer.parseInt(form.get("qty"))))).toString();
    }

    /** The lines of a data file, each keyed by the names on its first line. */
    private List<Map<String, String>> rows(String file) throws IOException {
        // An empty file throws here; a row with fewer tab fields than the header, including one
        // whose last fields are empty since split drops them, throws below.
        List<String> lines = Files.readAllLines(new File(dir, file).toPath());
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            Map<String, String> row = new HashMap<>();
            String[] values = line.split("\t");
            for (int i = 0; i < names.length; i++) row.put(names[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            // The added "=" guarantees a value: "flag" becomes "flag=" giving value "", and limit
            // 3 keeps only the part before a second "=", so "a=b=c" gives b.
            String[] field = (pair + "=").split("=", 3);
            fields.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
        }
        return fields;
    }
}
