/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ralsarix.firemodules;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ralsarix.firemodules.permission.C2D_MESSAGE";
  }
}
