package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.lguplus.common.bill.BillService;
import com.lguplus.common.bill.IBillSocket;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.CtrlList;
import velnerel.lib.CtrlPopup;
import velnerel.lib.Graphics;
import velnerel.lib.Network;
import velnerel.lib.Recommend;
import velnerel.lib.Wipi_Ranking;
import velnerel.server.GameServer;

/** Coin purchases through the billing, the extra offers through the game's server, the store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final int PAID = 0x43435446, UNPAID = 0x46435446;
	/**
	 * Kept so tearDown can restore the static target that setUp and extraOffersUnpaid overwrite.
	 */
	static final String SERVER = Wipi_Ranking.server;
	Game game;
	GameServer server;

	@Before
	public void setUp() throws Exception {
		// Reset before each test because BillService.reply is static and an earlier test may have
		// left PAID in it.
		BillService.reply = UNPAID;
		Graphics.setContext(RuntimeEnvironment.getApplication());
		// Port 0 lets the system choose a free port, which the next line reads back so the game's
		// requests reach this server.
		server = GameServer.start(0);
		Wipi_Ranking.server = "127.0.0.1:" + server.http.getAddress().getPort();
	}

	@After
	public void tearDown() throws Exception {
		// game stays null in the tests that never start the game (the reply-code, packet,
		// charge-check and server-failure tests), so only the others stop a render thread.
		if (game != null)
			game.stop();
		server.http.stop(0);
		Wipi_Ranking.server = SERVER;
		BillService.reply = UNPAID;
	}

	/** Starts the game and opens the skill lab with this much velnerel, saved. */
	void lab(int velnerel) throws Exception {
		game = Game.start();
		game.waitScene(5);
		// -1 leaves no world-map story script to run while the lab is in use.
		game.view.idxWorldmapScript = -1;
		// Zeroed first because addVelnerel adds to the current amount, so lab(100) leaves exactly
		// 100.
		MainView.myVelnerel = 0;
		MainView.addVelnerel(velnerel);
		// Saved so a later loadUserData starts from this amount rather than from an older save.
		game.view.saveUserData();
		game.view.nextScene(6);
		game.waitScene(6);
	}

	/**
	 * Stands in for a billing bind, which this host refuses: the activity's billing connection gets
	 * the request (handler message 1) and drives it with the billing stand-in, which gives reply.
	 */
	void billing(int reply) {
		// Static, so it sets the answer for every proxy that calls doPurchase from now on.
		BillService.reply = reply;
		// With the handler replaced, message 1 never reaches the real bind; it builds a
		// BillConnection on the activity instead.
		MainView.mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				OZStoreActivity.BillConnection conn = game.activity.new BillConnection();
				conn.tmpProxy = (OZStoreProxy) msg.obj;
				try {
					// Stored in the activity's private billConn field, so the activity holds the
					// connection as it would after a real bind.
					Field f = OZStoreActivity.class.getDeclaredField("billConn");
					f.setAccessible(true);
					f.set(game.activity, conn);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				conn.onServiceConnected(null, new Binder());
			}
		};
	}

	void press(CtrlList list, int i) throws Exception {
		// Taps the centre of the button's rect: a rect at x 100 with width 60 is tapped at x 130.
		game.tap(list.getButton(i).rt.x + list.getButton(i).rt.w / 2, list.getButton(i).rt.y + list.getButton(i).rt.h / 2);
	}

	/** The popup shown (its record), -1 when none. */
	static int popup() {
		// Control id 1 holds the popup, and its private index field is the popup record number
		// that the tests compare.
		CtrlPopup c = (CtrlPopup) MainView.control.getCtrlID(1);
		try {
			Field f = CtrlPopup.class.getDeclaredField("index");
			f.setAccessible(true);
			return c == null ? -1 : f.getInt(c);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the popup shown, which must be id: 0 yes/confirm, 1 no. */
	void answer(int id, int item) throws Exception {
		// Waits first because a popup appears only after the render thread has handled the
		// previous tap.
		game.waitFor("popup " + id, () -> popup() == id);
		press(((CtrlPopup) MainView.control.getCtrlID(1)).menu, item);
	}

	CtrlBuyCoin openBuyCoin() throws Exception {
		// The lab's coin button; the coin dialog is control id 12.
		game.tap(562, 415);
		game.waitFor("coin dialog", () -> MainView.control.getCtrlID(12) != null);
		return (CtrlBuyCoin) MainView.control.getCtrlID(12);
	}

	@Test
	public void buyCoinsUnpaid() throws Exception {
		lab(100);
		CtrlBuyCoin buy = openBuyCoin();
		// Arrow 1 picks the larger pack, whose confirm popup 37 shows 3000 and 2500; arrow 0 below
		// shows 500 and 500.
		press(buy.arrow, 1);
		press(buy.uButton, 0);
		assertEquals(Arrays.asList("3000", "2500"), Arrays.asList(game.view.popupVal).subList(0, 2));
		// Declining with item 1 closes the confirm without any billing.
		answer(37, 1);
		press(buy.arrow, 0);
		press(buy.uButton, 0);
		assertEquals(Arrays.asList("500", "500"), Arrays.asList(game.view.popupVal).subList(0, 2));
		// the billing bind is refused on this host
		answer(37, 0);
		// Without a billing bind, confirming leads to popup 40 and an alert with the bind failure
		// message.
		game.waitFor("failure popup", () -> popup() == 40);
		assertEquals("빌컴구동 실패", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(40, 0);
		// the billing stand-in answers unpaid
		billing(UNPAID);
		press(buy.uButton, 0);
		answer(37, 0);
		game.waitFor("unpaid popup", () -> popup() == 40);
		assertEquals("과금실패", OZStoreProxy.strError[0]);
		assertEquals(OZStoreProxy.strError[1], game.view.popupVal[0]);
		assertEquals(100, game.view.getVelnerel());
		answer(40, 0);
		// Button 1 closes the dialog; after reopening it, a tap outside at 10,10 closes it too.
		press(buy.uButton, 1);
		assertNull(MainView.control.getCtrlID(12));
		openBuyCoin();
		game.tap(10, 10);
		assertNull(MainView.control.getCtrlID(12));
	}

	@Test
	public void paidChargeIsAddedSavedAndReported() throws Exception {
		lab(100);
		billing(PAID);
		CtrlBuyCoin buy = openBuyCoin();
		press(buy.uButton, 0);
		answer(37, 0);
		// Popup 39 can show before the report reaches the server, so the wait also needs
		// MainView.rank to be null again.
		game.waitFor("charge reported", () -> popup() == 39 && MainView.rank == null);
		// The 100 owned plus the 500 pack makes 600.
		assertEquals(600, game.view.getVelnerel());
		// The server saw exactly one request, cash=500, and answered ok with a total of 500.
		assertEquals(Arrays.asList("{cash=500} -> result=ok&total=500"), server.log);
		// Zeroing and reloading shows that the 600 was saved, not only held in memory.
		MainView.myVelnerel = 0;
		game.view.loadUserData();
		assertEquals(600, game.view.getVelnerel());
	}

	@Test
	public void extraOffersUnpaid() throws Exception {
		lab(100);
		// Opens the offer list, control id 8; offer 0 asks with popup 13, offer 1 with popup 14.
		game.tap(655, 428);
		game.waitFor("offer list", () -> MainView.control.getCtrlID(8) != null);
		CtrlList offers = (CtrlList) MainView.control.getCtrlID(8);
		press(offers, 0);
		answer(13, 1);
		assertNull(MainView.control.getCtrlID(13));
		press(offers, 1);
		answer(14, 0);
		// Either 16 or 19 may come first, depending on how fast the server answers; answer then
		// waits for 19.
		game.waitFor("waiting popup", () -> popup() == 16 || popup() == 19);
		answer(19, 0);
		assertNull(MainView.control.getCtrlID(13));
		assertEquals(1, server.log.size());
		// Offer 1 is sent as buy=3000, and the test server answered unpaid.
		assertTrue(server.log.get(0), server.log.get(0).matches(".*buy=3000.* -> result=unpaid"));
		assertEquals(100, game.view.getVelnerel());
		// No temporary amount is kept after an unpaid reply.
		assertEquals(0, game.view.loadTempData());
		press(offers, 1);
		answer(14, 1);
		assertNull(MainView.control.getCtrlID(13));
		// a server that sells: the amount counts at once and is kept until loadUserData adds it
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with result=paid, whose 11 bytes match the length sent in the
		// headers.
		paid.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 11);
			ex.getResponseBody().write("result=paid".getBytes());
			ex.close();
		});
		paid.start();
		Wipi_Ranking.server = "127.0.0.1:" + paid.getAddress().getPort();
		// Offer 0 now passes its confirm popup 13 and then the success popup 18.
		press(offers, 0);
		answer(13, 0);
		answer(18, 0);
		paid.stop(0);
		// 100 + 500 = 600; reloading twice still gives 600, so the kept amount is added only once.
		assertEquals(600, game.view.getVelnerel());
		game.view.loadUserData();
		assertEquals(600, game.view.getVelnerel());
		game.view.loadUserData();
		assertEquals(600, game.view.getVelnerel());
	}

	@Test
	public void storeMessagesStartTheStore() throws Exception {
		game = Game.start();
		game.waitScene(5);
		// Popup 51 offers the full version; confirming starts the store's download activity with
		// the free version's PID as payload.
		game.view.popup(51);
		answer(51, 0);
		Intent download = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("android.lgt.appstore.Store", download.getComponent().getClassName());
		assertEquals("PID=" + SceneFREE.FREE_PID, download.getStringExtra("payload"));
		// A Recommend control tapped at 522,276 opens the store's search instead.
		MainView.control.addCtrl(new Recommend());
		game.tap(522, 276);
		Intent search = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("android.lgt.appstore.SearchResultList", search.getComponent().getClassName());
		assertEquals("샘플스튜디오", search.getStringExtra("SearchWord"));
		// no store app on the device
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int what : new int[] { ArmActivityLG.GO_OZDOWNLOAD, ArmActivityLG.GO_OZSEARCH })
			game.activity.handler.sendMessage(Message.obtain(game.activity.handler, what, "P1"));
		shadowOf(Looper.getMainLooper()).idle();
		// One toast per message, two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("OZ Store용 어플이 아닙니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game.activity).getNextStartedActivity());
	}

	@Test
	public void replyCodesOfTheBilling() throws Exception {
		// onClose is left empty so doPurchase can be called directly, with nothing run on close.
		OZStoreProxy proxy = new OZStoreProxy() {
			public void onClose(boolean isSuccess) {
			}
		};
		// Each pair is a reply code and the charge result that doPurchase must store; names holds
		// the matching error title, null for the paid reply.
		int[][] codes = { { PAID, 0 }, { UNPAID, -1 }, { 0x464F5446, -3 }, { 0x47495446, -2 }, { 0x414E5446, -4 } };
		String[] names = { null, "과금실패", "구매한도 초과", "서버오류", "임직원 단말" };
		for (int i = 0; i < codes.length; i++) {
			// Cleared on each pass so a title left from the previous code cannot satisfy the
			// check.
			OZStoreProxy.strError[0] = null;
			BillService.reply = codes[i][0];
			proxy.doPurchase(IBillSocket.Stub.asInterface(null));
			// bSuccess is set even for failing codes; the outcome is held in fChargeResult.
			assertTrue(OZStoreProxy.bSuccess);
			assertEquals(codes[i][1], OZStoreProxy.fChargeResult);
			assertEquals(names[i], OZStoreProxy.strError[0]);
		}
		// The code 0x12345678 is not in the table above, and rcvServerChargeConfirm gives -4 for
		// it.
		proxy.rcvServerChargeConfirm(0x12345678);
		assertEquals(-4, OZStoreProxy.fChargeResult);
	}

	@Test
	public void chargePacketLayout() throws Exception {
		OZStoreProxy proxy = new OZStoreProxy() {
			public void onClose(boolean isSuccess) {
			}
		};
		// Bytes 0 and 1 hold 2 and 0. Bytes 2 to 13 hold the line number and are zero when the
		// phone has none. Bytes 14 and 15 hold the body length, followed by the body: item, price
		// and PID joined as gpc shows.
		byte[] b = proxy.makeServerChargePacket("LIMIT", 500, "YOUR_APP_ID001");
		String gpc = "LIMIT500@HT2_OZ_AD@YOUR_APP_ID001";
		assertEquals(16 + gpc.length(), b.length);
		assertEquals(Arrays.asList((byte) 2, (byte) 0, (byte) 0), Arrays.asList(b[0], b[1], b[2]));
		Context app = RuntimeEnvironment.getApplication();
		// The permission and the line number are set only now, so the first packet covers the case
		// with no number.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		b = proxy.makeServerChargePacket("LIMIT", 500, "YOUR_APP_ID001");
		assertEquals("01012345678\0", new String(b, 2, 12, StandardCharsets.US_ASCII));
		// Little-endian: the 33-character body gives byte 14 = 33 and byte 15 = 0.
		assertEquals(gpc.length(), (b[14] & 0xff) | (b[15] & 0xff) << 8);
		assertEquals(gpc, new String(b, 16, b.length - 16, StandardCharsets.US_ASCII));
	}

	@Test
	public void checkChargeOnlyOnceTheProxyClosed() throws Exception {
		OZStoreProxy[] sent = new OZStoreProxy[1];
		// Captures the proxy that makeMoney posts instead of billing it.
		MainView.mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				sent[0] = (OZStoreProxy) msg.obj;
			}
		};
		// a charge confirmed before is not this request's
		OZStoreProxy.bSuccess = true;
		OZStoreProxy.fChargeResult = 0;
		// Offer 1 is the 2500 pack with the second PID.
		assertTrue(new Network().makeMoney(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, OZStoreProxy.nPrice);
		assertEquals("YOUR_APP_ID002", OZStoreProxy.strPID);
		assertFalse(Network.isDone() || Network.checkCharge());
		BillService.reply = PAID;
		sent[0].doPurchase(IBillSocket.Stub.asInterface(null));
		// doPurchase has stored a paid result, yet checkCharge stays false until the proxy's
		// onClose runs.
		assertFalse(Network.checkCharge());
		sent[0].onClose(OZStoreProxy.bSuccess);
		assertTrue(Network.isDone() && Network.checkCharge());
		// billing that never answered
		new Network().makeMoney(0);
		shadowOf(Looper.getMainLooper()).idle();
		sent[0].onClose(OZStoreProxy.bSuccess);
		assertTrue(Network.isDone());
		assertFalse(Network.checkCharge());
	}

	@Test
	public void serverRequestFails() throws Exception {
		// Binding a socket and closing it leaves a port with nothing listening, so the first
		// target refuses the connection.
		ServerSocket free = new ServerSocket(0);
		String down = "127.0.0.1:" + free.getLocalPort();
		free.close();
		// The second target is the running GameServer, and the unknown request type must end in
		// fState -1 there too.
		for (String target : new String[] { down, Wipi_Ranking.server }) {
			Wipi_Ranking.server = target;
			Wipi_Ranking rank = new Wipi_Ranking();
			rank.link("unknown", "1");
			rank.doNetwork();
			long end = System.currentTimeMillis() + 10000;
			// doNetwork works on its own thread, so the state is polled for up to ten seconds.
			while (rank.fState != -1 && System.currentTimeMillis() < end)
				Thread.sleep(10);
			assertEquals(-1, rank.fState);
		}
	}
}
