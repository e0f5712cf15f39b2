package velnerel.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import velnerel.game.HeroTactics2_OZ.MainView;
import velnerel.game.HeroTactics2_OZ.OZStoreProxy;

/**
 * Joins a coin purchase to the carrier's billing: makeMoney hands a proxy for the product to the
 * activity (handler message 1), which runs the charge and closes the proxy. isDone and
 * checkCharge read the outcome of the last request.
 */
public class Network {
	static boolean bDone;
	static boolean bCharged;

	/**
	 * Product 0 or 1 of OZStoreProxy's tables. Returns whether the request went out.
	 */
	public boolean makeMoney(int product) {
		OZStoreProxy proxy = new OZStoreProxy() {
			public void onClose(boolean isSuccess) {
				bCharged = isSuccess && fChargeResult == 0;
				// Billing never answered: the failure popup still needs a reason.
				if (!isSuccess) {
					strError[0] = "연결실패";
					strError[1] = "과금 서비스에 연결하지 못했습니다.\n잠시 후 다시 시도해주세요.";
				}
				bDone = true;
			}
		};
		proxy.nType = product;
		OZStoreProxy.strPID = OZStoreProxy.strCodeCashItem[product];
		OZStoreProxy.nPrice = OZStoreProxy.nPriceCashItem[product];
		OZStoreProxy.bSuccess = false;
		bDone = false;
		bCharged = false;
		return MainView.showPurchaseDialog(proxy);
	}

	/** True once the billing has closed the last request's proxy. */
	public static boolean isDone() {
		return bDone;
	}

	/** True only when the billing answered and confirmed the charge. */
	public static boolean checkCharge() {
		return bDone && bCharged;
	}

	/** The device's own number; empty when the device does not give it. */
	public static String getPhoneNumber() {
		try {
			String number = ((TelephonyManager) Graphics.mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if (number != null)
				return number;
		} catch (Exception e) {
		}
		return "";
	}
}
