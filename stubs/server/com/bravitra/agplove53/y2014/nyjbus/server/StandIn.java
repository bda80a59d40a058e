package com.bravitra.agplove53.y2014.nyjbus.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-in server (StandInServer) for tests and the start: once per class loader, on a free port,
 * with the data set stubs/server/.../server/data.txt (read relative to the working directory, the project folder).
 * Points http.proxyHost/Port and https.proxyHost/Port at it and makes the JVM trust its certificate
 * (a self-signed key for db-main.example, db-backup.example and ads.example, made with keytool and kept in java.io.tmpdir).
 */
public final class StandIn {

    static final String DATA = "stubs/server/com/bravitra/agplove53/y2014/nyjbus/server/data.txt";
    private static final char[] PASS = "stand-in".toCharArray();
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            SSLContext ssl = tls();
            server = new StandInServer(DataSet.load(new File(DATA)), ssl);
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
            }
            SSLContext.setDefault(ssl);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        }
        return server;
    }

    /** Puts the served database (new_info.db out of new_info.zip) at the given path, as InitActivity's download does. */
    public static void installInfoDb(File db) throws Exception {
        start();
        db.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new URL("http://db-main.example/nyjBus/new_info.zip").openStream())) {
            zip.getNextEntry();
            Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** TLS context holding the stand-in key (server side) and trusting it besides the JDK's CAs (client side). */
    private static SSLContext tls() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "nyjbus-stand-in-v2.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        if (!file.isFile()) {
            File tmp = File.createTempFile("nyjbus-stand-in", ".p12");
            tmp.delete();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in",
                    "-ext", "SAN=dns:db-main.example,dns:db-backup.example,dns:ads.example", "-storetype", "PKCS12",
                    "-keystore", tmp.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            while (p.getInputStream().read() >= 0) {
                // drain keytool's output
            }
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + p.exitValue());
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            try (InputStream in = new FileInputStream(cacerts)) {
                trust.load(in, null);
            }
        } else {
            trust.load(null, null);
        }
        trust.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);

        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
