// Stand-in for the app's sound server, http://www.sounds.example/: answers favorites.php?ids=[...],
// sounds.php and category.php?name=NAME with {"Sonidos":[...]} from a data file of sounds (id, name,
// tags, path, category; tab-separated). The app reaches it through the JVM's proxy setting.
package example.sounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundServer {

    private final List<String[]> sonidos = new ArrayList<>();
    private final ServerSocket socket;

    /** Reads the data file and serves it on a free port of the loopback address until the JVM ends. */
    public SoundServer(String datos) throws IOException {
        for (String line : Files.readAllLines(Paths.get(datos), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                sonidos.add(line.split("\t"));
            }
        }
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
                answer(client);
            } catch (IOException | JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(Socket client) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // "POST http://www.sounds.example/favorites.php?ids=[3, 7] HTTP/1.1": the target may hold spaces.
        String line = in.readLine();
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        in.skip(length);
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        if (target.startsWith("http://")) {
            target = target.substring(target.indexOf('/', 7));
        }
        String[] partes = target.split("\\?", 2);
        Map<String, String> params = new HashMap<>();
        if (partes.length > 1) {
            for (String param : partes[1].split("&")) {
                String[] kv = param.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JSONArray lista = new JSONArray();
        for (String[] sonido : sonidos) {
            if (lists(partes[0], params, sonido)) {
                lista.put(new JSONObject().put("idSonido", sonido[0]).put("nombre", sonido[1])
                        .put("etiquetas", sonido[2]).put("ruta", sonido[3]));
            }
        }
        boolean found = Arrays.asList("/favorites.php", "/sounds.php", "/category.php").contains(partes[0]);
        byte[] body = (found ? new JSONObject().put("Sonidos", lista).toString() : "Not found").getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static boolean lists(String path, Map<String, String> params, String[] sonido) {
        switch (path) {
            case "/sounds.php":
                return true;
            case "/category.php":
                return sonido[4].equals(params.get("name"));
            case "/favorites.php":
                return Arrays.asList(params.getOrDefault("ids", "").replaceAll("[\\[\\] ]", "").split(",")).contains(sonido[0]);
            default:
                return false;
        }
    }
}
