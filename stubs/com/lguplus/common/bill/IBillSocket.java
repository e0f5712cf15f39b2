package com.lguplus.common.bill;

import android.os.IBinder;

/**
 * Stand-in for the carrier's billing socket service, which cannot be had here. Only the members
 * OZStoreProxy.doPurchase calls. asInterface hands back the billing stand-in (BillService).
 */
public interface IBillSocket {
	boolean connect(String appId, String host, int port) throws Exception;

	boolean writeBytes(byte[] data) throws Exception;

	int readBytes(byte[] data) throws Exception;

	void close() throws Exception;

	String getLastErrorMsg() throws Exception;

	abstract class Stub {
		public static IBillSocket asInterface(IBinder binder) {
			return new BillService();
		}
	}
}
