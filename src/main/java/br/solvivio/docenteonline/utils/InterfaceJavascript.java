/*
 * Exposes device details and a test notification to JavaScript in a WebView; only methods marked
 * @JavascriptInterface are callable from the page. The token, model and OS-version getters swallow
 * exceptions and fall back to an empty string.
 */
package br.solvivio.docenteonline.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.google.firebase.iid.FirebaseInstanceId;

public class InterfaceJavascript {
  
  /**Atributos*/
  private Context contexto = null;
  
  /**Construtor*/
  public InterfaceJavascript(Context contexto) {
    this.contexto = contexto;
  }
  
  /**Interface*/
  @JavascriptInterface
  public String buscarToken() {
    
    String token = "";
    try {
      token = FirebaseInstanceId.getInstance().getToken();
    }
    catch(Exception e) {}
    
    return token;
  }
  
  @JavascriptInterface
  public String buscarModelo() {
    
    String modelo = "";
    try {
      modelo = Build.MANUFACTURER + " " + Build.MODEL;
    }
    catch(Exception e) {}
    
    return modelo;
  }
  
  @JavascriptInterface
  public String buscarVersaoOS() {
    
    String versao = "";
    try {
      versao = Build.VERSION.RELEASE;
    }
    catch(Exception e) {}
    
    return versao;
  }
  
  @JavascriptInterface
  public String buscarPlataforma() {
    return "A";
  }  
  
  @JavascriptInterface
  public void testarNotificacao() {
    // Uses the context given at construction and hands a null redirect to Notificacao as is.
    Notificacao.notify(contexto, "Teste", "Teste", null);
  }

}
