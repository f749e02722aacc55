/*
 * Holds, as a string constant, the name of the permission for receiving MiPush messages.
 */
package com.zaldatia.kkl;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.zaldatia.kkl.permission.MIPUSH_RECEIVE";
	}
}
