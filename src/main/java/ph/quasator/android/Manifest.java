/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package ph.quasator.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ph.quasator.android.permission.C2D_MESSAGE";
  }
}
