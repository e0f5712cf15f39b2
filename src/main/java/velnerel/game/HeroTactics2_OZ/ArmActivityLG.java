/*
 * Activity that keeps the screen on, optionally checks the app licence through a bound licence
 * service at creation, and serves game requests posted to its handler. The handler's what code
 * selects a toast, a billing launch, an external store search or product page, or an exit prompt.
 * The service connection calls executeArm with AID, turns the result code into resMsg, shows the
 * simple dialog on any non-success result, and unbinds in every path. resMsg is shared state and
 * must be set before showDialog, because the dialogs read it when they are built.
 */
package velnerel.game.HeroTactics2_OZ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.lgt.arm.ArmInterface;

public class ArmActivityLG extends OZStoreActivity
{
	/**
	 * Ids 0 and 1 are dialog ids for showDialog; the other constants are handler what codes, and
	 * the handler also uses literal 0 and 1 for its toast and billing cases.
	 */
	public static final int SHOW_SIMPLEDIALOG		= 0;
	public static final int SHOW_PURCHASEDIALOG	= 1;
	public static final int GO_SKAFSEARCH			= 2;
	public static final int GO_SKAFDOWNLOAD		= 3;
	public static final int GO_OZDOWNLOAD		= 4;
	public static final int CALL				= 5;
	public static final int EXIT				= 6;
	public static final int GO_OZSEARCH		= 12;
	protected MainView mGameView;
	/**
	 * Binder proxy for the licence service, set on first connection and cleared on disconnect.
	 */
	private ArmInterface 	service 	= null;

	/**
	 * Application id passed to executeArm when the licence service connects.
	 */
	public static String AID = "YOUR_ARM_AID";

	public static String PID  = "YOUR_PRODUCT_ID";

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
	    	
    	// Keeps the display awake and lets the activity appear over the lock screen while it is in
    	// front.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	// Runs only when the flag is set; a false result from runArmService leads to the simple
    	// dialog, whose OK button ends the process.
    	if (def.bDoArmAuthentication && !runArmService())
    	{
    		resMsg = "ARM 연동실패";
    		showDialog( SHOW_SIMPLEDIALOG );
    	}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Ends the whole process with status 1 after normal teardown, so no game state outlives
		// the activity.
		System.exit( 1 );
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Forwards resume and pause to the game view so its own loop follows the activity
		// lifecycle.
		mGameView.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		mGameView.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	////////////////////////////////
	// ARM
	////////////////////////////////
	private ArmServiceConnection  	armCon 		= null;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case runs on the UI thread; senders put the request code in what and its argument in obj.
	 */
	public  Handler 				handler		= new Handler() {
				@Override
				public void handleMessage(Message msg) 
				{
					switch (msg.what) 
					{
					case 0: 
					{
						// Case 0 expects obj to be a String.
						Toast toast = Toast.makeText(ArmActivityLG.this.getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0,   0);
						toast.show();
						break;
					}
					case 1:	// 빌컴과금
					{						
						// Case 1 expects obj to be an OzStoreProxy; a failed billing start shows
						// the purchase dialog, whose OK only dismisses it.
						if (!runBillService((OZStoreProxy) msg.obj ))
						{
							resMsg = "빌컴구동 실패";
							showDialog(SHOW_PURCHASEDIALOG);
						}
						break;
					}
					case GO_SKAFSEARCH:
						Intent tidingIntent = new Intent();

						// The external store is launched by explicit component; if it is not
						// installed, startActivity throws, and the catch shows a toast instead.
						try {
							tidingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							tidingIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							tidingIntent.setAction("COLLAB_ACTION");
							tidingIntent.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/샘플스튜디오".getBytes());
							tidingIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
							startActivity(tidingIntent);

						} catch (Exception e) {
							Toast.makeText(ArmActivityLG.this.getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
						}
						break;
					case GO_SKAFDOWNLOAD:
						Intent launchIntent = new Intent();
						try {

							launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							launchIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							launchIntent.setAction("COLLAB_ACTION");
							// obj is placed directly before "0/", so obj "P1" gives
							// "PRODUCT_VIEW/P10/"; the caller must supply any separator.
							launchIntent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+ (String) msg.obj + "0/").getBytes());
							launchIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
							startActivity(launchIntent);


						} catch (Exception e) {
							Toast.makeText(ArmActivityLG.this.getApplicationContext(), "TStore용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
						}
						break;
					case GO_OZSEARCH:
						Intent searchIntent = new Intent();
						try {
							searchIntent.setClassName("android.lgt.appstore", "android.lgt.appstore.SearchResultList");
							searchIntent.putExtra("Recognition",true);
							searchIntent.putExtra("SearchWord","샘플스튜디오");
							startActivity(searchIntent);
						} catch (Exception e) {
							Toast.makeText(ArmActivityLG.this.getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
						}
						break;
					case GO_OZDOWNLOAD:
						Intent launchIntent3 = new Intent();
						try {
							launchIntent3.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
							// The store opens in its own task, and obj is passed as "PID=" plus
							// obj, e.g. "PID=X" for obj "X".
							launchIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launchIntent3.putExtra("payload","PID="+(String)msg.obj);
							startActivity(launchIntent3);
						} catch (Exception e) {
							Toast.makeText(ArmActivityLG.this.getApplicationContext(), "OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
						}
						break;
					case EXIT: // 게임 종료
						// 999 is the id of the exit confirmation dialog.
						showDialog(999);
						break;
					}
				}
			};

	/**
	 * ARM 모듈 구동
	 */
	private boolean runArmService( )
	{
		try	
		{
			// Binds only once; if a connection object already exists, the method returns false
			// without binding.
			if ( armCon == null )
			{
				armCon  = new ArmServiceConnection();
				// Asks for the service by an implicit action named after the interface class.
				if ( bindService( new Intent(ArmInterface.class.getName() ), armCon, Context.BIND_AUTO_CREATE ) )						
					return true;
			}
		} catch ( Exception e ) { 
			// On any exception, unbinds and clears the connection, then falls through to return
			// false.
			releaseService(); 
		}
		
		return false;
	}
	private void releaseService()
	{		
		// The null check lets this be called from every path in onServiceConnected without
		// failing.
		if (armCon != null)
		{
			unbindService (armCon);
			armCon = null;
		}
	}
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
	    switch(id) 
	    {
	    case SHOW_SIMPLEDIALOG:
	    	dialog = new AlertDialog.Builder(this)
	    	.setTitle("알 림")
	    	.setMessage(resMsg)
	    	.setPositiveButton("확인",
	    			new DialogInterface.OnClickListener() 
	    			{
	    		public void onClick(DialogInterface dialog, int whichButton) 
	    		{
	    			// OK ends the process, so any licence failure ends the game.
	    			System.exit( 1 );
	    		}
	    	})
	    	.create();
	    	break;
	    case SHOW_PURCHASEDIALOG:
	    	dialog = new AlertDialog.Builder(this)
	    	.setTitle("알 림")
	    	.setMessage(resMsg)
	    	.setPositiveButton("확인", null)
	    	.create();
	    	break;
	    case 999:
		    dialog = new AlertDialog.Builder(this)
		    	.setTitle("게임종료")
		    	.setMessage("히어로택틱스2를  종료하시겠습니까?")
		    	.setCancelable(false)
		    	.setPositiveButton("예", new DialogInterface.OnClickListener() 
				{
		    		public void onClick(DialogInterface dialog, int whichButton) 
		    		{
			    		System.exit( 1 );
		    		}
			    })
		    	.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			// No closes the prompt and the game continues.
		    			dialog.cancel();
		    		}
		    	})
		    	.create();
		    	break;
	    default:
	    	// Other ids are passed to the superclass.
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	}

	class ArmServiceConnection  implements ServiceConnection 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) 
		{
			// Keeps an existing proxy if one is already set.
			if (service == null)
				service = ArmInterface.Stub.asInterface( boundService );
			try 
			{
				// 1 means success; each listed failure code maps to its own message, and any other
				// value gets the generic one.
				int resCode = service.executeArm( AID );
				
				switch ( resCode )
				{
				case -268435447: resMsg = "구매이력이 확인되지 않았습니다. 고객센터(019114)로 문의하세요(9)"; break;
				case -268435444: resMsg = " 사용권한 확인 시간을 초과하였습니다.다시 시도해주세요(C)"; break;
				case -268435446: resMsg = "OZ 스토어 사용권한이 등록되지 않았습니다. 가입 후 이용해주세요(A)"; break;
				case -268435436: resMsg = "사용권한이 확인되지 않았습니다. 휴대폰의 컨텐츠관리자->어플리케이션\t메뉴에서 com.lgt.arm을 다시 설치해 주세요 (14)"; break;
				case -268435452: resMsg = "사용권한이 확인되지 않았습니다. 휴대폰의 컨텐츠관리자->어플리케이션\t메뉴에서 com.lgt.arm을 다시 설치해 주세요(4)"; break;
				case -268435443: resMsg = "어플리케이션의 사용권한이 등록되지 않았습니다. 고객센터(019114)로 문의하세요(D)"; break;
				case -268435442: resMsg = "사용권한을 확인할 수 없습니다. 다시 시도해 주세요 (E)"; break;
				case -268435448: resMsg = "사용권한이 확인되지 않았습니다. 다시 시도해 주세요.(8)"; break;
				case -268435437: resMsg = "서비스 연결이 어렵습니다. 네트워크 설정을 WiFi 또는 3G로 설정하시고 잠시 후 다시 시도해주세요(13)"; break;
				case -268435439: resMsg = "단말의 사용권한을 확인할 수 없습니다.(11)"; break;
				case -268435438: resMsg = "어플리케이션의 사용권한을 확인할 수 없습니다. 고객센터(019114)로 문의하세요(12)"; break;

				case 1: // 성공
					// On success, unbinds and returns with no dialog, so play continues.
					releaseService();
					return;

				default:
					resMsg = "예상치 못한 오류입니다. 다시 시도해 주세요.";
					break;
				}

				// Every non-success code reaches this line with resMsg already set.
				showDialog(SHOW_SIMPLEDIALOG);
			}catch (Exception e) 
			{
				// If executeArm throws, the service is unbound and a failure message shown.
				releaseService();
				resMsg = "인증 서비스 실행 실패";
				showDialog(SHOW_SIMPLEDIALOG);
				return;
			}

			// Unbinds after the failure dialog is shown, so the service is not kept bound.
			releaseService();
			return;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			// Cleared when the service goes away, so the next connection builds a new proxy.
			service = null;
		}
	}
}
