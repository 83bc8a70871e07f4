/*
 * Holds the app's custom maps-receive permission name as a constant.
 */
package tv.bririlor.cr;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "tv.bririlor.cr.permission.MAPS_RECEIVE";
    }
}
