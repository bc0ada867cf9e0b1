/*
 * Serves fixed WAV responses over https on the loopback interface for download tests. The
 * constructor makes a fresh RSA key pair with the running JDK's keytool and loads it as both key
 * and trust material. It then starts the server on a free port and makes its socket factory the
 * default for HttpsURLConnection, so clients in the same JVM accept it; close puts the old factory
 * back. The slowStarted and slowRelease latches let a test hold /slow.wav partway through.
 */
package com.drarania.harmonicahome.recording;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** An https server on 127.0.0.1 with a certificate made for the test and trusted by the test's client side. */
final class LocalHttps implements AutoCloseable {
  final HttpsServer server;
  /**
   * Captured before the constructor replaces the default, so close can restore it.
   */
  final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
  final CountDownLatch slowStarted = new CountDownLatch(1);
  final CountDownLatch slowRelease = new CountDownLatch(1);

  LocalHttps(File dir) throws Exception {
    File store = new File(dir, "local.p12");
    // Removed first because keytool will not add an alias that the store already holds.
    store.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
        "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1")
        .redirectErrorStream(true).start();
    // Draining the merged output keeps keytool from blocking on a full pipe before waitFor.
    keytool.getInputStream().readAllBytes();
    keytool.waitFor(60, TimeUnit.SECONDS);
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store)) {
      keys.load(in, "secret1".toCharArray());
    }
    KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    km.init(keys, "secret1".toCharArray());
    TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Trusting the same store that holds the key makes the client accept exactly this certificate.
    tm.init(keys);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
    // Port 0 lets the system pick a free port, which url reads back.
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    // One second of stereo at 44.1 kHz: 176400 data bytes, 176444 with the header.
    byte[] song = wav(44_100, 2, 44_100);
    server.createContext("/song.wav", x -> {
      x.sendResponseHeaders(200, song.length);
      try (OutputStream out = x.getResponseBody()) {
        out.write(song);
      }
    });
    // A complete header announcing zero frames and no data.
    byte[] empty = wav(44_100, 2, 0);
    server.createContext("/empty.wav", x -> {
      x.sendResponseHeaders(200, empty.length);
      try (OutputStream out = x.getResponseBody()) {
        out.write(empty);
      }
    });
    // One byte over the download limit, streamed in 1 MiB pieces.
    server.createContext("/huge.wav", x -> {
      x.sendResponseHeaders(200, 150_000_001L);
      byte[] piece = new byte[1 << 20];
      try (OutputStream out = x.getResponseBody()) {
        // Sends 143 full 1 MiB pieces, then the remaining 53633 bytes.
        for (long left = 150_000_001L; left > 0; left -= piece.length) {
          out.write(piece, 0, (int) Math.min(left, piece.length));
        }
      }
    });
    server.createContext("/slow.wav", x -> {
      x.sendResponseHeaders(200, song.length);
      try (OutputStream out = x.getResponseBody()) {
        // The first 1000 bytes are flushed before slowStarted opens, so a test that awaits it
        // knows the download is under way.
        out.write(song, 0, 1000);
        out.flush();
        slowStarted.countDown();
        // Waits at most 10 s for slowRelease, and on timeout sends the rest anyway.
        slowRelease.await(10, TimeUnit.SECONDS);
        out.write(song, 1000, song.length - 1000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    server.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
  }

  String url(String path) {
    return "https://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** A 16-bit PCM WAV file of silence-free samples. */
  static byte[] wav(int rate, int channels, int frames) {
    // A 44-byte header, then 2 bytes per sample per channel.
    ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes()).putInt(16)
        .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
        .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(frames * channels * 2);
    for (int i = 0; i < frames * channels; i++) {
      // Sample values run from 0 to 1999 and repeat.
      b.putShort((short) (i % 2000));
    }
    return b.array();
  }

  @Override
  public void close() {
    // Released first so a /slow.wav handler that is still waiting can finish rather than hold on
    // while the server stops.
    slowRelease.countDown();
    server.stop(0);
    HttpsURLConnection.setDefaultSSLSocketFactory(previous);
  }
}
