/*
 * Logs whether a token is available on each Firebase token refresh. The token value itself is
 * neither logged nor sent anywhere here.
 */
package br.solvivio.docenteonline.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushTokenService extends FirebaseInstanceIdService {

  /**Sobrecargas*/ 
  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("OnTokenRefresh", "Refreshed token received: " + (refreshedToken != null));
  }
  
}
