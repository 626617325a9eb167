/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package dorbevio.com.officeridetracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dorbevio.com.officeridetracker.permission.C2D_MESSAGE";
    }
}
