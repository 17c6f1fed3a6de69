package com.valbetia.androidjunglee;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Test harness (the device's network): sends http(s)://HOST/... requests made through java.net.URL (Volley's HurlStack)
 * to http://127.0.0.1:PORT/... for hosts registered with route(). Other URLs keep the JDK's own handlers.
 * Routes live in System properties so that every Robolectric sandbox class loader (each has its own
 * copy of this class) sees the same table; the JVM-wide factory can be installed only once.
 */
public final class TestHostRouting {
  private static final String PREFIX = "test.route.";
  private TestHostRouting() {}

  public static void route(String host, int port) {
    install();
    System.setProperty(PREFIX + host, Integer.toString(port));
  }

  public static void clear(String host) { System.clearProperty(PREFIX + host); }

  private static synchronized void install() {
    if (System.getProperty(PREFIX + "installed") != null) return;
    try {
      // URLs made before the factory is set carry the JDK's default handlers; new URL(context, spec)
      // reuses the context's handler, which is how unrouted URLs reach the normal JDK code.
      final URL defaultHttp = new URL("http://localhost/");
      final URL defaultHttps = new URL("https://localhost/");
      URL.setURLStreamHandlerFactory(protocol -> {
        if (!protocol.equals("http") && !protocol.equals("https")) return null;
        final URL fallback = protocol.equals("https") ? defaultHttps : defaultHttp;
        return new URLStreamHandler() {
          @Override protected URLConnection openConnection(URL u) throws IOException {
            String port = System.getProperty(PREFIX + u.getHost());
            if (port == null) return new URL(fallback, u.toExternalForm()).openConnection();
            return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
          }
        };
      });
    } catch (MalformedURLException e) {
      throw new AssertionError(e);
    }
    System.setProperty(PREFIX + "installed", "true");
  }
}
