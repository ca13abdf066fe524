package stubs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Stand-in for the network's name resolution: routes the hosts of the services named in the app's code
 * (form API, location API, content bucket, messaging back end) to the stand-in servers on 127.0.0.1, so
 * that every request made with java.net.URL reaches them. Installed once per JVM; the routes live in
 * system properties, so that every class loader (Robolectric's sandboxes too) sees the same table.
 * Requests to other hosts go to the JDK's own handlers.
 */
public final class HostRouting implements URLStreamHandlerFactory {
    private static final String PREFIX = "stubs.route.";
    private static URL http;
    private static URL https;

    /** Sends every http(s) request for {@code host} to port {@code port} on 127.0.0.1. */
    public static synchronized void route(String host, int port) {
        install();
        System.setProperty(PREFIX + host, String.valueOf(port));
    }

    private static void install() {
        if (Boolean.getBoolean(PREFIX + "installed")) {
            return;
        }
        try {
            // URLs made before the factory keep the JDK's handlers; new URLs in their protocol borrow them.
            http = new URL("http://127.0.0.1/");
            https = new URL("https://127.0.0.1/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(new HostRouting());
        System.setProperty(PREFIX + "installed", "true");
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            return null;
        }
        final URL jdkHandler = "http".equals(protocol) ? http : https;
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String port = System.getProperty(PREFIX + u.getHost());
                if (port == null) {
                    return new URL(jdkHandler, u.toString()).openConnection();
                }
                return new URL(http, "http://127.0.0.1:" + port + u.getFile()).openConnection();
            }
        };
    }
}
