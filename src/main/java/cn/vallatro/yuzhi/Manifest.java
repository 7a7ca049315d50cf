/*
 * Holds the name of the APN-settings write permission as a constant.
 */
package cn.vallatro.yuzhi;

public final class Manifest {
	public static final class permission {
		public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
	}
}
