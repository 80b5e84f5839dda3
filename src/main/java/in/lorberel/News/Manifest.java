/*
 * Holds the permission name string for cloud-to-device messages as a constant.
 */
package in.lorberel.News;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "in.lorberel.Nevada_News.permission.C2D_MESSAGE";
  }
}
