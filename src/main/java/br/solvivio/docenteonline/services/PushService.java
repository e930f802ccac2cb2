/*
 * Receives Firebase push messages and turns each data payload into a local notification. It reads
 * the title, body and redirect path from the data map and substitutes a fixed default for any key
 * that is absent. It then hands all three to Notificacao.notify, with this service as the context.
 */
package br.solvivio.docenteonline.services;

import br.solvivio.docenteonline.utils.Notificacao;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushService extends FirebaseMessagingService {
  
  /**Constantes*/    
  private static final String TITULO_DEFAULT = "Docente Online Mobile";
  private static final String MENSAGEM_DEFAULT = "Não foi possível recuperar a mensagem, por favor entre em contato com a UNIEXEMPLO.";
  private static final String REDIRECIONAR_DEFAULT = "/#apresentacao";
  private static final String DATA_TITLE = "title";
  private static final String DATA_BODY = "body";
  private static final String DATA_REDIRECIONAR = "redirecionar";
  
  /**Sobrecargas*/
  @Override 
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    if(remoteMessage != null && remoteMessage.getData() != null) {
      
      String titulo = remoteMessage.getData().get(DATA_TITLE);
      String mensagem = remoteMessage.getData().get(DATA_BODY);
      String redirecionar = remoteMessage.getData().get(DATA_REDIRECIONAR);
      
      // A missing key yields null from the map, and each default applies on its own. A payload
      // carrying only a body still gets the default title and redirect path.
      if(titulo == null) {
        titulo = TITULO_DEFAULT;
      }
      
      if(mensagem == null) {
        mensagem = MENSAGEM_DEFAULT;
      }
      
      if(redirecionar == null) {
        redirecionar = REDIRECIONAR_DEFAULT;
      }
            
      Notificacao.notify(this, titulo, mensagem, redirecionar);
            
    }
  }

}
