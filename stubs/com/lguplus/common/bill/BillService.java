package com.lguplus.common.bill;

/**
 * Stand-in for the billing service behind IBillSocket. It connects to nothing (the address the
 * game names is not reached) and answers every charge request unpaid, with the "과금실패" reply
 * code. Tests may set {@link #reply} to another code.
 */
public class BillService implements IBillSocket {
	/** The 4-byte reply code, sent back little-endian as the game reads it. */
	public static int reply = 0x46435446;

	byte[] request;
	int sent;
	boolean open;

	public boolean connect(String appId, String host, int port) {
		open = appId != null;
		sent = 0;
		return open;
	}

	public boolean writeBytes(byte[] data) {
		request = data;
		return open && data.length >= 16;
	}

	public int readBytes(byte[] data) {
		if (request == null || sent >= 4)
			return -1;
		int n = Math.min(data.length, 4 - sent);
		for (int i = 0; i < n; i++, sent++)
			data[i] = (byte) (reply >> (8 * sent));
		return n;
	}

	public void close() {
		open = false;
	}

	public String getLastErrorMsg() {
		return open ? "" : "연결되지 않음";
	}
}
