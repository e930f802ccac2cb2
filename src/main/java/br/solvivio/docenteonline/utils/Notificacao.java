package br.solvivio.docenteonline.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.solvivio.docenteonline.MainActivity;
import br.solvivio.docenteonline.R;

/**
 * Posts a notification whose tap opens the site at the given redirect, or at its start page when
 * the redirect is null.
 */
public class Notificacao {

  /**Constantes*/
  private static final String CANAL = "docenteonline";

  public static void notify(Context contexto, String titulo, String mensagem, String redirecionar) {

    NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
    // Needed before posting on Android 8 and later; recreating an existing channel only updates
    // its name, so each call may repeat it.
    notificationManager.createNotificationChannel(new NotificationChannel(CANAL, contexto.getString(R.string.canal_notificacao), NotificationManager.IMPORTANCE_DEFAULT));

    int id = NotificacaoID.getID();
    // A null redirect travels as a null extra, which MainActivity turns into the site's start
    // page.
    Intent intent = new Intent(contexto, MainActivity.class).putExtra(MainActivity.REDIRECIONAR, redirecionar);
    // The id as request code keeps each notification's redirect apart.
    PendingIntent pendingIntent = PendingIntent.getActivity(contexto, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Notification notificacao = new Notification.Builder(contexto, CANAL)
        .setSmallIcon(android.R.drawable.stat_notify_chat)
        .setContentTitle(titulo)
        .setContentText(mensagem)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build();
    // Posting again with an id already shown replaces that notification.
    notificationManager.notify(id, notificacao);
  }

}
