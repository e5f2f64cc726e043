/*
 * Holds the app's Maps receive permission name as a constant.
 */
package pl.soldevan.palivoid;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE = "pl.soldevan.palivoid.permission.MAPS_RECEIVE";
	}
}
