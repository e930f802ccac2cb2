/*
 * Static helpers for blocking HTTP calls that return response text, a Location header or a status
 * code. The GET overloads fill in empty path, query and header collections and funnel into one
 * method. That method appends path segments and then a query string to the URL, opens a plain or
 * TLS connection, asks for JSON and reads the body. POST, PUT and DELETE with a JSON content type
 * share _processar, which checks the status per verb. A second POST path sends a caller-chosen
 * media type and returns the body. Each call opens and disconnects its own connection, so no state
 * is shared.
 */
package br.solvivio.docenteonline.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {
  
  /**Constantes*/
  private static final String PARAMETRO_STRURL_NULO = "O parâmetro strUrl é nulo.";
  private static final String PARAMETRO_HEADERPARAMS_NULO = "O parâmetro headerParams é nulo.";
  private static final String PARAMETRO_QUERYSTRING_NULO = "O parâmetro queryString é nulo.";
  private static final String PARAMETRO_PATHPARAM_NULO = "O parâmetro pathParams é nulo.";
  private static final String PARAMETRO_STRCORPOXML_NULO = "O parâmetro strCorpoXml é nulo.";  
  private static final String FALHA_REQUISICAO = "Falha na requisição para %s. Código de resposta %s.";
  private static final String GET = "GET";
  private static final String POST = "POST";
  private static final String PUT = "PUT";
  private static final String DELETE = "DELETE";
  private static final String LOCATION  = "Location";
  private static final String APPLICATION_JSON = "application/json";
  private static final String ACCEPT = "Accept";
  private static final String CONTENT_TYPE  = "Content-Type";
  
  /**
   * Empty collections are passed instead of nulls because the full overload rejects null for each
   * of them.
   */
  public static String get(String strUrl) throws IOException {
    return get(strUrl, new ArrayList<String>(), new HashMap<String, String>(), new HashMap<String, String>() );
  }
  
  public static String get(String strUrl, Map<String, String> queryString) throws IOException {
    return get(strUrl, new ArrayList<String>(), queryString, new HashMap<String, String>() );
  }
  
  public static String get (String strUrl, List<String> pathParams) throws IOException {
    return get(strUrl, pathParams, new HashMap<String, String>(), new HashMap<String, String>() );
  }
  
  /**
   * Defaults to plain HTTP. The flag only picks the connection class the URL is cast to, so
   * passing true for an http URL fails with ClassCastException.
   */
  public static String get (String strUrl, List<String> pathParams, Map<String, String> queryString, Map<String, String> headerParams) throws IOException {
    return get(strUrl, pathParams, queryString, headerParams, false);
  }  
  
  public static String get (String strUrl, List<String> pathParams, Map<String, String> queryString, Map<String, String> headerParams, Boolean https) throws IOException {

    // An empty URL is rejected with the same NullPointerException as a null one, which also keeps
    // charAt in appendPathParam in range.
    if(strUrl == null || strUrl.isEmpty()) {
      throw new NullPointerException(PARAMETRO_STRURL_NULO);
    }
    
    if(pathParams == null) {
      throw new NullPointerException(PARAMETRO_PATHPARAM_NULO);
    }
    
    if(queryString == null) {
      throw new NullPointerException(PARAMETRO_QUERYSTRING_NULO);
    }
    
    if(headerParams == null) {
      throw new NullPointerException(PARAMETRO_HEADERPARAMS_NULO);
    }
    
    StringBuilder sbUrl = new StringBuilder(strUrl);
    appendPathParam(pathParams, sbUrl);
    appendQueryParam(queryString, sbUrl);    
    
    URL url = new URL(sbUrl.toString());
    
    URLConnection connection = null;
    BufferedReader reader = null;
    try {
      
      if(https) {
        
        connection = (HttpsURLConnection) url.openConnection();
        ((HttpsURLConnection)connection).setRequestMethod(GET);
        connection.setRequestProperty(ACCEPT, APPLICATION_JSON);
        
        addHeaderParam(headerParams, connection);
        
        // Any status other than 200, including 201 or 204, raises a RuntimeException. Its message
        // shows strUrl as passed, without the appended path or query.
        if (((HttpsURLConnection)connection).getResponseCode() != HttpsURLConnection.HTTP_OK) {
          throw new RuntimeException(String.format(FALHA_REQUISICAO, strUrl, ((HttpsURLConnection)connection).getResponseCode()));
        }
      }      
      else {
        
        connection = (HttpURLConnection) url.openConnection();
        ((HttpURLConnection)connection).setRequestMethod(GET);
        connection.setRequestProperty(ACCEPT, APPLICATION_JSON);
        
        addHeaderParam(headerParams, connection);
        
        if (((HttpURLConnection)connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new RuntimeException(String.format(FALHA_REQUISICAO, strUrl, ((HttpURLConnection)connection).getResponseCode()));
        }
      }
      
      // Lines are joined without separators, so line breaks in the body are lost. The reader
      // decodes with the platform default charset.
      reader = new BufferedReader(new InputStreamReader( connection.getInputStream()) );
      StringBuilder buffer = new StringBuilder();
      
      String line;
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
      }
      
      return buffer.toString();  
    }
    finally {
      
      // Runs whether the read succeeded or threw: the reader is closed first, then the connection
      // is disconnected.
      if (reader != null) {
        reader.close();
      }
      
      if(connection != null) {
        if(https) {
          ((HttpsURLConnection)connection).disconnect();
        }
        else {
          ((HttpURLConnection)connection).disconnect();
        }        
      }      
    }
  }
  
  private static void appendPathParam(List<String> pathParams, StringBuilder sbUrl) {
    
    if (sbUrl.charAt(sbUrl.length()-1) != '/') {
      sbUrl.append("/");
    }
    
    for(String item : pathParams) {
      sbUrl.append(item).append("/");
    }
  }
  
  private static void appendQueryParam(Map<String, String> queryString, StringBuilder sbUrl) {
    
    // Keys and values are appended verbatim in the map's iteration order, so {a=1, b=2} adds
    // ?a=1&b=2. Counting against the set size keeps a trailing & off the last pair.
    if(!queryString.isEmpty()) {
      sbUrl.append("?");
    
      Set<Map.Entry<String,String>> entrySet = queryString.entrySet();
      int count = 0;
      for(Map.Entry<String,String> entry : entrySet) {
        count++;
        sbUrl.append(entry.getKey())
             .append("=")
             .append(entry.getValue());
      
        if(count < entrySet.size()) {
          sbUrl.append("&");
        }
      }
    }
  }
  
  private static void addHeaderParam(Map<String, String> headerParams, URLConnection connection) {    
    
    // The null check never fires from get, which rejects a null map earlier. setRequestProperty
    // replaces an earlier value for the same key, so a caller's Accept header overrides the JSON
    // default.
    if(headerParams != null) {
      for(String keyHeaderParam : headerParams.keySet()) {
        String valueHeaderParam = headerParams.get(keyHeaderParam);
        connection.setRequestProperty(keyHeaderParam, valueHeaderParam);
      }
    }
  }
  
  /**
   * The body goes out with a JSON content type whatever the parameter name says. The result is the
   * Location header, or null when the server sends none.
   */
  public static String post(String strUrl, String strCorpoXml) throws IOException {
    return _processar(POST, strUrl, strCorpoXml, new HashMap<String, String>());
  }
  
  public static String put(String strUrl, String strCorpoXml) throws IOException {
    return _processar(PUT, strUrl, strCorpoXml, new HashMap<String, String>());
  }
  
  /**
   * Returns the numeric status, parsed back from the string that _processar yields for DELETE.
   */
  public static Integer delete(String strUrl, String strCorpoXml) throws IOException {
    String responseCode = _processar(DELETE, strUrl, strCorpoXml, new HashMap<String, String>());
    return Integer.valueOf(responseCode);
  }
  
  public static Integer delete(String strUrl, Map<String, String> headerParams) throws IOException {
    // The empty body only satisfies the null check in _processar; no body is written for DELETE.
    String responseCode = _processar(DELETE, strUrl, "", headerParams);
    return Integer.valueOf(responseCode);
  }
  
  private static String _processar(String metodo, String strUrl, String strCorpoXml, Map<String, String> headerParams) throws IOException {
    
    if(strUrl == null) {
      throw new NullPointerException(PARAMETRO_STRURL_NULO);
    }
    
    if(strCorpoXml == null) {
      throw new NullPointerException(PARAMETRO_STRCORPOXML_NULO);
    }
    
    URL url = new URL(strUrl);    
    HttpURLConnection connection = null; 
    OutputStream os = null;
    
    try {
      
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput(true);
      // Redirects are not followed, so a 3xx reaches the status check below and counts as a
      // failure. A 201's Location header stays readable.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod(metodo);
      connection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
      
      if(headerParams != null) {
        for(String keyHeaderParam : headerParams.keySet()) {
          String valueHeaderParam = headerParams.get(keyHeaderParam);
          connection.setRequestProperty(keyHeaderParam, valueHeaderParam);
        }
      }
      
      // Only the other verbs open the output stream; the body is encoded with the platform default
      // charset.
      if(!DELETE.equals(metodo)) {
        
        os = connection.getOutputStream();
        os.write(strCorpoXml.getBytes());
        os.flush();
      }
      
      // Accepted statuses are 200, 201 or 204 for PUT, 200 or 204 for DELETE, and 200 or 201 for
      // POST. Anything else becomes a RuntimeException.
      Boolean erro = Boolean.FALSE;
      
      if(PUT.equals(metodo)) {
        if(connection.getResponseCode() != HttpURLConnection.HTTP_OK && connection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT && connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
          erro = Boolean.TRUE;
        }
      }
      else if(DELETE.equals(metodo)) {
        if(connection.getResponseCode() != HttpURLConnection.HTTP_OK && connection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
          erro = Boolean.TRUE;
        }          
      } 
      else if(connection.getResponseCode() != HttpURLConnection.HTTP_CREATED && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        erro = Boolean.TRUE;
      }
      
      if(erro) {
        throw new RuntimeException(String.format(FALHA_REQUISICAO, strUrl, connection.getResponseCode()));
      }
      
      // DELETE reports its status code, while POST and PUT report the Location header.
      if(DELETE.equals(metodo)) {
        return String.valueOf(connection.getResponseCode());
      }
      return connection.getHeaderField(LOCATION);
    }
    finally {      
      
      if (os != null) {
        os.close();
      }

      if (connection != null) {
        connection.disconnect();
      }
    }
  }
  
  /**
   * Unlike post(strUrl, strCorpoXml), this form lets the caller set Content-Type, encodes the body
   * as UTF-8 and returns the response text instead of a header.
   */
  public static String post(String strUrl, String corpo, String mediaTypeCorpo) throws IOException {
      return post(strUrl,corpo,mediaTypeCorpo, false);
  }
  
  public static String post(String strUrl, String corpo, String mediaTypeCorpo, boolean https) throws IOException {
    
    URL url = new URL(strUrl);
    
    URLConnection connection;
    if(https) {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        httpsURLConnection.setRequestMethod(POST);
        connection = httpsURLConnection;
    }
    else {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod(POST);
        connection = httpURLConnection;
    }
    
    connection.setRequestProperty( CONTENT_TYPE, mediaTypeCorpo);

    connection.setDoOutput( true );
    DataOutputStream wr = null;
    BufferedReader in = null;
    try {
      // Writing and closing the body sends the request. getInputStream then throws IOException for
      // statuses of 400 or more, and that exception propagates after the finally block runs.
      wr = new DataOutputStream(connection.getOutputStream());
      wr.write(corpo.getBytes("UTF-8"));
      wr.flush();
      wr.close();
    
      in = new BufferedReader( new InputStreamReader( connection.getInputStream()));
      String inputLine;
      StringBuilder response = new StringBuilder();
      while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
      }
      return response.toString();
    }
    finally {
      if (wr != null) {
        wr.close();
      }
      if (in != null) {
        in.close();
      }
      ((HttpURLConnection) connection).disconnect();
    }
  }
}
