package com.bravitra.agplove53.y2014.nyjbus.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for every server the app calls (bus-information hosts, db-main/db-backup.example, fcm-server.example,
 * ads.example): one HTTP proxy on 127.0.0.1. It answers absolute-URI requests and CONNECT (then TLS with the
 * stand-in certificate); each answer is computed from the DataSet (Pages); anything else gets 404.
 * Started for tests and the start through StandIn.start().
 */
public final class StandInServer {

    /** Last-Modified of new_info.zip. */
    public static final long DB_LAST_MODIFIED = 1735689600000L; // 2025-01-01 00:00:00 GMT

    private final ServerSocket socket;
    private final DataSet data;
    private final SSLContext ssl;
    private final byte[] zip;
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final Map<String, String> lastUri = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastForm = new ConcurrentHashMap<>();
    private volatile boolean noAd;

    StandInServer(DataSet data, SSLContext ssl) throws Exception {
        this.data = data;
        this.ssl = ssl;
        this.zip = data.zip();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stand-in-server");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Answer every request to host with this status (e.g. 500, 503, 404); 0 answers normally again. */
    public void fail(String host, int status) {
        if (status == 0) {
            failing.remove(host);
        } else {
            failing.put(host, status);
        }
    }

    /** The ad host answers "no ad" (status 301) while set. */
    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    /** Request target (URI or path) of the last request to host, or null. */
    public String lastUri(String host) {
        return lastUri.get(host);
    }

    /** Decoded form fields of the last POST to host (e.g. fcm-server.example: region, fcm_id), or an empty map. */
    public Map<String, String> lastForm(String host) {
        Map<String, String> form = lastForm.get(host);
        return form == null ? Collections.<String, String>emptyMap() : form;
    }

    public void close() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Each connection carries exactly one request and then closes, unlike a keep-alive HTTP/1.1
     * proxy or server, which would go on reading further requests on the same socket.
     */
    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                c.getOutputStream().flush();
                try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(c, host, c.getPort(), true)) {
                    tls.setUseClientMode(false);
                    InputStream tin = new BufferedInputStream(tls.getInputStream());
                    String[] inner = readLine(tin).split(" ");
                    Map<String, String> innerHeaders = readHeaders(tin);
                    respond(tls.getOutputStream(), host, inner[0], inner[1], innerHeaders, tin);
                }
            } else {
                respond(c.getOutputStream(), null, line[0], line[1], headers, in);
            }
        } catch (Exception e) {
            // a client that gives up or times out ends only its own connection
        }
    }

    private void respond(OutputStream out, String tlsHost, String method, String target, Map<String, String> headers,
                         InputStream in) throws Exception {
        URI uri = new URI(target);
        String host = uri.getHost() != null ? uri.getHost()
                : tlsHost != null ? tlsHost : String.valueOf(headers.get("host")).replaceAll(":.*", "");
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        // The request body is read only by Content-Length. A chunked body (Transfer-Encoding:
        // chunked), which HTTP/1.1 servers must accept, is read here as empty, so its form fields
        // are not recorded.
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        for (int n = 0; n < body.length; ) {
            int r = in.read(body, n, body.length - n);
            if (r < 0) {
                throw new IOException("short body");
            }
            n += r;
        }
        Map<String, String> form = decode(new String(body, StandardCharsets.UTF_8));
        lastUri.put(host, target);
        if (method.equals("POST")) {
            lastForm.put(host, form);
        }

        Integer status = failing.get(host);
        Pages.Answer a = status != null ? new Pages.Answer(status, "text/plain", ("stand-in " + status).getBytes())
                : Pages.answer(data, noAd, host, path, decode(uri.getRawQuery()), form);
        if (a == null) {
            a = new Pages.Answer(404, "text/plain", "Not Found".getBytes());
        }
        byte[] content = a.body == null ? zip : a.body;
        // Every status other than 200 gets the reason phrase "Error", unlike the standard phrases
        // such as "Not Found" for 404 or "Service Unavailable" for 503.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(a.status).append(a.status == 200 ? " OK" : " Error")
                .append("\r\nContent-Type: ").append(a.type)
                .append("\r\nContent-Length: ").append(content.length)
                .append("\r\nConnection: close\r\n");
        if (a.body == null) {
            head.append("Last-Modified: ").append(DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(DB_LAST_MODIFIED).atZone(ZoneOffset.UTC))).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        return headers;
    }

    /** "a=1&b=2" (query or form body) → map; values URL-decoded as UTF-8. */
    private static Map<String, String> decode(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
