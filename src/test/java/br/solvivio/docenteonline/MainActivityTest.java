/*
 * Drives MainActivity under Robolectric against a local ServicoVersao server that each test starts
 * with the versao it wants, and that parar stops after the test. abrir builds the activity and
 * then waits until the version check has run and its result reaches the main thread, so the dialog
 * assertions see what fimRequisicaoHTTP did. The other helpers find the WebView, pick a posted
 * notification by its title, and read the intent its tap would start. The remaining tests cover
 * the bridge, push messages, token refresh and the three version-check outcomes.
 */
package br.solvivio.docenteonline;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.solvivio.docenteonline.services.PushService;
import br.solvivio.docenteonline.services.PushTokenService;
import br.solvivio.docenteonline.utils.InterfaceJavascript;
import br.solvivio.sysgeral.ServicoVersao;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, its host here, with the version service stand-in, and runs each
 * job from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Null in tests that never start a server, which is why parar checks it first.
   */
  private ServicoVersao servico;

  @After
  public void parar() {
    if(servico != null) {
      // This frees the port; the https redirect stays installed in the JVM, but the next
      // ServicoVersao updates the port it points at.
      servico.parar();
    }
  }

  /** Builds MainActivity and waits for its version check to reach the callback. */
  private static MainActivity abrir(Intent intent) throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    CountDownLatch fim = new CountDownLatch(1);
    // AsyncTask.execute queues work on this serial executor, so the countdown runs only after the
    // version task's background request finishes. The 20-second wait fails the test instead of
    // letting it hang.
    AsyncTask.SERIAL_EXECUTOR.execute(fim::countDown);
    assertTrue(fim.await(20, SECONDS));
    // Runs the main-thread work queued meanwhile, such as delivering the task's result and showing
    // the dialog.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static WebView webView(MainActivity activity) {
    // The WebView is the activity's whole content view, so it is the first child of the content
    // frame.
    return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static Notification notificacao(String titulo) {
    Context contexto = RuntimeEnvironment.getApplication();
    // Returns the first posted notification with that title, or null, so titles must differ within
    // a test.
    for(Notification notificacao : shadowOf((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      if(titulo.equals(shadowOf(notificacao).getContentTitle())) {
        return notificacao;
      }
    }
    return null;
  }

  private static Intent toque(Notification notificacao) {
    // The intent that the PendingIntent would start, as recorded by its shadow.
    return shadowOf(notificacao.contentIntent).getSavedIntent();
  }

  @Test
  public void iniciaNoEnderecoDoRedirecionar() throws Exception {
    servico = new ServicoVersao(1);
    MainActivity activity = abrir(new Intent().putExtra(MainActivity.REDIRECIONAR, "/#x"));

    // "/#x" appended to URL_SITE gives this address.
    assertEquals("https://docenteonline.instituicao.example/#x", shadowOf(webView(activity)).getLastLoadedUrl());
    assertTrue(shadowOf(webView(activity)).getJavascriptInterface("Android") instanceof InterfaceJavascript);
  }

  @Test
  public void pontePelaWebView() throws Exception {
    servico = new ServicoVersao(1);
    // The same bridge object that page scripts would call.
    InterfaceJavascript ponte = (InterfaceJavascript) shadowOf(webView(abrir(new Intent()))).getJavascriptInterface("Android");

    assertNotNull(ponte.buscarToken());
    // The bridge's token must match the process-wide instance id token.
    assertEquals(FirebaseInstanceId.getInstance().getToken(), ponte.buscarToken());
    assertEquals(Build.MANUFACTURER + " " + Build.MODEL, ponte.buscarModelo());
    assertEquals(Build.VERSION.RELEASE, ponte.buscarVersaoOS());
    assertEquals("A", ponte.buscarPlataforma());

    // Posts a notification titled Teste whose tap intent targets MainActivity.
    ponte.testarNotificacao();
    Notification notificacao = notificacao("Teste");
    assertEquals("Teste", shadowOf(notificacao).getContentText());
    assertEquals(MainActivity.class.getName(), toque(notificacao).getComponent().getClassName());
    // Reopening the activity with that intent loads URL_SITE with nothing appended.
    assertEquals(MainActivity.URL_SITE, shadowOf(webView(abrir(toque(notificacao)))).getLastLoadedUrl());
  }

  @Test
  public void pushViraNotificacao() {
    PushService servicoPush = Robolectric.buildService(PushService.class).create().get();
    Map<String, String> dados = new HashMap<>();
    dados.put("title", "Aviso");
    dados.put("body", "Nota lançada");
    dados.put("redirecionar", "/#notas");
    // A full data message keeps its title, body and redirect.
    servicoPush.onMessageReceived(new RemoteMessage(dados));
    // An empty message falls back to a default title, a body starting "Não foi possível recuperar
    // a mensagem" and the redirect "/#apresentacao".
    servicoPush.onMessageReceived(new RemoteMessage(new HashMap<>()));

    Notification aviso = notificacao("Aviso");
    Notification padrao = notificacao("Docente Online Mobile");
    assertEquals("Nota lançada", shadowOf(aviso).getContentText());
    assertEquals(MainActivity.class.getName(), toque(aviso).getComponent().getClassName());
    assertEquals("/#notas", toque(aviso).getStringExtra(MainActivity.REDIRECIONAR));
    assertTrue(shadowOf(padrao).getContentText().toString().startsWith("Não foi possível recuperar a mensagem"));
    assertEquals("/#apresentacao", toque(padrao).getStringExtra(MainActivity.REDIRECIONAR));
  }

  @Test
  public void renovacaoDoTokenRegistraNoLog() {
    Robolectric.buildService(PushTokenService.class).create().get().onTokenRefresh();

    // The service logs under the OnTokenRefresh tag, and the message reports that a token was
    // received.
    assertEquals("Refreshed token received: true", ShadowLog.getLogsForTag("OnTokenRefresh").get(0).msg);
  }

  @Test
  public void versaoNovaMostraDialogoQueAbreALoja() throws Exception {
    // versao 2 is above the installed versionCode, which versao 1 matches in
    // mesmaVersaoNaoMostraDialogo.
    servico = new ServicoVersao(2);
    MainActivity activity = abrir(new Intent());

    AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialogo.isShowing());
    assertEquals("Atualizar", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The click handler starts the store activity, and idling lets that start be recorded.
    shadowOf(Looper.getMainLooper()).idle();
    // URL_LOJA plus this app's package name.
    assertEquals("market://details?id=br.solvivio.docenteonline", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void mesmaVersaoNaoMostraDialogo() throws Exception {
    servico = new ServicoVersao(1);
    abrir(new Intent());

    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void servicoForaDoArNaoMostraDialogo() throws Exception {
    servico = new ServicoVersao(2);
    // Stopped before the activity opens, so the request fails, and the test expects that failure
    // to end with no dialog.
    servico.parar();
    abrir(new Intent());

    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

}
