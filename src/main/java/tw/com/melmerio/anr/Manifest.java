/*
 * Holds the C2D_MESSAGE permission name string as a nested constant.
 */
package tw.com.melmerio.anr;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.com.melmerio.anr.permission.C2D_MESSAGE";
  }
}
