/*
 * Runs one purchase by binding to a billing service and handing the resulting socket to an
 * OZStoreProxy. runBillService shows a progress dialog and binds. When the service connects,
 * BillConnection calls the proxy's doPurchase and then releaseBillconn. releaseBillconn unbinds,
 * reports the proxy's bSuccess through onClose and dismisses the dialog.
 */
package velnerel.game.HeroTactics2_OZ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lguplus.common.bill.IBillSocket;

import velnerel.lib.Graphics;

public class OZStoreActivity extends Activity {
	// plz set your Application ID
    public static String APP_ID = "YOUR_APP_ID";
    public static String freeAPP_ID = "YOUR_FREE_APP_ID";
    protected String resMsg;

    /**
     * Returns true only when a new bind was started. If a connection is already pending, or if
     * showing the dialog or binding throws, bRtn stays false and releaseBillconn runs at once,
     * which also releases any pending connection.
     */
    protected boolean runBillService(OZStoreProxy proxy) {
    	boolean bRtn = false;

		try {
			billDialog = new ProgressDialog(Graphics.mContext);
			billDialog.setMessage("과금을 진행하고 있습니다.");
			billDialog.show();

    		if(billConn == null) {
    			billConn = new BillConnection();
    			billConn.tmpProxy = proxy;

    	        bRtn = bindService(new Intent(IBillSocket.class.getName()),
                                   billConn, Activity.BIND_AUTO_CREATE);
    		}
		} catch(Exception e) {
		}

		if(bRtn == false) releaseBillconn();

    	return bRtn;
	}

	private void releaseBillconn() {
		if(this.billConn != null) {
			unbindService(this.billConn);
			// Clearing tmpProxy after onClose means the proxy is notified once per connection.
			if( billConn.tmpProxy != null ) {
				billConn.tmpProxy.onClose(billConn.tmpProxy.bSuccess);
				billConn.tmpProxy = null;
			}
			this.billConn = null;
		}
		if(billDialog != null) {
			billDialog.dismiss();
			billDialog = null;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the binding and dialog from outliving the activity.
        releaseBillconn();
    }

    // connection setting up
    private BillConnection billConn = null;
    private IBillSocket billSock = null;
    ProgressDialog		billDialog = null;

    class BillConnection implements ServiceConnection {
    	public OZStoreProxy tmpProxy = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The socket interface is obtained on the first connection and reused afterwards.
            if (billSock == null) {
                billSock = IBillSocket.Stub.asInterface(service);
            }
            
            try {
            	tmpProxy.doPurchase(billSock);
            } catch(Exception e) {
            	// On failure the progress dialog is dismissed first, then dialog 1 shows resMsg,
            	// which carries the exception message.
            	billDialog.dismiss();
            	e.printStackTrace();
            	resMsg	= "과금과정에서 오류가 발생했습니다.\n"+e.getMessage();
            	showDialog(1);
            }
            
            releaseBillconn();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
