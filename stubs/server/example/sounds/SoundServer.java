// Stand-in for the app's sound server, http://www.sounds.example/: answers favorites.php?ids=[...],
// sounds.php and category.php?name=NAME with {"Sonidos":[...]} from a data file of sounds (id, name,
// tags, path, category; tab-separated). The app reaches it through the JVM's proxy setting.
package example.sounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundServer {

    // "POST http://www.sounds.example/favorites.php?ids=%5B3%2C%207%5D HTTP/1.1"; spaces are taken too.
    private static final Pattern REQUEST = Pattern.compile("\\S+ (?:http://[^/]*)?/(\\w+)\\.php(?:\\?(\\w+)=(.*))? HTTP/[\\d.]+");

    private final List<String> sonidos;
    private final ServerSocket socket;

    /** Reads the data file and serves it on a free port of the loopback address until the JVM ends. */
    public SoundServer(String datos) throws IOException {
        sonidos = Files.readAllLines(Paths.get(datos), StandardCharsets.UTF_8);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        while (true) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                Matcher request = REQUEST.matcher(in.readLine());
                while (!in.readLine().isEmpty()) {
                    // The app's requests carry no body.
                }
                String reply = request.matches() ? "200 OK\r\n\r\n" + list(request.group(1), request.group(3)) : "404 Not Found\r\n\r\n";
                client.getOutputStream().write(("HTTP/1.1 " + reply).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The sounds that the page lists: every one, one category's, or those whose id the list "[3, 7]" holds. */
    private String list(String page, String value) throws Exception {
        JSONArray lista = new JSONArray();
        for (String line : sonidos) {
            String[] sonido = line.split("\t");
            boolean listed = !line.startsWith("#") && (page.equals("sounds")
                    || page.equals("category") && sonido[4].equals(URLDecoder.decode(value, "UTF-8"))
                    || page.equals("favorites") && Arrays.asList(URLDecoder.decode(value, "UTF-8").replaceAll("[\\[\\] ]", "").split(",")).contains(sonido[0]));
            if (listed) {
                lista.put(new JSONObject().put("idSonido", sonido[0]).put("nombre", sonido[1])
                        .put("etiquetas", sonido[2]).put("ruta", sonido[3]));
            }
        }
        return new JSONObject().put("Sonidos", lista).toString();
    }
}
