/*
 * Builds and sends one charge request over an IBillSocket and decodes the 4-byte reply. Subclasses
 * supply onClose, which the activity calls after each purchase attempt. Price, product code,
 * success flag, result code and error strings are static and shared by every instance: doPurchase
 * reads nPrice and strPID and writes bSuccess, fChargeResult and strError.
 */
package velnerel.game.HeroTactics2_OZ;

import com.lguplus.common.bill.IBillSocket;

import velnerel.lib.Network;

public abstract class OZStoreProxy {
	public static	 	String strMsg		= "";
	public static 		String strPID;
	public static 		int nPrice;

	/**
	 * Set true only when a full reply was read; the outcome of the charge itself is in
	 * fChargeResult.
	 */
	public static boolean	bSuccess	= false;
	public final 	String 	GAMENAME = "HT2_OZ_AD";
	public final static byte	CMD_REQ_CHARGE	= 2;
	public final static int	nPriceCashItem[] = { 500, 2500 };
	public final static String	strCodeCashItem[] = { "YOUR_APP_ID001", "YOUR_APP_ID002" };
	public static String[]	strError = new String[2];
	public static int		fChargeResult = 0;
	public int			nType;
	abstract public void onClose(boolean isSuccess);

	/**
	 * Zero-fills nLimit bytes at start, then copies at most nLimit bytes of str in the platform
	 * default charset; a longer string is cut, and a null or empty one leaves the field all zeros.
	 */
	public void makeString(byte buf[], int start, int nLimit, String str) {
		for (int i = 0; i < nLimit; i++)
			buf[i + start] = 0;

		if (str != null) {
			if (str.length() > 0) {
				byte[] data = str.getBytes();
				System.arraycopy(data, 0, buf, start, (nLimit < data.length) ? nLimit : data.length);
			}
		}
	}

	/**
	 * Writes the low 16 bits of q, low byte first, so 300 becomes 0x2C then 0x01.
	 */
	public void makeShort(byte buf[], int start, int q) {
		buf[start + 0] = (byte) (q & 0xff);
		buf[start + 1] = (byte) (q >> 8 & 0xff);
	}

	/**
	 * Reads four bytes low byte first; masking with 0xff stops sign extension, so bytes 0x01 0x02
	 * 0x00 0x00 give 513.
	 */
	public int getInt(byte buf[], int idx) {
		int n1 = buf[idx + 0] & 0xff;
		int n2 = buf[idx + 1] & 0xff;
		int n3 = buf[idx + 2] & 0xff;
		int n4 = buf[idx + 3] & 0xff;

		int nQuot = (n4 << 24) | (n3 << 16) | (n2 << 8) | (n1);

		return nQuot;

	}

	/**
	 * Packet layout: a 2-byte type, a 12-byte phone number field, a 2-byte payload length, then
	 * the payload. The length comes from getBytes rather than the character count, so it matches
	 * the bytes copied. With "LIMIT" and nPrice 500 the payload begins "LIMIT500@HT2_OZ_AD@".
	 */
	public byte[] makeServerChargePacket(String price, int code, String GPCode) {
		String gpc = price + code + "@" + GAMENAME + "@" + GPCode;
		int nLenGPC = gpc.getBytes().length;
		byte[] send_buf = new byte[16 + nLenGPC];
		int packetType = CMD_REQ_CHARGE;

		send_buf[0] = (byte) (packetType & 0xff);
		send_buf[1] = (byte) ((packetType >> 8) & 0xff);
		String mdn = Network.getPhoneNumber();
		makeString(send_buf, 2, 12, mdn);
		makeShort(send_buf, 14, nLenGPC);
		System.arraycopy(gpc.getBytes(), 0, send_buf, 16, nLenGPC);
		return send_buf;

	}

	/**
	 * Recognised codes set fChargeResult to 0, -1, -3, -2 or -4, and all but success also fill
	 * strError with a title and a message; any other code leaves both unchanged.
	 */
	public void rcvServerChargeConfirm(int resCode) {
		switch (resCode) {
		case 0x43435446:// 성공
			fChargeResult = 0;
			break;
		case 0x46435446:// 과금실패
			fChargeResult = -1;
			strError[0] = "과금실패";
			strError[1] = "&c&과금에 실패하였습니다.\n&c&잠시 후 다시 시도해주세요";
			break;
		case 0x464F5446:// 구매한도 초과
			fChargeResult = -3;
			strError[0] = "구매한도 초과";
			strError[1] = "&c&구매한도를 초과를 초과하였습니다.\n&c&다음 달에 구매하세요.";
			break;
		case 0x47495446:// 서버오류
			fChargeResult = -2;
			strError[0] = "서버오류";
			strError[1] = "&c&서버에 오류가 발생하였습니다.\n&c&잠시후 다시 시도해주세요.";
			break;
		case 0x414E5446:// 임직원단말
			fChargeResult = -4;
			strError[0] = "임직원 단말";
			strError[1] = "&c&LGT임직원은 사용이 불가함을\n&c&양해바랍니다.\n&c&문의처 support@store.example";
			break;
		default:
			break;
		}// switch()
	}// rcvServerChargeConfirm()

	void doPurchase(IBillSocket billSock) throws Exception {
		int nRcv = 0, c;
        byte[] reply = new byte[4];
        byte[] request;
        
        // Reset first so that an attempt that throws reports false to onClose.
        bSuccess = false;
        
        if(!def.bFreeVersion) {
	        if(!billSock.connect(OZStoreActivity.APP_ID, "203.0.113.26", 17432)) {
	        	throw new Exception("billSock.connect error");
	        }
        } else {
	        if(!billSock.connect(OZStoreActivity.freeAPP_ID, "203.0.113.26", 17432)) {
	        	throw new Exception("billSock.connect error");
	        }
        }
        request = makeServerChargePacket("LIMIT", nPrice, strPID);

        if(billSock.writeBytes(request) == false) {
        	billSock.close();
        	throw new Exception(billSock.getLastErrorMsg()+"\nbillSock.writeBytes error");
        }
		byte[] data = new byte[4];

        // Keeps reading until four reply bytes have arrived, appending each chunk at nRcv.
        do {
        	Thread.yield();
            c = billSock.readBytes(data);
            if(c>0) {
            	System.arraycopy(data, 0, reply, nRcv, c);
            	nRcv+=c;
            }
		} while (nRcv<4);// while()

        billSock.close();

		if(nRcv != 4) {
        	throw new Exception(billSock.getLastErrorMsg()+"\nbillSock.readBytes error\nnRcv="+nRcv);
		}

        bSuccess = true;
		rcvServerChargeConfirm(getInt(reply, 0));
	}// doPurchase()
};
