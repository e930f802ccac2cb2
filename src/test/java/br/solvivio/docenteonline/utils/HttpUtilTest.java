/*
 * Tests HttpUtil against a JDK HttpServer bound to a free loopback port, created before each test
 * and stopped after it. The one handler copies each request's method, URI, headers and body into
 * fields, then answers with the status and body set through responder and the headers in
 * cabecalhosResposta. Each test can therefore check both what HttpUtil sent and what it returned
 * from the reply, including its errors on bad status codes and null arguments.
 */
package br.solvivio.docenteonline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HttpUtil's plain HTTP calls against a local server that records the last request and answers
 * with the status, headers and body each test sets.
 */
public class HttpUtilTest {

  private HttpServer servidor;
  private String url;
  private int status;
  private String resposta;
  /**
   * Kept for the whole test, so a later call in the same test sends these headers again unless
   * they are cleared.
   */
  private final Headers cabecalhosResposta = new Headers();
  private String metodo;
  private String caminho;
  private Headers cabecalhos;
  /**
   * These request fields are overwritten on every request, so they always describe the most recent
   * one.
   */
  private String corpo;

  @Before
  public void iniciar() throws Exception {
    // Port 0 lets the system choose a free port, read back below to build url.
    servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    servidor.createContext("/", troca -> {
      metodo = troca.getRequestMethod();
      caminho = troca.getRequestURI().toString();
      cabecalhos = troca.getRequestHeaders();
      corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // Response headers must be in place before sendResponseHeaders, which sends them.
      troca.getResponseHeaders().putAll(cabecalhosResposta);
      byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
      // For this API, -1 means no body and 0 would mean chunked encoding, so an empty reply such
      // as a 204 announces -1.
      troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      troca.getResponseBody().write(bytes);
      troca.close();
    });
    servidor.start();
    url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/servico";
  }

  @After
  public void parar() {
    servidor.stop(0);
  }

  private void responder(int status, String resposta) {
    this.status = status;
    this.resposta = resposta;
  }

  @Test
  public void getMontaEnderecoECabecalhosEJuntaAsLinhas() throws Exception {
    responder(200, "{\"a\":\n1}\n");
    // LinkedHashMap keeps k1 before k2, so the expected query string is fixed.
    Map<String, String> query = new LinkedHashMap<>();
    query.put("k1", "v1");
    query.put("k2", "v2");
    Map<String, String> header = new HashMap<>();
    header.put("Authorization", "chave");

    // Lines of the reply are joined without separators, so "{\"a\":\n1}\n" comes back as {"a":1}.
    // Each path segment is followed by a slash before the query, and Accept defaults to
    // application/json.
    assertEquals("{\"a\":1}", HttpUtil.get(url, Arrays.asList("a", "b"), query, header));
    assertEquals("/servico/a/b/?k1=v1&k2=v2", caminho);
    assertEquals("chave", cabecalhos.getFirst("Authorization"));
    assertEquals("application/json", cabecalhos.getFirst("Accept"));
  }

  @Test
  public void getFalhaNoStatusENosParametrosNulos() {
    responder(404, "");
    RuntimeException falha = assertThrows(RuntimeException.class, () -> HttpUtil.get(url));
    // The message carries the full URL and the status code.
    assertEquals("Falha na requisição para " + url + ". Código de resposta 404.", falha.getMessage());

    // Reset so that the final assertNull proves none of the calls below reached the server.
    caminho = null;
    List<String> vazia = Arrays.asList();
    Map<String, String> mapa = new HashMap<>();
    assertThrows(NullPointerException.class, () -> HttpUtil.get(null));
    // An empty URL also fails with NullPointerException rather than a request.
    assertThrows(NullPointerException.class, () -> HttpUtil.get(""));
    assertThrows(NullPointerException.class, () -> HttpUtil.get(url, (List<String>) null));
    assertThrows(NullPointerException.class, () -> HttpUtil.get(url, (Map<String, String>) null));
    // A null header map is refused even when the path list and query are valid.
    assertThrows(NullPointerException.class, () -> HttpUtil.get(url, vazia, mapa, null));
    assertNull(caminho);
  }

  @Test
  public void postEPutEnviamOCorpoEDevolvemOLocation() throws Exception {
    responder(201, "");
    cabecalhosResposta.add("Location", url + "/7");
    // With a 201 reply, post returns the Location header rather than the empty body.
    assertEquals(url + "/7", HttpUtil.post(url, "{\"nome\":\"Ana\"}"));
    assertEquals("POST", metodo);
    assertEquals("{\"nome\":\"Ana\"}", corpo);
    assertEquals("application/json", cabecalhos.getFirst("Content-Type"));

    // Cleared so the PUT reply carries no Location, and put then returns null.
    cabecalhosResposta.clear();
    responder(204, "");
    assertNull(HttpUtil.put(url, "{}"));
    assertEquals("PUT", metodo);
  }

  @Test
  public void deleteDevolveOStatusEEnviaOsCabecalhos() throws Exception {
    responder(204, "");
    Map<String, String> header = new HashMap<>();
    header.put("Authorization", "chave");
    // delete returns the status code itself; the 500 below throws instead.
    assertEquals(Integer.valueOf(204), HttpUtil.delete(url, header));
    assertEquals("DELETE", metodo);
    assertEquals("chave", cabecalhos.getFirst("Authorization"));

    responder(500, "");
    assertThrows(RuntimeException.class, () -> HttpUtil.delete(url, header));
  }

  @Test
  public void postComMediaTypeDevolveOCorpo() throws Exception {
    responder(200, "<ok/>");
    // With an explicit media type, post returns the reply body and sends that type as
    // Content-Type.
    assertEquals("<ok/>", HttpUtil.post(url, "<a/>", "application/xml"));
    assertEquals("<a/>", corpo);
    assertEquals("application/xml", cabecalhos.getFirst("Content-Type"));

    // Declaring UTF-8 makes the accented body arrive intact, since the handler decodes request
    // bodies as UTF-8.
    HttpUtil.post(url, "<a>Avaliação</a>", "application/xml; charset=UTF-8");
    assertEquals("<a>Avaliação</a>", corpo);
  }

}
