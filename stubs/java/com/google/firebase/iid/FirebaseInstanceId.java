/* Stand-in for the Firebase client's instance id, which no registry here serves: the token is made once per process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

  private static final FirebaseInstanceId instancia = new FirebaseInstanceId();
  private final String token = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return instancia;
  }

  /**
   * Never null here, unlike Firebase, whose getToken returns null until a token exists.
   */
  public String getToken() {
    return token;
  }
}
