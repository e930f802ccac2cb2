/*
 * Loads the site in a JavaScript-enabled WebView with a bridge object registered under the name
 * Android, then starts an asynchronous version check whose JSON result comes back through
 * fimRequisicaoHTTP. If the reported versao is above the installed versionCode, a dialog offers a
 * button that opens the app's store page.
 */
package br.solvivio.docenteonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import br.solvivio.docenteonline.utils.InterfaceJavascript;
import br.solvivio.docenteonline.utils.VerificarVersaoTask;

/**
 * Shows the teacher site in a WebView, opened at the intent's redirect, and tells of a newer
 * version of the app.
 */
public class MainActivity extends Activity implements VerificarVersaoTask.RespostaAssincronaRequisicaoHTTP {

  /**Constantes*/
  public static final String URL_SITE = "https://docenteonline.instituicao.example";
  /**
   * Intent extra key for the path appended to URL_SITE; Notificacao sets it on the intents its
   * notifications open.
   */
  public static final String REDIRECIONAR = "redirecionar";
  private static final String INTERFACE_JAVASCRIPT = "Android";
  /**
   * Store link prefix; the package name is appended only when the update button is pressed.
   */
  private static final String URL_LOJA = "market://details?id=";
  private static final String VERSAO = "versao";

  /**Sobrecargas*/
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain client keeps the site's links inside the WebView.
    webView.setWebViewClient(new WebViewClient());
    // Page scripts reach the InterfaceJavascript object as window.Android.
    webView.addJavascriptInterface(new InterfaceJavascript(this), INTERFACE_JAVASCRIPT);
    setContentView(webView);

    String redirecionar = getIntent().getStringExtra(REDIRECIONAR);
    webView.loadUrl(redirecionar == null ? URL_SITE : URL_SITE + redirecionar);

    // The result arrives later, in fimRequisicaoHTTP on this activity.
    new VerificarVersaoTask(this).execute();
  }

  /**Interface*/
  @Override
  public void fimRequisicaoHTTP(JSONObject resultado) {
    try {
      int versaoInstalada = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      // A null result, or one without a versao key, gives 0, so no dialog appears for any
      // installed versionCode of 0 or more; with versao 2 over an installed 1, the dialog shows.
      if(resultado != null && resultado.optInt(VERSAO) > versaoInstalada) {
        new AlertDialog.Builder(this)
            .setMessage(R.string.nova_versao)
            .setPositiveButton(R.string.atualizar, (dialogo, botao) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_LOJA + getPackageName()))))
            .show();
      }
    }
    catch(PackageManager.NameNotFoundException e) {}
  }

}
