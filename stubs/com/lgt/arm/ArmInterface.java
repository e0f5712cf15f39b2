package com.lgt.arm;

import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the store's licence (ARM) service interface, which cannot be had here. Nothing
 * provides the service on this host, so the activity's bind is refused; a binder handed in
 * anyway is answered by the stand-in below, which always refuses the licence.
 */
public interface ArmInterface {
	int executeArm(String aid) throws Exception;

	abstract class Stub extends Binder implements ArmInterface {
		/** Always refuses: the licence server's "not registered" answer. */
		static final int NOT_REGISTERED = -268435443;

		public static ArmInterface asInterface(IBinder binder) {
			return new ArmInterface() {
				public int executeArm(String aid) {
					return NOT_REGISTERED;
				}
			};
		}
	}
}
