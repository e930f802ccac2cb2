/*
 * Stand-in for the SysGeral version service, which can't be reached from here: the JDK's HttpServer
 * on 127.0.0.1 at a free port answers GET on /SysGeral/rs/app/versao/DOCENTE/A/ with {"versao": N}.
 * It also points every https address of this JVM at itself, same path, so that the app's fixed
 * address reaches it.
 */
package br.solvivio.sysgeral;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

public class ServicoVersao {

  /**Atributos*/
  private static int porta;
  private static boolean httpsApontado = false;
  private final HttpServer servidor;

  /**Construtor*/
  public ServicoVersao(int versao) throws IOException {
    servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    servidor.createContext("/SysGeral/rs/app/versao/DOCENTE/A/", troca -> {
      byte[] corpo = ("{\"versao\": " + versao + "}").getBytes(StandardCharsets.UTF_8);
      troca.sendResponseHeaders("GET".equals(troca.getRequestMethod()) ? 200 : 405, corpo.length);
      troca.getResponseBody().write(corpo);
      troca.close();
    });
    servidor.start();
    porta = servidor.getAddress().getPort();
    apontarHttps();
  }

  public void parar() {
    servidor.stop(0);
  }

  private static synchronized void apontarHttps() {
    if(!httpsApontado) {
      httpsApontado = true;
      URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
          return new URL("http", "127.0.0.1", porta, url.getFile()).openConnection();
        }
      });
    }
  }

}
