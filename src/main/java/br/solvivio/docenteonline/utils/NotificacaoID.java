/*
 * Hands out process-wide IDs 1, 2, 3 and so on; the atomic increment keeps concurrent callers from
 * getting duplicates.
 */
package br.solvivio.docenteonline.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificacaoID {
  
  /**Constantes*/
  private static final AtomicInteger contador = new AtomicInteger(0);

  public static int getID() {
    return contador.incrementAndGet();
  }

}
