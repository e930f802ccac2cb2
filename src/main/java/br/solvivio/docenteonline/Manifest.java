/*
 * Holds the app's custom permission name as a constant string.
 */
package br.solvivio.docenteonline;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE="br.solvivio.docenteonline.permission.C2D_MESSAGE"; 
  }

}
