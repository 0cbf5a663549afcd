/*
 * Runs the camera unit list screen. It loads saved units from a local database into the shared
 * arrUnitData list, starts a discovery request for each one, and shows the rows through
 * EfficientAdapter in a drag-and-drop list. Work that must run on the UI thread arrives through
 * small Handler subclasses that hold only a weak reference to the activity. Discovery and login
 * callbacks (FindUnit, FindUnitList, FindSubUnitList, loginOK, loginFail) update rows in place and
 * then post a redraw. For the WG_KPS and WG_EBELL package names, the list is also kept in step
 * with a REST server, and after each refresh the device token and unit list are posted to a
 * notification server.
 */
package com.pelvania.MyCCTV;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelvania.MyCCTV.ebell.EbellUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import android.app.NotificationManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.google.gson.JsonObject;
import me.leolin.shortcutbadger.ShortcutBadger;
import android.database.Cursor;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.RestAPI;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_Api;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_TokenUpdate;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_UnitList;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.statusProgress;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_Login;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_OneBody;
import java.util.Iterator;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import com.google.zxing.integration.android.IntentResult;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.DeleteDb;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.UnitRestore;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.did;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.nonceGbn;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.resNonce;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.sendPassEncrypt;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setSaveLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setToken;

/**
 * The activity is the callback target for discovery and login results, and also the drag and drop
 * listener of its own list view. Because arrUnitData is static, every instance and every adapter
 * reads and writes one shared list of rows.
 */
public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {

    /**
     * Holds the same value as the mobile-data warning id handled in onCreateDialog. The call sites
     * pass the literal 1 rather than this constant, so changing only this value has no effect on
     * which dialog is shown.
     */
    public static final int DIALOG_ALERT3G = 1;

    private static final String TAG = "MyCCTV(UnitList)";

    /**
     * Discovery controllers created for tcp and wrs units are kept here. A full database reload in
     * refreshList clears this list before discovery is started again.
     */
    public ArrayList<DiscoveryNetCtrl> arrNetCtrl=new ArrayList<DiscoveryNetCtrl>();
    /**
     * A full reload in refreshList clears this list and adds one new adapter, so it normally holds
     * a single entry. handleMessage redraws entry 0, while the collapse paths redraw the last
     * entry.
     */
    public ArrayList<EfficientAdapter> arrAdpater=new ArrayList<EfficientAdapter>();

    /**
     * The row order here is exactly what the list view shows. It holds top-level units (win_dvr 0
     * or 1), with child site rows (win_dvr 2) inserted right after their parent. Row positions are
     * stored as view tags and are used as indexes into this list.
     */
    public static ArrayList<unitData> arrUnitData=new ArrayList<unitData>();
    /**
     * The unit that the account dialog (id 3) edits. ClickUnit must set it before showDialog(3),
     * because onCreateDialog fills the text fields from it and handleMonitorMessage saves and
     * opens it afterwards.
     */
    public unitData tempUnit = null;
    DragAndDropListView listView;
    public WebEye mypoint = this;
    
    /**
     * Matches the cap of 100 units. The add paths check this cap with the literal 100, not with
     * this constant.
     */
    private static final int ITEM_MAX_NUM 	= 100;
    private static final int OPTION_MENU_REFRESH = Menu.FIRST;
    
    private ProgressDialog prgdialog=null;
    private boolean bMsgshow = true;
    public int activityIdx = 0, selected_position;
    /**
     * Status is 0 in normal mode and 1 in arrange mode, which the edit button turns on.
     * networkStatus uses the NetworkUtil codes written in this file: 0 means no connection, 1
     * Wi-Fi and 2 mobile. unit_count is the number of top-level rows counted by the last
     * refreshList.
     */
    private int Status = 0, networkStatus = 0, unit_count = 0;
    /**
     * Set just before a path that reloads the list on its own, such as an activity result or a
     * name update. The next onResume then clears the flag and skips its own refresh once, so the
     * list is not reloaded twice.
     */
    public boolean isRefresh = false;
    private boolean isPaused = false;
    /**
     * Guards against opening AddUnit twice from repeated taps. It is set when AddUnit is started
     * and cleared in onResume.
     */
    private boolean isShowAddunitPage = false;
    /**
     * Set whenever onCreateDialog builds any dialog. While it is true, the automatic reconnect to
     * the last unit in onCreate and onResume is skipped.
     */
    private boolean isShowAlert = false;
    
    public int 	total_connection = -1;
    
    private final static int STATUS_UNIT_LIST 	= 0;
    private final static int STATUS_DEL_LIST 	= 1;
    
    /**
     * Read from the UNIT_CONN_USE preference with a default of 1. Only a value of 0 enables the
     * automatic reconnect to the last unit when the app starts.
     */
    private static int nunituse=0;
    /**
     * The login probe that lastUnitConnect starts for the last unit used. It is set back to null
     * in loginOK, in loginFail, or when the user presses the progress dialog's button.
     */
    private MonitorNetCtrl chkpam;
    private UnitDbAdapter dbAdapter;
    private String deviceToken;
    private PresenceEventListener presenceEventListener;

    public EditText EditTextAccountID;
    public EditText EditTextAccountPW;
    public Button btnAccountDialog_Cancel;
    public Button btnAccountDialog_OK;
    TimerTask mTask;
    Timer mTimer;
    
    /**
     * Each handler class below keeps only a WeakReference to the activity. A message still queued
     * after the activity has been collected is then dropped instead of keeping the activity alive.
     * This handler forwards to handleMonitorMessage, which runs after the account dialog's OK
     * button.
     */
    private static class MonitorHandler extends Handler 
	{
    	private final WeakReference<WebEye> mActivity; 

    	MonitorHandler(WebEye activity) 
    	{ 
    		mActivity = new WeakReference<WebEye>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) 
		{
			 WebEye activity = mActivity.get(); 
	            if (activity != null) 
	            {
	            	activity.handleMonitorMessage(msg);
	            }
		}
	}
    /**
     * Only the account dialog's OK listener posts to this handler. Its message carries no data;
     * tempUnit holds what the handler needs.
     */
    private Handler monitorhandler=null;

    private static class ShowNotiHandler extends Handler
    {
        private final WeakReference<WebEye> mActivity;

        ShowNotiHandler(WebEye activity)
        {
            mActivity = new WeakReference<WebEye>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            WebEye activity = mActivity.get();
            if (activity != null)
            {
                activity.handleShowNotiMessage(msg);
            }
        }
    }
    /**
     * Raw body of the notice request made in GET. It is an empty string when the request fails,
     * and handleShowNotiMessage returns early in that case.
     */
    private String mNotiInfo;
    private Handler showNotiHandler=null;
    
    /**
     * Forwards to handleCreateMessage, which builds the screen. onCreate, the startup dialogs and
     * the last-unit login callbacks all post to it, so the screen can be built more than once,
     * each time calling setContentView again.
     */
    private static class CreateHandler extends Handler 
	{
    	private final WeakReference<WebEye> mActivity; 

    	CreateHandler(WebEye activity) 
    	{ 
    		mActivity = new WeakReference<WebEye>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) 
		{
			 WebEye activity = mActivity.get(); 
	            if (activity != null) 
	            {
	            	activity.handleCreateMessage(msg);
	            }
		}
	}
    private Handler createhandler=null;

    /**
     * Forwards to handleMessage, which redraws the first adapter. FindUnit and FindUnitList post
     * here after they change a row's discovery state, because those callbacks may run off the UI
     * thread.
     */
    private static class MyHandler extends Handler 
	{
    	private final WeakReference<WebEye> mActivity; 

    	MyHandler(WebEye activity) 
    	{ 
    		mActivity = new WeakReference<WebEye>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) 
		{
			 WebEye activity = mActivity.get(); 
	            if (activity != null) 
	            {
	            	activity.handleMessage(msg);
	            }
		}
	}
    private Handler handler=null;
    
    /**
     * Forwards to handleWRSMessage with the row index in arg1. FindUnitList posts here after a wrs
     * unit's address is refreshed, so a TCP discovery can follow for that row.
     */
    private static class WRSHandler extends Handler 
    {
    	private final WeakReference<WebEye> mActivity; 

    	WRSHandler(WebEye activity) 
    	{ 
    		mActivity = new WeakReference<WebEye>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) 
		{
			WebEye activity = mActivity.get(); 
	            if (activity != null) 
	            {
	            	activity.handleWRSMessage(msg);
	            }
		}
	}
    private Handler wrshandler=null;
    
    /**
     * Local broadcast sent on TokenFetcher.INTENT_FILTER. Like the presence receiver below, it
     * only re-fetches the push token, and that fetch then resends the unit list.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	updateToken();
        }
    };
    
    /**
     * Registered on PresenceEventListener.INTENT_FILTER. It behaves the same as tokenReceiver.
     */
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	updateToken();
        }
    };
    
    /**
     * Forwards to handleRefreshMessage, which rebuilds the in-memory rows without any database
     * read or discovery. FindSubUnitList and loginFail post here with sendToTarget.
     */
    private static class RefreshHandler extends Handler 
    {
    	private final WeakReference<WebEye> mActivity; 

    	RefreshHandler(WebEye activity) 
    	{ 
    		mActivity = new WeakReference<WebEye>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) 
		{
			WebEye activity = mActivity.get(); 
	            if (activity != null) 
	            {
	            	activity.handleRefreshMessage(msg);
	            }
		}
	}
    private Handler defaultRefreshHandler=null;
    /**
     * Reacts only when the connectivity code differs from the stored one and is not 0. A drop to 0
     * does not update networkStatus, so going from Wi-Fi (1) to none (0) and back to Wi-Fi (1) is
     * not seen as a change. A switch to mobile (2) shows the data-charge warning.
     */
    private final BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            int status = NetworkUtil.getConnectivityStatus(context);
            
            if (networkStatus != status)
            {
            	// 0: not connected
            	if (status != 0) 
            	{
	            	networkStatus = status;
	            	switch (status)
	            	{
	            	// 2: mobile network
	            	case 2 :
	            		// The Thread object is used here only as a Runnable. runOnUiThread calls
	            		// its run method on the UI thread, and no separate thread is started.
	            		runOnUiThread(new Thread(new Runnable() 
					        {
					            public void run() 
					            {
					            	showMobileAlert();
					            }
					        }));
	            		break;
	            	default :
	            		break;
	            	}
        		}
            }
        }
    };

    /**
     * kps_callStat, kps_serial and kps_deletePosition hold state for the WG_KPS server calls.
     * kps_serial is the unit sent by setUnitList and setDvrName. kps_deletePosition is set by the
     * delete confirmation and read by setWespCloud.
     */
    private int kps_callStat = -1;
    private String kps_serial = "";
    private int kps_deletePosition = -1;
    private String kps_name = "";
    /**
     * Authorization header values built as tokenType + " " + token. For example, tokenType "T" and
     * token "x" give "T x". They are rebuilt whenever the RestAPI statics may have changed: in
     * onCreate, in onResume, and after a login or token refresh.
     */
    private String kps_atoken = "", kps_rtoken = "";
    /**
     * Filled from a scanned QR code whose text is split on a comma. addQrcodeUnit then sends the
     * two parts as serial and mac.
     */
    private String kps_qrSerial = "", kps_qrMac = "";

    
    /**
     * Row index of the unit being renamed. The edit button sets it, and setServerNameUpdate reads
     * it once the server accepts the new name.
     */
    private int kps_selectUnitIdx = -1;
    private KpsUtilCheck.statusProgress kpsProgress;
    private String dlgMsg = "";
    InputMethodManager inputMethodManager;
    /**
     * Value sent with the WG_EBELL unit list request. onResume chooses it either from the login
     * result or from the saved EBELL_OK_SELECT_SUPERCODE preference.
     */
    private String selected_superCode = "";

    private String ebell_serial = "";


    private String ebell_name = "";

    private int ebell_selectUnitIdx = -1;
    private EbellUtilCheck.statusProgress ebellProgress;
    private String ebell_atoken = "", ebell_rtoken = "";


    /**
     * The parameters ClickUnit saved with Utility.saveParamToFile2, read back with readFromFile2
     * in onCreate. When it is non-null, onCreate and onResume may reconnect to that unit, and
     * handleCreateMessage skips its own database reload.
     */
    private JWebEyeParm lastUnitParm=null;

    /**
     * Lock settings read from preferences in onCreate, and only when nunituse is 0. onResume
     * compares them with the PASSCODE_FINISH and FINGER_FINISH preferences.
     */
    private int passcode = 0;
    StartTabView st = new StartTabView();
    private boolean bFingerAuth = false;

    /**
     * Whether the mobile-data checks run at startup. onCreate decides it from the file.txt marker
     * and the DO_NOT_SHOW_MOBILE_ALERT preference.
     */
    private boolean bShow3G = true;

    /**
     * removeDialog(3) drops the cached dialog so the next showDialog(3) builds a new one. Without
     * it, the old text fields with another unit's values would be shown again.
     */
    private View.OnClickListener btnAccountDialog_CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AccountDialog.dismiss();
            removeDialog(3);
        }
    };

    /**
     * Copies the typed id and password into tempUnit before posting. The posted handler then
     * writes them to the database and opens the unit, so this order must stay.
     */
    private View.OnClickListener btnAccountDialog_OKOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tempUnit.str_id = EditTextAccountID.getText().toString();
            tempUnit.str_pw = EditTextAccountPW.getText().toString();
            AccountDialog.dismiss();
            Message msg = monitorhandler.obtainMessage();
            monitorhandler.sendMessage(msg);
        }
    };

    /**
     * Set by a row's delete icon just before showDialog(2). The dialog's OK handler resets it to
     * -1 after use, so a later confirmation cannot delete the same row again.
     */
    protected int deletePosition = -1;
    protected final int DIALOG_ASK_DEL = 2;
    protected final int DIALOG_ASK_ID = 3;
    public Dialog AccountDialog = null;


    /**
     * Built only for the WG_KPS package name, in onCreate. The add button's QR path uses it, so
     * other builds must not reach that path.
     */
    private IntentIntegrator qrcodeObj;

    Controller aController;

    public int button_layout;
    public View currentView;
    private String FILENAME;

    /**
     * The order inside this method matters: the handlers come first, then receivers, then the
     * saved last unit, then the network checks that post the screen-building message, and finally
     * the optional reconnect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // The handlers are created before anything else because later steps in this method, and
        // the receivers registered below, post messages to them.
        monitorhandler = new MonitorHandler(this);
        showNotiHandler = new ShowNotiHandler(this);
        createhandler  = new CreateHandler(this);
        handler = new MyHandler(this);
        wrshandler = new WRSHandler(this);
        defaultRefreshHandler = new RefreshHandler(this);



        // When the permissions are granted, message 1002 is sent to ActNotiList.handler. When any
        // is denied, the whole process is killed, so the app does not run without storage, camera
        // and audio access.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() 
            {
            	Message msg = ActNotiList.handler.obtainMessage(1002);
		        ActNotiList.handler.sendMessage(msg);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) 
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        };
        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage(R.string.rationale_message)
                .setDeniedTitle(R.string.denied_title)
                .setDeniedMessage(R.string.denied_massage)
                .setGotoSettingButtonText(R.string.goto_setting)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .check();


        registerReceivers();
        
		// Read before the screen is built, because handleCreateMessage skips the database reload
		// when this value is non-null and leaves the list to the reconnect path.
		lastUnitParm = Utility.readFromFile2(mypoint);
        
        P2PConnector.getInstance().Initialize(mypoint);
        ImageDecoder.InitFFMPEG();
        aController = (Controller) getApplicationContext();
        backPressHandler = new BackPressCloseHandler(this);
        button_layout = 0;
        if(!Utility.this_pkname.equals("WG_KPS")){
            this.registerReceiver(this.mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if(!Utility.this_pkname.equals("WG_EBELL")) {
            this.registerReceiver(this.mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // Must run before setContentView, which happens later in handleCreateMessage. Window
        // features cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dbAdapter=new UnitDbAdapter(this);
        dbAdapter.open();
        currentView = null;
			
        // If file.txt exists in the app's files directory, it is deleted and the do-not-show
        // preference is stored as 1, so the mobile warning stays off from then on. Without the
        // file, bShow3G follows that preference.
        try{
            FILENAME = mypoint.getApplicationContext()
                    .getFilesDir().getPath().toString()
                    + "/file.txt";
            File file =new File(FILENAME);

            if(file.exists()==false){
                bShow3G = true;
                if (SharedPreference.getIntSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 0) == 1)
                {
                    bShow3G = false;
                }
            }
            else{
                bShow3G = false;
                file.delete();
                SharedPreference.putSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 1);
            }

        }
        catch (Exception e) {

            e.printStackTrace();
        }
       
        // The starting connectivity code. It is the baseline the network receiver compares against
        // and the value the branches below test.
        networkStatus = NetworkUtil.getConnectivityStatus(mypoint); 
	    
	    // The WG_KPS setup shows the update progress, builds the header strings from the RestAPI
	    // statics, and prepares a QR scanner that accepts any orientation before posting the
	    // screen-building message.
	    if(Utility.this_pkname.equals("WG_KPS")){
            kpsProgress = new KpsUtilCheck.statusProgress(mypoint);
            dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
            kpsProgress.isProgress(true, dlgMsg);

            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
            kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            qrcodeObj = new IntentIntegrator(WebEye.this);
            qrcodeObj.setOrientationLocked(false);
            qrcodeObj.setCaptureActivity(AnyOrientationCaptureActivity.class);
            qrcodeObj.setPrompt((String) mypoint.getText(R.string.kps_qr_text));

            Message msg = createhandler.obtainMessage();
            createhandler.sendMessage(msg);

        }

        // For WG_EBELL the screen is built at once. For other names with bShow3G set: code 0 shows
        // dialog 101, code 2 shows the mobile warning (dialog 1), and any other code builds the
        // screen. Those dialogs post the same message when the user continues.
        if(Utility.this_pkname.equals("WG_EBELL")){
            ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
            dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
            ebellProgress.isProgress(true, dlgMsg);
            ebell_atoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            ebell_rtoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            Message msg = createhandler.obtainMessage();
            createhandler.sendMessage(msg);
        } else if (bShow3G)
        {
        	// 0: not connected, 2: mobile network
        	if (networkStatus == 0)
        	{
        		showDialog(101);
        	}
        	else if (networkStatus == 2)
        	{
        		showDialog(1);
        	}
        	else
        	{
        		Message msg	= createhandler.obtainMessage();
				createhandler.sendMessage(msg);
        	}

        } else {

			Message msg	= createhandler.obtainMessage();
			createhandler.sendMessage(msg);
        }

        
        // showDialog calls onCreateDialog right away the first time, which sets isShowAlert. So if
        // a startup dialog was shown above, the reconnect below is skipped, and dialog 1's OK
        // button starts it instead.
        nunituse = SharedPreference.getIntSharedPreference(mypoint, "UNIT_CONN_USE", 1);
        if(nunituse==0)
        {
            new StartTabView();
			bFingerAuth = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false);
            passcode = SharedPreference.getIntSharedPreference(mypoint, "PASSCODE", 0);

            // Reconnects to the last unit only when no passcode or fingerprint lock is set, the
            // app was not opened from a notification, and no dialog was shown.
            if ((passcode == 0) && !bFingerAuth && (StartTabView.chkNoti == false) && (isShowAlert == false))
			{
				lastUnitConnect();
			}
        }
        
    }
    
    /**
     * Logs in to the last unit used, behind a progress dialog that cannot be cancelled. The result
     * arrives later in loginOK or loginFail, which match it against lastUnitParm. It does nothing
     * when no unit was saved.
     */
    public void lastUnitConnect()
    {
    	  if (lastUnitParm != null)
          {
      		 
              // The button label depends on the package name: the two server builds share one
              // string and other builds use goto_unit.
              prgdialog = new ProgressDialog(mypoint);
              String msg = "";
              if(Utility.this_pkname.equals("WG_KPS")){
            	  	msg = (String) mypoint.getText(R.string.kps_goto_unit);
                    
              } else if(Utility.this_pkname.equals("WG_EBELL")){
            	  	msg = (String) mypoint.getText(R.string.kps_goto_unit);
                    
              } else {
                    msg = (String) mypoint.getText(R.string.goto_unit);

                    }
              prgdialog.setCancelable(false);
              prgdialog.setMessage("'" + lastUnitParm.alias + "' " + mypoint.getText(R.string.loading) + "...");
              // Pressing the button cancels the progress, drops the login probe and, when not on
              // Wi-Fi (1) with bShow3G set, posts the screen-building message.
              prgdialog.setButton(msg,new DialogInterface.OnClickListener() {
          public void  onClick(DialogInterface dialog,int whichButton)
          {
              if (prgdialog != null)
              {
            	  if (prgdialog.isShowing())
            	  {
            		  prgdialog.cancel();	
            	  }
                            
              }
              if (chkpam != null) {
                  chkpam.onDisconnect();
                  chkpam = null;
              }
              // 1: wifi
              if (networkStatus != 1 && bShow3G) {

                  Message msg   = createhandler.obtainMessage();
                  createhandler.sendMessage(msg);
              }
          }

          }
          );
              prgdialog.show();
              
              // Created only after the dialog is shown. Login is asynchronous, so its callbacks
              // can cancel the dialog at any later time.
              chkpam = new MonitorNetCtrl(lastUnitParm, this);
              chkpam.Login();
          }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
    
    public boolean onCreateOptionsMenu(Menu menu){
    	menu.add(0, OPTION_MENU_REFRESH, Menu.NONE, "Refresh");
    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops P2P discovery and sets isPaused. showMobileAlert checks that flag so no dialog is
     * opened while the screen is in the background.
     */
    @Override
    protected void onPause() 
    {
        P2PConnector.getInstance().EndDiscovery();
        isPaused = true;
        
        super.onPause();
    }
    
    /**
     * Closes any open progress and drops the REST client of the active server build. onResume
     * creates a new client when the screen returns.
     */
    @Override
    protected void onStop() 
    {
        if (prgdialog != null)
        {
        	if (prgdialog.isShowing())
     	  	{
     		  prgdialog.cancel();	
     	  	} 
        }

        if (Utility.this_pkname.equals("WG_KPS")) {
            if(kpsProgress != null) kpsProgress.close();

            KpsUtilCheck.RestAPI restAPI = KpsUtilCheck.RestAPI.getInstance();
            // The client is set to null whenever it exists, so the next createRetrofit in onResume
            // starts from a new client.
            if(restAPI.restApitClient != null) {
                restAPI = KpsUtilCheck.RestAPI.getInstance();
                restAPI.restApitClient = null;
            }
        }

        if (Utility.this_pkname.equals("WG_EBELL")) {
            if(ebellProgress != null) ebellProgress.close();
            EbellUtilCheck.RestAPI restAPI = EbellUtilCheck.RestAPI.getInstance();
            if(restAPI.restApitClient != null) {
                restAPI = EbellUtilCheck.RestAPI.getInstance();
                restAPI.restApitClient = null;
            }
        }


        super.onStop();
    }
    
    BackPressCloseHandler backPressHandler;
    @Override
    public void onBackPressed(){

        backPressHandler.onBackPressed();

    }

    /**
     * onResume restarts the REST client for the server builds and rebuilds the header strings,
     * because a login elsewhere may have changed the static token. If isRefresh is set, that flag
     * is cleared and one refresh is skipped.
     */
    @Override
    protected void onResume()
    {
        // Resets the static channel counter before any picker or monitor screen is opened again
        // from this list.
        Controller.current_channel_count=0;
        isPaused = false;


        if(Utility.this_pkname.equals("WG_KPS")){

            KpsUtilCheck.RestAPI restAPI = KpsUtilCheck.RestAPI.getInstance();
            if(restAPI.restApitClient != null) {
                restAPI = KpsUtilCheck.RestAPI.getInstance();
                restAPI.restApitClient = null;
            }

            restAPI = KpsUtilCheck.RestAPI.getInstance();
            restAPI.createRetrofit();
            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
            kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;
            if (isRefresh) {
                isRefresh = false;
            } else {

                // activityIdx 1, or a saved last unit, reloads the database with discovery.
                // Otherwise only units still marked bFind 2 are discovered again.
                if (activityIdx == 1) 
                {
                	refreshList(true,true);
                }

                else {
                    if(lastUnitParm == null) {
                        refreshList(false,true);
                    } else {
                        refreshList(true,true);
                    }
                }
                
            }
            if(isShowAddunitPage){
                isShowAddunitPage = false;
            }
        }

        if(Utility.this_pkname.equals("WG_EBELL")){

            EbellUtilCheck.RestAPI restAPI = EbellUtilCheck.RestAPI.getInstance();
            if(restAPI.restApitClient != null) {
                restAPI = EbellUtilCheck.RestAPI.getInstance();
                restAPI.restApitClient = null;
            }

            restAPI = EbellUtilCheck.RestAPI.getInstance();
            restAPI.createRetrofit();
            ebell_atoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            ebell_rtoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

            // When the login auth value equals "3004", the code from the login result is used.
            // Otherwise the code saved in preferences is used, and an empty string when none is
            // saved.
            if ("3004".equals(EbellUtilCheck.RestAPI.loginOkIdAuth)) {
                selected_superCode = EbellUtilCheck.RestAPI.loginOkIdSuperCode;
            } else {
                selected_superCode = SharedPreference.getSharedPreference(mypoint, "EBELL_OK_SELECT_SUPERCODE", "");
            }
            if (isRefresh) {
                isRefresh = false;
            } else {
                // Requests the server list first, then refreshes locally. The server call is
                // asynchronous, so the local refresh runs before its result comes back.
                getUnitList_ebell();

                if (activityIdx == 1)
                {
                	refreshList(true,true);
                }

                else {
                    if(lastUnitParm == null) {
                        refreshList(false,true);
                    } else {
                        refreshList(true,true);
                    }
                }
            }
            if(isShowAddunitPage){
                isShowAddunitPage = false;
            }
        } else {
			// Passcode and fingerprint completion flags are read from preferences. They decide
			// whether the reconnect path or the ordinary refresh path runs.
			boolean finger_finish = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_FINISH", false);
			int passcode_finish = SharedPreference.getIntSharedPreference(mypoint, "PASSCODE_FINISH", 0);
        	// Runs once per unlock: both finish flags are cleared at once, so a later resume
        	// without a new unlock takes the plain refresh branch.
        	if ((passcode==1 && passcode_finish==1) || (bFingerAuth && finger_finish)) 
        	{
        		SharedPreference.putSharedPreference(mypoint, "PASSCODE_FINISH", 0);
    			SharedPreference.putSharedPreference(mypoint, "FINGER_FINISH", false);
    			// When the app was started from a notification, the reconnect is skipped. The list
    			// is refreshed instead, and ActNotiList gets message 1002.
    			if (StartTabView.chkNoti == false) 
    			{
    				if (isShowAlert == false)
    				{
    					lastUnitConnect();
    				}
			  
    			}
    			else
    			{        	
    				if (isRefresh) {
                        isRefresh = false;
                    } else {

                        if (activityIdx == 1)
                        {
                        	refreshList(false,true);
                        }

                        else {
                            if(lastUnitParm == null) {
                                refreshList(false,true);
                            } else {
                                refreshList(true,true);
                            }
                        }

                    }
    				if(isShowAddunitPage){
                        isShowAddunitPage = false;
                    
                    }
					// Sends the same message 1002 as the permission grant, so ActNotiList reacts
					// the same way.
					Message msg	= ActNotiList.handler.obtainMessage(1002);
					ActNotiList.handler.sendMessage(msg);
				}
			}
        	else 
        	{
    			if (isRefresh) {
                    isRefresh = false;
                } else {

                    if (activityIdx == 1) {
                        refreshList(false,true);
                    } else {
                        if(lastUnitParm == null) {
                            refreshList(false,true);
                        } else {
                            refreshList(true,true);
                        }
                    }

                }
    			if(isShowAddunitPage){
                    isShowAddunitPage = false;

                }
        	}      
        }
        
        super.onResume();
    }
    
    public int cnt = 0;
    /**
     * The menu's Refresh item reloads every unit from the database and starts discovery again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == OPTION_MENU_REFRESH){
    		refreshList(true,true);
    	}
    	return super.onOptionsItemSelected(item);
    }

    /**
     * skipDeinit false tears down P2PConnector first. The process is then killed, so nothing after
     * this call runs.
     */
    private void processTerminate(boolean skipDeinit)
    {
        if (!skipDeinit)
        {
            P2PConnector.getInstance().Deinitialize();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	/**
	 * Registers the two local receivers and the presence listener. unregisterReceivers undoes
	 * exactly these three in onDestroy.
	 */
	private void registerReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(
				tokenReceiver, TokenFetcher.INTENT_FILTER);
		localBroadcastManager.registerReceiver(
				presenceReceiver, PresenceEventListener.INTENT_FILTER);
		presenceEventListener = new PresenceEventListener(
				WebEye.this);
		presenceEventListener.register();
	}

	private void unregisterReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(tokenReceiver);
		localBroadcastManager.unregisterReceiver(presenceReceiver);
		presenceEventListener.unregister();
	}

	/**
	 * The Firebase token is fetched asynchronously. On success it is stored under NotiToken and
	 * SendUnitListToServer is called. On failure only a warning is logged and deviceToken keeps
	 * its old value.
	 */
	private void updateToken() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("MyCCTV(UnitList)", "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();
						deviceToken = token;
						SharedPreference.putSharedPreference(
								mypoint,
								"NotiToken",
								deviceToken);
						SendUnitListToServer();
					}
				});
	}

	/**
	 * The ids are 1 for the mobile-data warning, 2 for delete confirmation, 3 for the account
	 * prompt and 101 for no connection. Activity keeps each built dialog and reuses it, which is
	 * why dialog 3 is removed after use.
	 */
	@Override
	protected Dialog onCreateDialog(int nID) {
		// Any dialog built here sets the flag, and that blocks the automatic last-unit reconnect.
		isShowAlert = true;
		switch (nID) {
		case 1:
			View layout = LayoutInflater.from(this).inflate(R.layout.showchecker, null);
			final CheckBox dontShowAgain = (CheckBox)layout.findViewById(R.id.skip);
			return new AlertDialog.Builder(this).setIcon(null).setView(layout).setMessage(R.string.Your_device_is_connected_with_3G_You_can_be_charged_data_fees)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The checkbox stores 1 in DO_NOT_SHOW_MOBILE_ALERT. onCreate and
							// showMobileAlert read that value.
							if(dontShowAgain.isChecked()){
								SharedPreference.putSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 1);
							}
							// With a saved unit and nunituse 0, the app reconnects to it. In every
							// other case the screen is built.
							if(lastUnitParm != null){
								if(nunituse == 0){
									lastUnitConnect();
								}
								else{
									Message msg = createhandler.obtainMessage();
									createhandler.sendMessage(msg);	
								}
							}
							else{
								Message msg = createhandler.obtainMessage();
								createhandler.sendMessage(msg);	
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel, and dismissing with back, both end the app, since the user
							// did not accept mobile data use.
							processTerminate(false);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							processTerminate(false);
						}
					}).create();
		// Delete confirmation. The WG_KPS title uses its own string.
		case 2:
			int message = R.string.unit_delete;
			if(Utility.this_pkname.equals("WG_KPS")) { message = R.string.kps_unit_delete;}
			return new AlertDialog.Builder(this).setIcon(null).setTitle(message)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// For WG_KPS the local database is not changed here. The serial is
							// sent with setUnitList, and a 200 reply triggers getUnitList, which
							// rebuilds the rows from the server.
							if(Utility.this_pkname.equals("WG_KPS")) {
								if(deletePosition != -1)
								{
									unitData curdata = arrUnitData.get(deletePosition);
									kps_deletePosition = deletePosition;
									kps_serial = curdata.str_serial;
									deletePosition = -1;
								}
								setUnitList();
							}
							else{
								if(deletePosition != -1)
								{
									unitData curdata = arrUnitData.get(deletePosition);

									deletePosition = -1;
									// The row is deleted by its database id. For a parent unit
									// (win_dvr 1), its stored sub units are removed too, keyed by
									// the same id, and the list is reloaded without discovery.
									dbAdapter.deleteNote(curdata.dbId);

									if(curdata.win_dvr == 1)
										RdsSubUnitDatabaseManage(true,curdata.dbId,arrUnitData);
									refreshList(true,false);
								}
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).create();

		// The account prompt is filled from tempUnit, so tempUnit must be set before showDialog(3)
		// is called.
		case 3 :
			AccountDialog = new Dialog(this);
			AccountDialog.setContentView(R.layout.alert_ask_id);
			AccountDialog.setTitle(R.string.Please_Login);
			btnAccountDialog_OK = (Button) AccountDialog.findViewById(R.id.okdialogbutton);
			btnAccountDialog_OK.setOnClickListener(btnAccountDialog_OKOnClickListener);
			btnAccountDialog_Cancel = (Button) AccountDialog.findViewById(R.id.canceldialogbutton);
			btnAccountDialog_Cancel.setOnClickListener(btnAccountDialog_CancelOnClickListener);
			EditTextAccountID = (EditText) AccountDialog.findViewById(R.id.username_edit);
			EditTextAccountPW = (EditText) AccountDialog.findViewById(R.id.password_edit);

			EditTextAccountID.setText(tempUnit.str_id);
			EditTextAccountPW.setText(tempUnit.str_pw);

			return AccountDialog;
		// No-connection notice. Both OK and cancel continue by building the screen.
		case 101:
			View layout3G = LayoutInflater.from(this).inflate(R.layout.showchecker_2, null);
			return new AlertDialog.Builder(this).setIcon(null).setView(layout3G).setMessage(R.string.Your_device_isnt_connected_with_3G_or_WiFi_Please_Check_your_connection)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Message msg = createhandler.obtainMessage();
							createhandler.sendMessage(msg);	
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Message msg = createhandler.obtainMessage();
							createhandler.sendMessage(msg);	
						}
					}).create();
		default:
			break;
		}

		return null;
	}
	
	/**
	 * Runs after the account OK button. It saves tempUnit with the new credentials, removes dialog
	 * 3, then either opens a single unit (win_dvr 0) or toggles a parent's site rows (win_dvr 1).
	 */
	private void handleMonitorMessage(Message msg)  {
		
		dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
		tempUnit.str_model,tempUnit.str_name,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
		tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
		Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));

		// Removed so the next prompt is built again from the then-current tempUnit.
		removeDialog(3);
		AccountDialog = null;

		switch(tempUnit.win_dvr)
		{
		case 0:
			
			dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
			tempUnit.str_model,tempUnit.str_name,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
			tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
			Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));


			Intent intent;
			// p2p units open ChannelPickerP2P. Every other discovery type opens ChannelPicker.
			if(tempUnit.discovery_type.equals("p2p")){
				intent = new Intent(mypoint,
						ChannelPickerP2P.class);
			}
			else {
				intent = new Intent(mypoint,
						ChannelPicker.class);
			}
			// With SERVICE_CHANNEL_SETTING 0, the unit's own service channel is passed. Any other
			// value passes 0.
			int use_service = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);
			intent.putExtra("bssluse", tempUnit.istls);
			intent.putExtra("add_alias", tempUnit.str_alias);
			intent.putExtra("add_ip", tempUnit.str_ip);
			intent.putExtra("add_port", Integer.toString(tempUnit.num_port));
			intent.putExtra("add_id", tempUnit.str_id);
			intent.putExtra("add_pw", tempUnit.str_pw);
			intent.putExtra("win_dvr", tempUnit.win_dvr);
			intent.putExtra("cnt_channel", Integer.toString(tempUnit.cnt_channel));
			intent.putExtra("channel_enable", tempUnit.ChannelEnable[0]);
			if(use_service == 0)
				intent.putExtra("service_channel",tempUnit.serviceChannel);
			else
				intent.putExtra("service_channel",0);

			if(tempUnit.magic != null)
				intent.putExtra("add_magic", tempUnit.magic);
			else {Log.w("MyCCTV(UnitList)", "magic number is null");}

			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started through the parent activity with request code 0. getParent() returns null
			// when this activity is not embedded, so this launch needs it hosted inside a parent.
			getParent().startActivityForResult(intent, 0);

			break;
		case 1:
			// Expanding fetches the site list only when none is cached; its result comes back
			// through FindSubUnitList. With a cached list, refreshList(false,false) inserts the
			// children.
			if(tempUnit.Expand == 0)
			{
				tempUnit.Expand = 1;
				if(tempUnit.sitelist == null)
				{
					GetUnitListNetCtrl mGetv = new GetUnitListNetCtrl(tempUnit,WebEye.this);
					mGetv.GetUnitList();
				}
				else
					refreshList(false,false);
			}
			else
			{
				// Collapsing removes at most sitelist.size() child rows right after the parent.
				// Example: a parent at 3 with two sites and children at 4 and 5 removes index 4
				// twice; it stops early at the first row that is not a child.
				tempUnit.Expand = 0;
				if(tempUnit.sitelist != null)
				{
					int position = arrUnitData.indexOf(tempUnit);
					for (int i=0; position >= 0 && i < tempUnit.sitelist.size(); i++)
					{
						if (arrUnitData.size() > (position+1) && arrUnitData.get(position+1).win_dvr == 2) {
							arrUnitData.remove(position+1);
						} else {
							break;
						}
					}
					// The list is redrawn through the last adapter added, which is the one
					// currently set on the list view after a reload.
					EfficientAdapter tADP = arrAdpater.get(arrAdpater.size()-1);

					tADP.notifyDataSetChanged();
				}
			}

			dbAdapter.updateNote(Long.parseLong(tempUnit.dbId),tempUnit.str_ip,tempUnit.str_alias, Integer.toString(tempUnit.num_port),tempUnit.str_id,tempUnit.str_pw,
			tempUnit.str_model,tempUnit.str_name,tempUnit.str_serial,Integer.toString(tempUnit.cnt_channel),
			tempUnit.wrs_server,tempUnit.wrs_group,tempUnit.discovery_type,Integer.toString(tempUnit.win_dvr),
			Integer.toString(tempUnit.Expand),Integer.toString(tempUnit.NotiReceive));						

			break;				
		}						
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
    }
	

	/**
	 * Shows the server notice in a WebviewDialog. It gives up when the body is empty or when the
	 * NEXT_NOTI_TIME preference lies in the future.
	 */
	private void handleShowNotiMessage(Message msg) {
		
		String locale;

		if(mNotiInfo.length() <= 0)
			return;
		
		long nextNotiTime = SharedPreference.getLongSharedPreference(mypoint,
				"NEXT_NOTI_TIME", 0);
		
		if( nextNotiTime != 0){
			// The stored time is compared in seconds. For example, 5000 ms gives 5, which must not
			// be below the saved value for the notice to show.
			long currentTime = System.currentTimeMillis();
			currentTime = currentTime / 1000;
			if(currentTime < nextNotiTime)
				return;
		}
		
		try{
		// The body must be JSON with enable, ko, en and ja keys. A missing key or invalid text
		// throws and is caught below, so nothing is shown.
		JSONObject jsonNoti = new JSONObject(mNotiInfo);
		int enable = jsonNoti.getInt("enable");
		String msg_default,msg_ko,msg_en,msg_ja;
		
		if(enable == 0)
			return;
		
		msg_ko = jsonNoti.getString("ko");
		msg_en = jsonNoti.getString("en");
		msg_ja = jsonNoti.getString("ja");
		
		// English is the default. A ko locale switches to the Korean text even when it is empty,
		// and then nothing is shown. A ja locale switches only when the Japanese text is
		// non-empty, otherwise English stays.
		msg_default = msg_en;
		
		locale = this.getResources().getConfiguration().locale.getLanguage();
			 
        if(locale.compareToIgnoreCase("ko") == 0){
        	msg_default = msg_ko;
        }else{
        	if(locale.compareToIgnoreCase("ja") == 0)
        	{
        		if(msg_ja.length() > 0)
        			msg_default = msg_ja;
        	}
        }
        
        if(msg_default.length() >0){
        	WebviewDialog infoDlg = new WebviewDialog(mypoint,msg_default,true,true);
        	infoDlg.show();	
        }
        
		}
		catch(Exception e)  
        { 
            e.printStackTrace();
        }
		
	}
	
	/**
	 * Lines are joined with no separator, so a body "a\nb" becomes "ab". The stream is closed here
	 * as well.
	 */
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    String result = "";
	    while((line = bufferedReader.readLine()) != null)
	        result += line;

	    inputStream.close();
	    return result;

	}
	
	/**
	 * Runs on a background thread started by handleCreateMessage. It always posts showNotiHandler
	 * at the end, even after a failure, so the handler must cope with an empty mNotiInfo.
	 */
	private String GET(String url){
		InputStream inputStream = null;
		String result = "";
		HttpClient httpclient = null;
		
		try {
	  
	        // create HttpClient
	        httpclient = new DefaultHttpClient();
	  
	        // make GET request to the given URL
	        HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	  
	        // receive response as inputStream
	        inputStream = httpResponse.getEntity().getContent();
	        
	        // convert inputstream to string
	        if(inputStream != null)
	            result = convertInputStreamToString(inputStream);
	        else
	            result = "inputStream not valid";
	        
	        // A null content stream stores the literal "inputStream not valid". That text is not
	        // JSON, so the JSON parse in handleShowNotiMessage throws, the exception is caught
	        // there, and nothing is shown.
	        mNotiInfo = result;
	        
	    } catch (Exception e) { 
	    	mNotiInfo = "";
	    	e.printStackTrace();
	    }
		if(inputStream != null)
			try { inputStream.close(); } catch (IOException e) { }
		if(httpclient != null)
			httpclient.getConnectionManager().shutdown();
		Message msg = showNotiHandler.obtainMessage();
    	showNotiHandler.sendMessage(msg);
	     
		return result;
	}

		/**
		 * Builds the screen: layout, list listeners, the buttons for the current package name, and
		 * the notice fetch. It then handles a launch from a notification.
		 */
		private void handleCreateMessage(Message msg) {
			// Replaces the whole content view. Running this method again resets the list view and
			// every button listener.
			setContentView(R.layout.main);
			listView = (DragAndDropListView)findViewById(R.id.list);
			listView.setDragListener(this);
			listView.setDropListener(this);

			TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
			if (Utility.this_pkname.equals("WG_KPS"))
				navi_title.setText(R.string.kps_Unit_List);
			if (Utility.this_pkname.equals("WG_EBELL"))
				navi_title.setText(R.string.kps_Unit_List);

			/* 등록된 기기 업데이트 */
			if (lastUnitParm == null) {
				// With a saved last unit the reload is left to the reconnect paths, which avoids
				// starting discovery twice.
				refreshList(true, true);
			}

			/* 시스템 공지사항 업데이트 */
			Thread thSubject = new Thread() {
				public void run() {
					// The address is taken from the notice.url system property when set, otherwise
					// the built-in default is used.
					GET(System.getProperty("notice.url", "http://ns.camvendor.example/NOTIFICATION/check_noti.php"));
				}
			};
			thSubject.start();

			/* Unit+의 기기하단 메뉴 */
			final ImageButton btn_add = (ImageButton) mypoint.findViewById(R.id.Button01);
			if (Utility.this_pkname.equals("WG_EBELL"))
				btn_add.setVisibility(View.GONE);
			// The WG_KPS add button opens the QR scanner. Other builds open AddUnit, and WG_EBELL
			// hides the button.
			if (Utility.this_pkname.equals("WG_KPS")) {
				btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.unit_add_qrcode));
			} else {
				btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_add));
			}

			/*
				유닛 추가 버튼 (오른쪽)
			*/
			btn_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					//KPS : QR코드 등록 스캔 화면 표시
					if (Utility.this_pkname.equals("WG_KPS")) {
						Intent myIntent = qrcodeObj.createScanIntent();
						// This request code must match the QR check in onActivityResult, or scan
						// results are never parsed.
						getParent().startActivityForResult(myIntent, 49374);
					}
					//Unit+
					else {
						if (isShowAddunitPage) {
							return;
						}

						// Adding is refused once the last refresh counted 100 or more top-level
						// units.
						if (unit_count < 100) {
							Intent intent = new Intent(mypoint, AddUnit.class);
							// Adding from arrange mode puts Status back to 0 first.
							if (Status != 0) {
								ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
								TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
								Status = 0;
							}

							/* 추가 (IP장치 검색 종료) */
							P2PConnector.getInstance().EndDiscovery();

							// Discovery stops before leaving, and the flag blocks a second tap
							// until onResume clears it.
							isShowAddunitPage = true;

							getParent().startActivityForResult(intent, 1);
						} else {
							Toast.makeText(getApplicationContext(), R.string.You_are_allowed_to_register_up_to_20_units,
									Toast.LENGTH_LONG).show();
						}
					}

				}
			});

			/*
			 * 유닛 편집 버튼
			 */
			ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
			if (Utility.this_pkname.equals("WG_EBELL"))
				btn_edit.setVisibility(View.GONE);

			btn_edit.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_edit));
			// The edit button enters arrange mode (Status 1): edit and add are hidden and close is
			// shown. Redrawing shows delete icons and drag handles, and leaves out child rows,
			// because refreshList inserts children only when Status is 0.
			btn_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
					ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
					TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);

					if (Status == 0) {
						btn_edit.setVisibility(View.GONE);
						btn_add.setVisibility(View.GONE);
						btn_close.setVisibility(View.VISIBLE);
						Status = 1;
					}

					refreshList(false, false);
				}
			});



			/*
			 * 완료 버튼
			 */
			ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
			// The close button leaves arrange mode, restores the buttons and redraws the rows.
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageButton btn_edit = (ImageButton) mypoint.findViewById(R.id.ccbtn_texts2);
					ImageButton btn_close = (ImageButton) mypoint.findViewById(R.id.btn_close);
					TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);

					btn_close.setVisibility(View.INVISIBLE);
					btn_edit.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.VISIBLE);
					Status = 0;

					refreshList(false, false);
				}
			});

			/**
			 * KPS,본사용 업데이트 버튼(왼쪽)
			 */
			final ImageButton btn_refresh = (ImageButton) mypoint.findViewById(R.id.btn_refresh);

			/*
			 * NOTI 값은 알림에서 실행되었는지 여부
			 */
			Boolean isNoti = false;
			// The NOTI extra tells whether the app was started from a notification. Without
			// extras, isNoti stays false.
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				isNoti = extras.getBoolean("NOTI");
			}

			/*
			 * 알림에서 실행되지 않은 경우
			 */
			if (!isNoti) {
				// A normal launch resets the notification count and clears the launcher badge.
				// Badge errors are only logged.
				aController.set_noti_count();

				try {
					ShortcutBadger.removeCount(getApplicationContext());
				} catch (Exception e) {
					Log.e("MyCCTV(UnitList)", "ShortCut Badger Error : " + e.getMessage());
				}

				// For the two server builds the flag is set on purpose here, so the list reloads
				// below and the later reconnect checks stay off.
				if (Utility.this_pkname.equals("WG_KPS")) {
					isShowAlert = true;
				}
				if (Utility.this_pkname.equals("WG_EBELL")) {
					isShowAlert = true;
				}

				if (isShowAlert) {
					refreshList(true, true);
				}

				// The remaining code handles a notification launch only.
				return;
			}

			/*
			 *statusbar에서 넘어들어온 정보이면 notification을 모두 않보이게 한후 Notification데이타를 실행시킨다.
			 */
			aController.set_noti_count();

			try {
				/** statusbar message remove */
				NotificationManager notificationManager = (NotificationManager) mypoint.getSystemService(NOTIFICATION_SERVICE);
				// Cancels the posted status bar notification by its id before the event is shown.
				notificationManager.cancel(R.id.app_notification_id);
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("MyCCTV(UnitList)", "ShortCut Badger Error : " + e.getMessage());
			}

			// These extras must be present as numeric strings. A missing PORT or CHANNEL throws
			// out of this method before any dialog is shown.
			final String tempIP = extras.getString("IP");
			final int tempPort = Integer.parseInt(extras.getString("PORT"));
			final String tempSerial = extras.getString("SERIAL");
			final int tempChannel = Integer.parseInt(extras.getString("CHANNEL"));
			// TIME is read as a double and cut to an int when passed on, so "12.9" becomes 12.
			final double tempTime = Double.parseDouble(extras.getString("TIME"));
			Integer.parseInt(extras.getString("CODE"));

			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
			builder.setTitle("Your Title");
			builder.setMessage("Notification Event").setCancelable(true)
					.setPositiveButton("Live", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int index = 0;
							unitData mapData = null;
							boolean isP2PPlayer = false;
							// Finds the unit for the event. win_dvr 0 matches by serial or by ip
							// plus port; 2 matches by serial; 3 matches by ip plus port and also
							// selects the P2P player. If no row matches, index ends equal to the
							// size.
							for (index = 0; index < arrUnitData.size(); index++) {
								mapData = arrUnitData.get(index);

								if (mapData.win_dvr == 0) {
									if (mapData.str_serial != null && mapData.str_ip != null) {
										if (mapData.str_serial.equals(tempSerial) || (mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort))
											break;
									} else if (mapData.str_serial == null && mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort) {
										break;
									}
								} else if (mapData.win_dvr == 2) {
									if (mapData.str_serial.equals(tempSerial))
										break;
								} else if (mapData.win_dvr == 3) {
									if (mapData.str_ip.equals(tempIP) && mapData.num_port == tempPort) {
										isP2PPlayer = true;
										break;
									}
								} else {
									Log.d("", "");
								}

							}

							// mapData still holds the last row when nothing matched, so the index
							// check is what tells a real match.
							if (index != arrUnitData.size() && mapData != null) {
								boolean notFindError = false;

								/* DISCOVERY check */
								if (mapData.discovery_type != null) {
									// Only checked when the unit has a discovery type. bFind 1
									// continues, 4 reports a login failure, and any other value
									// reports a discovery failure.
									switch (mapData.bFind) {
										case 1:
											break;
										case 4:
											Toast.makeText(getApplicationContext(), R.string.Failed_to_login, Toast.LENGTH_LONG).show();
											notFindError = true;
											break;
										default:
											Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
											notFindError = true;
											break;
									}
								}

								if (!notFindError) {
									Intent nextIntent;
									// The monitor screen is chosen by the match: ActMonitorP2P for
									// a win_dvr 3 match, ActMonitor otherwise.
									if (isP2PPlayer) {
										nextIntent = new Intent(mypoint, ActMonitorP2P.class);
									} else {
										nextIntent = new Intent(mypoint, ActMonitor.class);
									}
									nextIntent.putExtra("bssluse", mapData.istls);
									nextIntent.putExtra("add_alias", mapData.str_alias);
									nextIntent.putExtra("add_ip", mapData.str_ip);
									nextIntent.putExtra("add_port", Integer.toString(mapData.num_port));
									nextIntent.putExtra("add_id", mapData.str_id);
									nextIntent.putExtra("add_pw", mapData.str_pw);
									nextIntent.putExtra("win_dvr", Integer.toString(mapData.win_dvr));
									nextIntent.putExtra("add_serial", mapData.str_serial);
									nextIntent.putExtra("channelNum", tempChannel);
									nextIntent.putExtra("cnt_channel", Integer.toString(mapData.cnt_channel));
									nextIntent.putExtra("channel_picker", 100);
									nextIntent.putExtra("playTime", (int) tempTime);

									if (mapData.magic != null) {
										nextIntent.putExtra("add_magic", mapData.magic);
									} else {
										Log.w("Listener", "magic number is null");
									}

									startActivity(nextIntent);
								}
							} else {
								// The text for no match depends on the package name: the server
								// builds share one string and other builds use their own.
								if (Utility.this_pkname.equals("WG_KPS")) {
									Toast.makeText(getApplicationContext(),
											R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								} else if (Utility.this_pkname.equals("WG_EBELL")) {
									Toast.makeText(getApplicationContext(),
											R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
								}
							}

						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

	/**
	 * Handler for a button defined in the layout. It does the same as the non-QR add path,
	 * including the 100-unit cap and the stop of discovery.
	 */
	public void btnAddUnit(View view) {
		if(isShowAddunitPage) {
			return;
		}
		if(unit_count < 100 )
		{
			Intent intent = new Intent(mypoint, AddUnit.class);
			if(Status != 0 ) {
				TextView navi_title = (TextView) mypoint.findViewById(R.id.text_unitlist);
				Status = 0;
			}

			/* 추가 (IP장치 검색 종료) */
			P2PConnector.getInstance().EndDiscovery();

			isShowAddunitPage = true;
			getParent().startActivityForResult(intent, 1);

		}else{
			Toast.makeText(getApplicationContext(), R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The server builds fetch the remote list behind a progress dialog, and the progress is hidden
	 * in refreshList. Other builds reload the local database with discovery.
	 */
	public void btnRefresh(View view) {

		/* KPS : 원격 리스트 업데이트 요청 */
		if (Utility.this_pkname.equals("WG_KPS")) {
			dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
			kpsProgress.isProgress(true, dlgMsg);
			getUnitList();
		} else if(Utility.this_pkname.equals("WG_EBELL")) {
			dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
			ebellProgress.isProgress(true, dlgMsg);
			getUnitList_ebell();
		} else {	//Unit+
			refreshList(true, true);
		}
	}

	/**
	 * Opens the notification history screen as a normal activity, not through the parent.
	 */
	public void btnNotificationList(View view) {
		Intent intent = new Intent(mypoint,ActNotiList.class);
		startActivity(intent);
	}

//////////////////////////////////////////////////////////////////////////
	public void showSettingPage(int index) {
		// The index must be a valid row; the setting button's tag supplies it.
		unitData unit = arrUnitData.get(index);
		String url;

		// Only a unit found by discovery (bFind 1) has a usable address for the web setup page.
		if(unit.bFind != 1) {	//except normal only
			Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
			return;
		}

		// Port 80 is left out of the host part. Any other port follows a colon, for example port
		// 8080 gives host:8080. The id and password are placed after the # part of the address.
		if(unit.num_port == 80){
			url = String.format("http://%s/#/cfgLogin?id=%s&pass=%s", unit.str_ip, unit.str_id, unit.str_pw);
		}
		else{
			url = String.format("http://%s:%d/#/cfgLogin?id=%s&pass=%s", unit.str_ip, unit.num_port, unit.str_id, unit.str_pw);
		}

		WebviewDialog testDialog = new WebviewDialog(mypoint, url, true, false);
		testDialog.show();
	}

	/*********************************************************************************
	 * Description: show remote dvr activity
	 *********************************************************************************/
	public void showRemoteDVRActivity(int index) {
		// For a child row, unit.parent must be set; refreshList sets it when it inserts children.
		unitData unit = arrUnitData.get(index);

		Intent intent = new Intent(mypoint, SessionActivity.class);

		intent.putExtra("add_alias", unit.str_alias);
		// child unit: connect through its parent
		if(unit.win_dvr == 2) {
			// The parent's address and credentials are used to connect, and the child's serial
			// picks the site.
			intent.putExtra("add_ip", unit.parent.str_ip);
			intent.putExtra("add_port", Integer.toString(unit.parent.num_port));
			intent.putExtra("add_id", unit.parent.str_id);
			intent.putExtra("add_pw", unit.parent.str_pw);
			intent.putExtra("add_serial", unit.str_serial); //child serial
		} else {
			intent.putExtra("add_ip", unit.str_ip);
			intent.putExtra("add_port", Integer.toString(unit.num_port));
			intent.putExtra("add_id", unit.str_id);
			intent.putExtra("add_pw", unit.str_pw);
		}

		intent.putExtra("bssluse", unit.istls);
		intent.putExtra("win_dvr", unit.win_dvr);
		intent.putExtra("cnt_channel", Integer.toString(unit.cnt_channel));
		intent.putExtra("channel_enable", unit.ChannelEnable[0]);

		if (unit.magic != null) {
			intent.putExtra("add_magic", unit.magic);
		} else {
			Log.w("MyCCTV(UnitList)", "magic number is null");
		}

		getParent().startActivityForResult(intent, 0);
	}//end of showRemoteDVRActivity()


	/**
	 *
	 * KPS nonce요청
	 * callidx : 0(리스트업데이트), 1(디바이스 이름설정), 2(QR코드 유닛 등록), 6(등록된 유닛 수정)
	 * */
	public void reqNonce(final int callidx) {
		// First step of the WG_KPS re-login chain. It clears resNonce, asks for a nonce with the
		// device key, and on 200 calls reqLogin with the same callidx.
		try{
			dlgMsg = mypoint.getString(R.string.kps_reconnect_msg);
			kpsProgress.isProgress(true, dlgMsg);

			// Creates the Retrofit client on demand, because onStop may have dropped it.
			if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
				KpsUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			KpsUtilCheck.resNonce = "";

			JsonObject json = new JsonObject();
			// The device key is nonceGbn followed by did. The same value is sent in the login and
			// token refresh bodies.
			json.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

			retrofit2.Call<KpsUtilCheck.Res_OneBody> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.nonce(json);

			call.enqueue(new retrofit2.Callback<KpsUtilCheck.Res_OneBody>() {
				@Override
				public void onResponse(retrofit2.Call<KpsUtilCheck.Res_OneBody> call, retrofit2.Response<KpsUtilCheck.Res_OneBody> response) {
					KpsUtilCheck.Res_OneBody result = response.body();
					int stauts_code = response.raw().code();

					if (stauts_code == 200) {
						KpsUtilCheck.resNonce = result.getResultDetail();

						call.cancel();
						reqLogin(callidx);	//로그인(토큰 생성) 요청

					} else {
						// On failure, a list update (callidx 0) falls back to rediscovering the
						// local rows, so the list does not stay behind the progress.
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0)
							refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<KpsUtilCheck.Res_OneBody> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					if (callidx == 0)
						refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});

		} catch (IllegalArgumentException e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 *
	 * KPS 다시로그인
	 * callidx : 0(리스트업데이트), 1(디바이스 이름설정), 2(QR코드 유닛 등록), 6(등록된 유닛 수정)
	 * */
	public void reqLogin(final int  callidx) {

		// Uses the last credentials saved at login. reqNonce must already have stored resNonce,
		// since it is part of the hashed password.
		final String reLoginId = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_ID", "");
		final String reLoginPw = SharedPreference.getSharedPreference(mypoint, "KPS_LAST_LOGIN_PW", "");

		try {
			if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
				KpsUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			JsonObject json = new JsonObject();
			json.addProperty("userid", reLoginId);
			// The password sent is sendPassEncrypt(nonce + sendPassEncrypt(pw)), so the result
			// depends on the nonce fetched just before.
			json.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce + KpsUtilCheck.sendPassEncrypt(reLoginPw)));
			json.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

			retrofit2.Call<KpsUtilCheck.Res_Login> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.login(json);

			call.enqueue(new retrofit2.Callback<KpsUtilCheck.Res_Login>() {
				@Override
				public void onResponse(retrofit2.Call<KpsUtilCheck.Res_Login> call, retrofit2.Response<KpsUtilCheck.Res_Login> response) {
					KpsUtilCheck.Res_Login result = response.body();
					int stauts_code = response.raw().code();

					// On 200 the credentials and tokens are saved, and the request that started
					// the chain is resumed.
					if (stauts_code == 200) {
						KpsUtilCheck.setSaveLoginInfo(mypoint, reLoginId, reLoginPw);
						KpsUtilCheck.setToken(mypoint,
								result.getResultAccessToken(),
								result.getResultTokenType(),
								result.getResultExpires(),
								result.getResultRefreshToken());

						// Rebuilt from the RestAPI statics so that the resumed request below uses
						// the new header values.
						kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
						kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

						call.cancel();

						// callidx chooses the resumed request: 0 unit list, 1 rename, 2 QR add, 6
						// serial update. Any other value only logs in.
						if (callidx == 0) getUnitList();
						else if (callidx == 1) setDvrName();
						else if (callidx == 2) addQrcodeUnit();
						else if (callidx == 6) setUnitList();

					} else if (stauts_code == 400) {
						// 400 and 401 both send the user to the KpsLogin screen, since the saved
						// credentials were refused.
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();

						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);


					} else if (stauts_code == 401) {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();


						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);


					} else {
						kpsProgress.isProgress(false, dlgMsg);
						if (callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(retrofit2.Call<KpsUtilCheck.Res_Login> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					if (callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		}catch (IllegalArgumentException e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}// end of reqLogin

	/**
	 * Fetches the WG_KPS unit list. With no token it starts the nonce and login chain with 0,
	 * which comes back here. A 401 refreshes the token and retries. Other errors fall back to
	 * local rediscovery.
	 */
	private void getUnitList()
	{
		try
		{
			// The empty check is on the static token, so a token cleared elsewhere also sends this
			// request through login.
			if (RestAPI.token.equals(""))
			{
				reqNonce(0);
			}
			else
			{
				RestAPI.getInstance();
				if (RestAPI.restApitClient == null)
				{
					RestAPI.getInstance();
					RestAPI.createRetrofit();
				}
				RestAPI.getInstance();
				Call<Res_UnitList> reqCall = RestAPI.retrofitExService.getUnitList(kps_atoken, RestAPI.loginOkId);
				reqCall.enqueue(new Callback<Res_UnitList>()
				{
					@Override
					public void onResponse(Call<Res_UnitList> call, Response<Res_UnitList> response)
					{
						Res_UnitList resDatas = response.body();
						final int resCode = response.raw().code();
						if (resCode == 200)
						{
							// A non-empty list is handed to UnitRestore with the database adapter.
							// An empty list clears the local database and reloads, so the screen
							// shows no units.
							if (resDatas.mDatalist.size() > 0)
							{
								KpsUtilCheck.UnitRestore(resDatas, dbAdapter, mypoint);
							}
							else
							{
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list), Toast.LENGTH_SHORT).show();
								KpsUtilCheck.DeleteDb(dbAdapter, mypoint);
								refreshList(true, false);
							}
							kpsProgress.isProgress(false, dlgMsg);
							call.cancel();
						}
						else if (resCode == 400)
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else if (resCode == 401)
						{
							// The call is cancelled before the refresh starts, and reCallIdx 0
							// brings the refresh back to this method.
							call.cancel();
							updateAccessToken(0);
						}
						else if (resCode == 500)
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else
						{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
					}
					@Override
					public void onFailure(Call<Res_UnitList> call, Throwable t)
					{
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						refreshList(false, true);
					}
				});
			}
		}
		catch (IllegalArgumentException e)
		{
			refreshList(false, true);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			refreshList(false, true);
			e.printStackTrace();
		}
	}

    /**
     * Sends kps_serial for the logged-in id; the delete confirmation uses this. A 200 reply
     * reloads the list from the server, and a 401 refreshes the token and retries with 6.
     */
    private void setUnitList()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(6);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                // Restores the login id from saved info when the static is empty, since it is part
                // of the request path.
                if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
                {
                    KpsUtilCheck.setLoginInfo(mypoint);
                }
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.setUnitList(kps_atoken, RestAPI.loginOkId, kps_serial);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        // Only a 200 reply triggers a reload. Error codes show a message and leave
                        // the local rows unchanged.
                        if (resCode == 200)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_req_ok), Toast.LENGTH_SHORT).show();
                            call.cancel();
                            getUnitList();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 401)
                        {
                            call.cancel();
                            updateAccessToken(6);
                        }
                        else if (resCode == 403)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_403), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 404)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_404), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new name in kps_name for kps_serial. A 200 reply updates the local row through
     * setServerNameUpdate, and a 401 retries with 1 after a token refresh.
     */
    public void setDvrName()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(1);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
                {
                    KpsUtilCheck.setLoginInfo(mypoint);
                }
                // The body keys are userid, serial and device_name.
                JsonObject jsonOb = new JsonObject();
                jsonOb.addProperty("userid", RestAPI.loginOkId);
                jsonOb.addProperty("serial", kps_serial);
                jsonOb.addProperty("device_name", kps_name);
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.changeName(kps_atoken, jsonOb);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        if (resCode == 200)
                        {
                            // The row is changed locally only after the server accepts the name,
                            // so the two stay in step.
                            setServerNameUpdate();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        }
                        else if (resCode == 401)
                        {
                            updateAccessToken(1);
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        }
                        call.cancel();
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
		}
	}

    /**
     * Registers a unit scanned from a QR code. A 200 reply reloads the list from the server.
     */
    public void addQrcodeUnit()
    {
        try
        {
            if (RestAPI.token.equals(""))
            {
                reqNonce(2);
            }
            else
            {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null)
                {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                JsonObject jsonOb = new JsonObject();
                jsonOb.addProperty("serial", kps_qrSerial);
                // The mac is lowercased before sending, so "AA:BB" is sent as "aa:bb".
                jsonOb.addProperty("mac", kps_qrMac.toLowerCase());
                RestAPI.getInstance();
                Call<Res_Api> reqCall = RestAPI.retrofitExService.addQrcode(kps_atoken, RestAPI.loginOkId, jsonOb);
                reqCall.enqueue(new Callback<Res_Api>()
                {
                    @Override
                    public void onResponse(Call<Res_Api> call, Response<Res_Api> response)
                    {
                        Res_Api resDatas = response.body();
                        final int resCode = response.raw().code();
                        // 403 has its own message string for this request. Other codes use the
                        // shared error strings.
                        if (resCode == 200)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_ok), Toast.LENGTH_SHORT).show();
                            call.cancel();
                            getUnitList();
                        }
                        else if (resCode == 400)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 401)
                        {
                            call.cancel();
                            updateAccessToken(2);
                        }
                        else if (resCode == 403)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_unit_403), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else if (resCode == 500)
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                    }
                    @Override
                    public void onFailure(Call<Res_Api> call, Throwable t)
                    {
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                });
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	// reCallIdx picks the request retried after a successful refresh:
	// 0 unit list, 1 unit name, 2 QR code unit, 6 unit serial
	public void updateAccessToken(final int reCallIdx)
	{
		try
		{
			RestAPI.getInstance();
			if (RestAPI.restApitClient == null)
			{
				RestAPI.getInstance();
				RestAPI.createRetrofit();
			}
			if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
			{
				KpsUtilCheck.setLoginInfo(mypoint);
			}
			JsonObject jsonOb = new JsonObject();
			jsonOb.addProperty("userid", RestAPI.loginOkId);
			jsonOb.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
			RestAPI.getInstance();
			// The refresh request carries kps_rtoken in its header. On 200 the new access token,
			// type and expiry go into preferences and the RestAPI statics, kps_atoken is rebuilt,
			// and the request chosen by reCallIdx is sent again.
			Call<Res_TokenUpdate> reqCall = RestAPI.retrofitExService.updateToken(kps_rtoken, jsonOb);
			reqCall.enqueue(new Callback<Res_TokenUpdate>()
			{
				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response)
				{
					Res_TokenUpdate resDatas = response.body();
					final int resCode = response.raw().code();
					if (resCode == 200)
					{
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN", resDatas.getResultAccessToken());
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TYPE", resDatas.getResultTokenType());
						SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TIME", resDatas.getResultExpires());
						RestAPI.token = resDatas.getResultAccessToken();
						RestAPI.tokenType = resDatas.getResultTokenType();
						RestAPI.tokenTime = resDatas.getResultExpires();
						kps_atoken = RestAPI.tokenType + " " + RestAPI.token;
						call.cancel();
						if (reCallIdx == 0)
						{
							getUnitList();
						}
						else if (reCallIdx == 1)
						{
							setDvrName();
						}
                        else if (reCallIdx == 2)
                        {
                            addQrcodeUnit();
                        }
						else if (reCallIdx == 6)
                        {
                            setUnitList();
                        }
                    }
                    else if (resCode == 400)
                    {
                        // For 400 and 500 only a list update (0) refreshes locally; other indexes
                        // stop with no message.
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                    else if (resCode == 500)
                    {
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
                        call.cancel();
                        if (reCallIdx == 0)
                        {
                            refreshList(false,true);
                        }
                    }
                }
                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t)
                {
                    call.cancel();
                    if (reCallIdx == 0)
                    {
                        refreshList(false,true);
                    }
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Shows a rename dialog prefilled with kps_name. OK with text stores it and calls setDvrName.
	 * OK with an empty field only shows a toast, and the dialog closes anyway.
	 */
	private void editDvrName()
	{
		final EditText dvrName = new EditText(mypoint);
		dvrName.setText(kps_name);
		dvrName.setInputType(InputType.TYPE_CLASS_TEXT);
		dvrName.setSingleLine(true);
		FrameLayout container = new FrameLayout(mypoint);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 40 dp margin is converted to pixels for this screen, for example 80 px at a density
		// of 2.0.
		int v = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics() );
		params.leftMargin = v;
		params.rightMargin = v;
		params.topMargin = v;
		params.bottomMargin = v;
		dvrName.setLayoutParams(params);
		container.addView(dvrName);
		// showSoftInput is posted so it runs once the field is attached and focused. Called at
		// once, the keyboard may not open.
		dvrName.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFoucs)
			{
				dvrName.post(new Runnable()
				{
					@Override
					public void run()
					{
						inputMethodManager.showSoftInput(dvrName, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		dvrName.requestFocus();
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon_kps)
		.setTitle(mypoint.getString(R.string.kps_update_unit_name))
		.setView(container)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (dvrName.getText().toString().equals(""))
				{
					Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_add_unit_name),Toast.LENGTH_SHORT).show();
				}
				else
				{
					kps_name = dvrName.getText().toString();
					setDvrName();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Runs after the server accepted a new name. It rewrites the selected database row with only
	 * its alias column replaced, then reloads the list.
	 */
	private void setServerNameUpdate()
	{
		try
		{
			// An index of -1, or a list changed since the tap, throws IndexOutOfBoundsException;
			// that is caught and shown as a toast.
			unitData data = arrUnitData.get(kps_selectUnitIdx);
			Cursor cursor = dbAdapter.fetchNote(Long.parseLong(data.dbId));
			if (null != data.dbId && null != cursor)
			{
				// Cursor columns 1 to 15 are passed in the same order as updateNote's parameters,
				// with column 2 (alias) replaced by the new name.
				dbAdapter.updateNote(Long.parseLong(data.dbId),cursor.getString(1),kps_name,cursor.getString(3),
					cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8),
					cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),cursor.getString(13),
					cursor.getString(14),cursor.getString(15));
				cursor.close();
			}
			Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();
			// Set so that the next onResume does not reload the list a second time.
			isRefresh = true;
			refreshList(true,true);
		}
		catch (IndexOutOfBoundsException e)
		{
			Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On a new thread, registers the unit at kps_deletePosition with the cloud through
	 * JWespWebEyeConfigControl and then disconnects. The position is reset to -1 first, so a
	 * second call does nothing but log.
	 */
	public void setWespCloud()
	{
		try
		{
			new Thread(new Runnable() {
				public void run() {
					try
					{
						if (kps_deletePosition != -1)
						{
							unitData data = arrUnitData.get(kps_deletePosition);
							kps_deletePosition = -1;
							JWespWebEyeConfigControl cRegistration = new JWespWebEyeConfigControl(
									data.str_id, data.str_pw, data.str_ip, data.num_port, data.istls);
							cRegistration.cloudReg();
							cRegistration.disconnect();
						}
						else
						{
							Log.e("MyCCTV(UnitList)", "not registration.");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same nonce step as reqNonce, using the EbellUtilCheck statics that are imported statically
	 * (resNonce, nonceGbn, did).
	 */
	public void reqNonce_ebell(final int callidx) {
		try
		{
			dlgMsg = mypoint.getString(R.string.kps_reconnect_msg);
			ebellProgress.isProgress(true, dlgMsg);

			// RestAPI 객체가 생성 안된 경우
			if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				EbellUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			resNonce = "";

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("devicekey", nonceGbn + did);
			EbellUtilCheck.RestAPI.getInstance().retrofitExService.nonce(gsonObject).enqueue(new Callback<Res_OneBody>() {
				@Override
				public void onResponse(Call<Res_OneBody> call, Response<Res_OneBody> response) {
					//기본적으로 해더, 에러코드, 바디가 존재함
					Res_OneBody res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {
						//resNonce
						resNonce = res.getResultDetail();
						call.cancel();
						// Login follows only after the nonce is stored, because the hashed
						// password includes it.
						reqLogin_ebell(callidx);
					}
					else { // 응답 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_OneBody> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					if(callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		}
		catch (IllegalArgumentException e) {
			ebellProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			ebellProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * WG_EBELL login with the saved credentials. On 200 it also saves the company, auth, code and
	 * check fields from the reply, then resumes callidx 0 (unit list) or 1 (rename).
	 */
	public void reqLogin_ebell(final int callidx) {
		final String reLoginId = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", "");
		final String reLoginPw = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");
		Exception error;
		try
		{
			// RestAPI 객체가 생성 안된 경우
			if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				EbellUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("userid", reLoginId);
			// Same hashing order as reqLogin: the inner hash of the password, prefixed by the
			// nonce, hashed again.
			gsonObject.addProperty("password", sendPassEncrypt(resNonce + sendPassEncrypt(reLoginPw)));
			gsonObject.addProperty("devicekey", nonceGbn + did);
			EbellUtilCheck.RestAPI.getInstance().retrofitExService.login(gsonObject).enqueue(new Callback<Res_Login>() {
				@Override
				public void onResponse(Call<Res_Login> call, Response<Res_Login> response) {
					//기본적으로 해더, 에러코드, 바디가 존재함
					Res_Login res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {
						setSaveLoginInfo(mypoint, reLoginId, reLoginPw, res.getResultAdminCompany(), res.getResultAdminAuth(), res.getResultConvCode(), res.getResultVideoCheck(), res.getResultAdminCheck());
						setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());
						ebell_atoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
						ebell_rtoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

						call.cancel();
						if(callidx == 0)
							getUnitList_ebell();
						else if(callidx == 1)
							setDvrName_ebell();
					}
					else if(response_code == 400) {	// 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();
						// 400 and 401 open the WG_EBELL login screen.
						Intent intent = new Intent(WebEye.this, com.pelvania.MyCCTV.ebell.EbellLogin.class);
						startActivity(intent);
					}
					else if(response_code == 401) {
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();
						Intent intent = new Intent(WebEye.this, com.pelvania.MyCCTV.ebell.EbellLogin.class);
						startActivity(intent);
					}
					else { // 응답 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_Login> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					if(callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
			// Returns here on a normal request so the error display below the catches is skipped.
			return;
		}
		catch (IllegalArgumentException e) {
			try {
				ebellProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			catch (Exception e2) {
				error = e2;
			}
		}
		catch (Exception e) {
			try {
				ebellProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			catch (Exception e2) {
				error = e2;
			}
		}
		// 오류 표시 중 예외가 나면 그 예외로 다시 표시
		ebellProgress.isProgress(false, dlgMsg);
		Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the WG_EBELL unit list using selected_superCode. It behaves like getUnitList for
	 * empty lists, 401 retries and error fallbacks.
	 */
	private void getUnitList_ebell()
	{
		try
		{
			if(EbellUtilCheck.RestAPI.token.equals(""))
				reqNonce_ebell(0);
			else {
				// RestAPI 객체가 생성 안된 경우
				if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
					// RestAPI 초기화
					EbellUtilCheck.RestAPI.getInstance().createRetrofit();
				}

				EbellUtilCheck.RestAPI.getInstance().retrofitExService.getUnitList(ebell_atoken, selected_superCode).enqueue(new Callback<EbellUtilCheck.Res_UnitList>() {
					@Override
					public void onResponse(Call<EbellUtilCheck.Res_UnitList> call, Response<EbellUtilCheck.Res_UnitList> response) {
						//기본적으로 해더, 에러코드, 바디가 존재함
						EbellUtilCheck.Res_UnitList res = response.body();
						int response_code = response.raw().code(); //Response Code=200 신호 정상

						if(response_code == 200) {
							Log.d("MyCCTV(UnitList)", "mDatalist.size() " + res.mDatalist.size());

							// A non-empty list goes to UnitRestore. An empty one clears the
							// database and reloads.
							if(res.mDatalist.size() > 0)
								UnitRestore(res, dbAdapter, mypoint);
							else {
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list), Toast.LENGTH_SHORT).show();
								DeleteDb(dbAdapter, mypoint);
								refreshList(true, false);
							}

							ebellProgress.isProgress(false, dlgMsg);
							call.cancel();
						}
						else if(response_code == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else if(response_code == 401) {
							call.cancel();
							//token refresh 요청
							updateAccessToken_ebell(0);
						}
						else if(response_code == 500) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else {
							// 응답 코드 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
					}

					@Override
					public void onFailure(Call<EbellUtilCheck.Res_UnitList> call, Throwable t) {
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						refreshList(false, true);
					}
				});
			}
		}
		catch (IllegalArgumentException e) {
			refreshList(false, true);
			e.printStackTrace();
		}
		catch (Exception e) {
			refreshList(false, true);
			e.printStackTrace();
		}
	}

	/**
	 * Renames a WG_EBELL unit with serial and unit_name keys. A 200 reply updates the local row,
	 * and a 401 retries with 1 after a refresh.
	 */
	public void setDvrName_ebell()
	{
		try
		{
			if(EbellUtilCheck.RestAPI.token.equals(""))
				reqNonce_ebell(1);
			else {
				// RestAPI 객체가 생성 안된 경우
				if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
					// RestAPI 초기화
					EbellUtilCheck.RestAPI.getInstance().createRetrofit();
				}

				// The login id is restored from saved info when it is empty.
				if(EbellUtilCheck.RestAPI.loginOkId == null || EbellUtilCheck.RestAPI.loginOkId.equals("")) setLoginInfo(mypoint);

				JsonObject gsonObject = new JsonObject();
				gsonObject.addProperty("serial", ebell_serial);
				gsonObject.addProperty("unit_name", ebell_name);
				EbellUtilCheck.RestAPI.getInstance().retrofitExService.changeName(ebell_atoken, gsonObject).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
					@Override
					public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {

						//기본적으로 해더, 에러코드, 바디가 존재함
						EbellUtilCheck.Res_Api res = response.body();
						int response_code = response.raw().code(); //Response Code=200 신호 정상

						if(response_code == 200) {
							//NickName 정상정으로 변경 되었을때
							setServerNameUpdate_ebell();
						}
						else if(response_code == 400) { // 코드 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
						}
						else if(response_code == 401) { // 토큰 오류
							//token refresh 요청
							updateAccessToken_ebell(1);
						}
						else if(response_code == 500) {	// 서버 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
						}
						else { // 그외
							//ServerNickName 변경실패
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							//작업된 내용이 없음
						}
						call.cancel();
					}

					@Override
					public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				});
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dialog as editDvrName with the WG_EBELL icon. An empty field shows a toast, and
	 * ebell_name stays unchanged.
	 */
	private void editDvrName_ebell() {
		final EditText dvrName = new EditText(mypoint);
		dvrName.setText(ebell_name);
		dvrName.setInputType(android.text.InputType.TYPE_CLASS_TEXT); // 일반 텍스트
		dvrName.setSingleLine(true); // 한행으로
		
		FrameLayout container = new FrameLayout(mypoint);
		FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		params.leftMargin = marginSize;
		params.rightMargin = marginSize;
		params.topMargin = marginSize;
		params.bottomMargin = marginSize;
		dvrName.setLayoutParams(params);
		container.addView(dvrName);
		
		// edit auto focus
		dvrName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dvrName.post(new Runnable() {
					@Override
					public void run() {
						inputMethodManager.showSoftInput(dvrName, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		dvrName.requestFocus();
		
		AlertDialog openDialog = new AlertDialog.Builder(WebEye.this)
		.setIcon(R.drawable.icon_ebell)
		.setTitle(mypoint.getString(R.string.kps_update_unit_name))
		.setView(container)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dvrName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_name), Toast.LENGTH_SHORT).show();
					return;
				}
				
				ebell_name = dvrName.getText().toString();
				setDvrName_ebell();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setCancelable(false).create();
		
		openDialog.show();
	}

	/**
	 * Rewrites the row at ebell_selectUnitIdx with ebell_name as its alias, then reloads. A bad
	 * index is caught and shown as a toast.
	 */
	private void setServerNameUpdate_ebell()
	{
		try {
			unitData tmpUnitData = arrUnitData.get(ebell_selectUnitIdx);
			Cursor tmpCursor = dbAdapter.fetchNote(Long.parseLong(tmpUnitData.dbId));
			if(tmpUnitData.dbId != null && tmpCursor != null)
			{
				dbAdapter.updateNote(Long.parseLong(tmpUnitData.dbId), tmpCursor.getString(1), ebell_name, tmpCursor.getString(3), tmpCursor.getString(4), tmpCursor.getString(5),
						tmpCursor.getString(6), tmpCursor.getString(7), tmpCursor.getString(8), tmpCursor.getString(9), tmpCursor.getString(10), tmpCursor.getString(11),
						tmpCursor.getString(12), tmpCursor.getString(13), tmpCursor.getString(14), tmpCursor.getString(15));
				tmpCursor.close();
			}
			Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();

			isRefresh = true;
			refreshList(true, true);
		}
		catch (IndexOutOfBoundsException e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)  {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends ebell_rtoken with the user id and device key. On 200 the tokens are stored through
	 * setToken, and the request 0 or 1 is sent again.
	 */
	public void updateAccessToken_ebell(final int reCallIdx)
	{
		try {
			// RestAPI 객체가 생성 안된 경우
			if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				EbellUtilCheck.RestAPI.getInstance().createRetrofit();
			}

			if(EbellUtilCheck.RestAPI.loginOkId == null || EbellUtilCheck.RestAPI.loginOkId.equals("")) setLoginInfo(mypoint);

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
			gsonObject.addProperty("devicekey", nonceGbn + did);
			EbellUtilCheck.RestAPI.getInstance().retrofitExService.updateToken(ebell_rtoken, gsonObject).enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {

					//기본적으로 해더, 에러코드, 바디가 존재함
					EbellUtilCheck.Res_TokenUpdate res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {

						setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());
						call.cancel();

						// Only 0 (unit list) and 1 (rename) are resent; other indexes stop after
						// storing the tokens.
						if(reCallIdx == 0)
							getUnitList_ebell();
						else if(reCallIdx == 1)
							setDvrName_ebell();
					}
					else if(response_code == 400) {	// 코드 오류
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
					else if(response_code == 500) {	// 서버 오류
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
					else { // 그외
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
				}

				@Override
				public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
					call.cancel();
					if(reCallIdx == 0) refreshList(false, true);
				}
			});
		}
		catch (IllegalArgumentException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
	}

    /**
     * Opens AddUnit to edit the unit at the given row position. Nothing happens in arrange mode.
     */
    public void editUnit(long id)
    {
    	try {
	    	if(Status == 0) {
	    		// The id is a row position in arrUnitData, taken from the edit button's tag, not a
	    		// database id.
	    		int selectId = (int)id;
	        	
				unitData tmpUnitData = arrUnitData.get(selectId);
				Cursor Note = dbAdapter.fetchNote(Long.parseLong(tmpUnitData.dbId));
				
	    		Intent i = new Intent(mypoint, AddUnit.class);
				// The database row is passed column by column. Column 0 is the database id, which
				// AddUnit hands back as add_edit_num so onActivityResult updates this row instead
				// of adding one.
				i.putExtra("add_edit_num", Note.getString(0));
				i.putExtra("add_ip",Note.getString(1));
				i.putExtra("add_alias", Note.getString(2));
				i.putExtra("add_port",Note.getString(3));
				i.putExtra("add_id",Note.getString(4));
				i.putExtra("add_pw",Note.getString(5));
				i.putExtra("add_model",Note.getString(6));
				i.putExtra("add_name", Note.getString(7));
				i.putExtra("add_serial", Note.getString(8));
				i.putExtra("cnt_channel", Note.getString(9));
				i.putExtra("wrs_server", Note.getString(10));
				i.putExtra("wrs_group", Note.getString(11));
				i.putExtra("discovery_type", Note.getString(12));
				i.putExtra("win_dvr", Note.getString(13));
				i.putExtra("expand", Note.getString(14));
				i.putExtra("noti_flag", Note.getString(15));
				i.putExtra("connect_status", tmpUnitData.connectStatus);
				i.putExtra("edit_flag", 1);
				Note.close();
				// Request code 1 makes onActivityResult store the edited values.
				getParent().startActivityForResult(i, 1);
	    	}    	
    	} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Starts discovery for one unit according to its discovery_type. tcp and the default case
	 * create a DiscoveryNetCtrl; p2p only queues the unit, and refreshList starts the queue later.
	 */
	private void DiscoveryUnit(unitData unit_data) {
        try {  
			DiscoveryNetCtrl new_discovery = null;					
            JWebEyeParm parm = new JWebEyeParm();
            parm.webeyeService = this;
            parm.address = unit_data.str_ip;
            parm.port = unit_data.num_port;
            parm.username = unit_data.str_id;
            parm.password = unit_data.str_pw;
            parm.win_dvr = unit_data.win_dvr;	
			parm.serial = unit_data.str_serial;  
			// The TLS flag is passed only for the two server builds, which keep it in the unit.
			if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))
				parm.bSSL = unit_data.istls;
			if(unit_data.discovery_type.compareTo("tcp") == 0) {
				new_discovery = new DiscoveryNetCtrl(unit_data, parm);
                new_discovery.requestTCPDiscovery((short) 255, (short) 255, (short) 255, (short) 255);
			} else if(unit_data.discovery_type.compareTo("p2p") == 0) {
				// Queued only; refreshList starts the queue with startDiscovery(0) when discovery
				// was requested.
				P2PConnector.getInstance().addDiscoveryItem(unit_data, parm);
			} else {
				// An empty server is replaced by a built-in default host and written back to the
				// unit before WRS discovery.
				if(unit_data.wrs_server == null || unit_data.wrs_server.isEmpty()) unit_data.wrs_server = "mycam.to";
				new_discovery = new DiscoveryNetCtrl(unit_data, parm);
                new_discovery.requestWRSDiscovery(16);
			}

			// Only tcp and wrs controllers are kept, so a full reload can clear them.
			if (new_discovery != null)
				arrNetCtrl.add(new_discovery);
		} catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}  
	}

	/**
	 * Rebuilds the in-memory rows without a database read or new discovery.
	 */
	private void handleRefreshMessage(Message msg) {
		refreshList(false, false);
	}
	
	/**
	 * Modes: (false, true) rediscovers units still at bFind 2; (true, any) reloads every row from
	 * the database, builds a new adapter and starts discovery per row; (false, false) rebuilds
	 * rows from memory and inserts cached child rows.
	 */
	public int refreshList(boolean isDbRefresh, boolean isDiscovery) {
		// Returns -1 before handleCreateMessage has built the screen, so earlier calls do nothing.
		if (listView == null)
			return -1;

		// The first visible position and the top offset of its view are saved so the scroll
		// position can be restored after the rebuild.
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		
		// Any reload or rediscovery first clears the P2P queue, so units are not queued twice.
		if (isDbRefresh || isDiscovery)
		{
			P2PConnector.getInstance().removeAllDiscoveryItem();
		}
		
		int top = 0;
		if(v != null) {
			top = v.getTop();
		}

		if ( !isDbRefresh && isDiscovery)
		{
			for(int i=0; i< arrUnitData.size(); i++)
			{
				unitData unit = arrUnitData.get(i);
				if (unit.bFind == 2)
				{
					DiscoveryUnit(unit);
				}
			}	
		} else if (isDbRefresh) {
			// The count and the three lists are reset before reading, so rows, controllers and
			// adapters come only from this reload.
			unit_count = 0;
			Cursor cursor = dbAdapter.fetchAllNotes();
			cursor.moveToFirst();
			arrUnitData.clear();
			arrNetCtrl.clear();
			arrAdpater.clear();
			while (!cursor.isAfterLast()) {
				unitData unit = new unitData();
				unit.dbId = cursor.getString(0);	
				unit.str_ip = cursor.getString(1);
				unit.str_alias = cursor.getString(2);
				unit.num_port = Integer.parseInt(cursor.getString(3));
				unit.str_id = cursor.getString(4);
				unit.str_pw = cursor.getString(5);
				unit.str_model = cursor.getString(6);
				unit.str_name = cursor.getString(7);
				unit.str_serial = cursor.getString(8);
				unit.cnt_channel = Integer.parseInt(cursor.getString(9));
				unit.wrs_server = cursor.getString(10);
				unit.wrs_group = cursor.getString(11);
				unit.discovery_type = cursor.getString(12);
				unit.win_dvr = Integer.parseInt(cursor.getString(13));
				// A stored win_dvr of 10 is read as 0, a single unit.
				if (unit.win_dvr == 10)
					unit.win_dvr = 0;
				unit.Expand = Integer.parseInt(cursor.getString(14));
				unit.NotiReceive = Integer.parseInt(cursor.getString(15));
				// Every reloaded row starts at bFind 2, which the discovery callbacks then change.
				unit.bFind = 2;
				// The server builds keep the TLS flag in the wrs_server column as "true" or
				// "false". It is moved into istls and the column value is cleared.
				if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))  {
					if (unit.wrs_server.equals("true"))
						unit.istls = true;
					else if (unit.wrs_server.equals("false"))
						unit.istls = false;
						
						unit.wrs_server = "";
				}
				arrUnitData.add(unit);
				DiscoveryUnit(unit);
				// Parent units (win_dvr 1) also request their site list; FindSubUnitList receives
				// the result.
				if (unit.win_dvr == 1) {
					new GetUnitListNetCtrl(unit, mypoint).GetUnitList();
				} else {
					Log.w("MyCCTV(UnitList)", "none...");
				}
				cursor.moveToNext();
				unit_count++;
			}
			cursor.close();
			// A new adapter over the shared list replaces the old one on every full reload.
			EfficientAdapter adapter = new EfficientAdapter(mypoint, arrUnitData);
			arrAdpater.add(adapter);
			listView.setAdapter(adapter);
			ImageButton addbtn = (ImageButton) findViewById(R.id.ccbtn_texts2);
			if(!Utility.this_pkname.equals("WG_KPS") && !Utility.this_pkname.equals("WG_EBELL") ) {
				// Other builds offer AddUnit when the list is empty. The negative button, labelled
				// OK, opens AddUnit. The positive button, labelled cancel, sets bMsgshow false so
				// the offer is not repeated until the activity is recreated.
				if (unit_count <= 0 && bMsgshow) {
					Status = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
					builder.setMessage(R.string.empty_list)
								.setCancelable(false)
								.setNegativeButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												Intent intent = new Intent(mypoint, AddUnit.class);
												P2PConnector.getInstance().EndDiscovery();
												isShowAddunitPage = true;
												getParent().startActivityForResult(intent, 1);
											}
										})
								.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int id) {
								    	 bMsgshow = false;
								         dialog.cancel();
								   }
								});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			// The list is cloned before clearing so the old rows can be walked while new ones are
			// added.
			unit_count = 0;
			@SuppressWarnings("unchecked")
			ArrayList<unitData> tempUnitData = (ArrayList<unitData>)arrUnitData.clone();
			arrUnitData.clear();
			Iterator<unitData> tmp_iter = tempUnitData.iterator();
			
			while (tmp_iter.hasNext()) {
				unitData unit = tmp_iter.next();
				// Only top-level units are kept, which drops every old child row.
				if(unit.win_dvr == 0 || unit.win_dvr == 1) 
				{
					arrUnitData.add(unit);
					unit_count++;
				}
				// Cached children are inserted right after a parent that was found, and only in
				// normal mode.
				if(Status == 0 && unit.win_dvr == 1) {
					if(unit.bFind == 1) {
						if(unit.sitelist != null) 
						{													
							if(isDiscovery) 
							{
								new GetUnitListNetCtrl(unit, mypoint).GetUnitList();
							} else
							{							
								for (unitData subunit : unit.sitelist) 
								{
									subunit.parent = unit;
									arrUnitData.add(subunit);
								}
							}							
						}
					}
				}
			}
			EfficientAdapter adapter = (EfficientAdapter) listView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} 
		} 
		
		// The P2P queue filled by DiscoveryUnit starts only when discovery was requested.
		if (isDiscovery) {
			P2PConnector.getInstance().startDiscovery(0);
		}
		
		// Restores the saved scroll position. The return value below is that position plus the
		// offset, so 3 and -20 give -17.
		listView.setSelectionFromTop(index, top);
		
		ImageButton addbtn = (ImageButton) findViewById(R.id.ccbtn_texts2);
		
		// With no units left, arrange mode is turned off.
		if(unit_count <= 0) {
			Status = 0;
		}
		// Each call cancels any pending send and schedules a new one 1 second later, so a burst of
		// refreshes sends the list once. For example, calls at 0 s and 0.5 s lead to one send at
		// 1.5 s.
		if(mTimer == null) {
			final Timer sendTimer = new Timer();
			mTimer = sendTimer;
			if(mTask!= null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new TimerTask() {
					@Override
					public void run() {
						SendUnitListToServer();
						sendTimer.cancel();
					}
				};
			mTimer.schedule(mTask, 1000);
			
		} else {
			mTimer.cancel();
			mTask.cancel();
			final Timer nextTimer = new Timer();
			mTask = new TimerTask() {
				@Override
				public void run() {
					SendUnitListToServer();
					nextTimer.cancel();
				}
			};
			mTimer = nextTimer;
			mTimer.schedule(mTask, 1000);

		}
		// Hides the update progress of the active server build, which is how every server path
		// that refreshes ends its progress.
		if(Utility.this_pkname.equals("WG_KPS"))
			kpsProgress.isProgress(false, dlgMsg);
		if(Utility.this_pkname.equals("WG_EBELL"))
			ebellProgress.isProgress(false, dlgMsg);
		
		return index + top;
	}
	
	

	/**
	 * Opens the unit at a row position. Nothing happens in arrange mode.
	 */
	public void ClickUnit(int position) {
		if(Status == 0) {
			unitData mData = arrUnitData.get(position);
			// A non-child unit without id or password asks for them first, unless it is marked
			// bFind 3.
			if (mData.win_dvr != 2 && (mData.str_id.length() == 0 || mData.str_pw.length() == 0)) {
				tempUnit = mData;
				if (mData.bFind != 3)
				{
					showDialog(3);		
				} else
				{
					Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
				}
				return;
			}

			// A unit with a discovery type opens only when found (bFind 1). bFind 4 reports a
			// login failure, and any other value a discovery failure.
			if (mData.discovery_type != null)
			{
				if(mData.bFind != 1) {
					if(mData.bFind == 4) {
						Toast.makeText(this.getApplicationContext(), R.string.Failed_to_login, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
					}
					return;
				}
			}

			int ch_pickmode = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);

			// The resume file is deleted and this unit's parameters are saved with
			// saveParamToFile2. onCreate reads that store back with readFromFile2 for the next
			// automatic reconnect.
			Utility.deleteResumeFile(this);
			JWebEyeParm parm = new JWebEyeParm();
			parm.alias = mData.str_alias;
			// A child connects with its parent's address and credentials. The TLS flag is copied
			// only for a top-level unit.
			if (mData.win_dvr == 2)
			{
				parm.username = mData.parent.str_id;
				parm.password = mData.parent.str_pw;
				parm.port = mData.parent.num_port;
				parm.address = mData.parent.str_ip;
				parm.enable_ch = mData.ChannelEnable[0] ;
			} else
			{
				parm.username = mData.str_id;
				parm.password = mData.str_pw;
				parm.port = mData.num_port;
				parm.address = mData.str_ip;
				parm.bSSL = mData.istls;
			}
			parm.cnt_channel = mData.cnt_channel;
			
			parm.channelNum = mData.serviceChannel;
			parm.magicNum = mData.magic;
			parm.win_dvr = mData.win_dvr;
			parm.serial = mData.str_serial;
			parm.service_channel = mData.serviceChannel;
			Utility.saveParamToFile2(mypoint, parm);

			// win_dvr 0 opens a channel picker, 1 toggles the site rows, and 2 opens a child
			// through its parent.
			switch (mData.win_dvr) {
				case 0:
					Intent intent; 
					// p2p units open ChannelPickerP2P. Every other type opens ChannelPicker.
					if (mData.discovery_type.equals("p2p")) {
						intent = new Intent(mypoint, ChannelPickerP2P.class);
					} else {
						intent = new Intent(mypoint, ChannelPicker.class);
						intent.putExtra("bssluse", mData.istls);
					}
					intent.putExtra("bssluse", mData.istls);
					intent.putExtra("add_alias", mData.str_alias);
					intent.putExtra("add_ip", mData.str_ip);
					intent.putExtra("add_port", Integer.toString(mData.num_port));
					intent.putExtra("add_id", mData.str_id);
					intent.putExtra("add_pw", mData.str_pw);
					intent.putExtra("win_dvr", mData.win_dvr);
					intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
					intent.putExtra("channel_enable", mData.ChannelEnable[0]);
					
					if (ch_pickmode == 0) {
						intent.putExtra("service_channel", mData.serviceChannel);
					} else {
						intent.putExtra("service_channel", 0);
					}
					if (mData.magic != null) {
						intent.putExtra("add_magic", mData.magic);
					} else {
						Log.w("MyCCTV(UnitList)", "magic number is null");
					}
					intent.putExtra("startFlag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getParent().startActivityForResult(intent, 0);
					break;
				case 1:
					// Toggles the same way as handleMonitorMessage. mData and mUnit are the same
					// row object.
					if (mData.Expand == 0) {
						unitData mUnit = arrUnitData.get(position);
						mData.Expand = 1;
						mUnit.Expand = 1;
						if(mData.sitelist == null) {
							new GetUnitListNetCtrl(arrUnitData.get(position), this).GetUnitList();
						} else {		
							refreshList(false, false);
						} 
					} else {
						unitData mUnit = arrUnitData.get(position);
						mData.Expand = 0;
						mUnit.Expand = 0;
						if (mData.sitelist != null)
						{
							// collapse: drop the site rows listed right below this unit
							for (int i=0; i < mData.sitelist.size(); i++)
							{
								if (arrUnitData.size() > (position+1) && arrUnitData.get(position+1).win_dvr == 2) {
									arrUnitData.remove(position+1);										
								} else	{
									break;
								}
							}
							arrAdpater.get(arrAdpater.size()-1).notifyDataSetChanged();
						} 
					}
					
					// Saves the new Expand value so the next full reload restores the same
					// expanded state.
					dbAdapter.updateNote(Long.parseLong(mData.dbId), mData.str_ip,
							mData.str_alias, "" + mData.num_port, mData.str_id, mData.str_pw,
							mData.str_model, mData.str_name, mData.str_serial,
							"" + mData.cnt_channel, mData.wrs_server, mData.wrs_group,
							mData.discovery_type, "" + mData.win_dvr, "" + mData.Expand, "" + mData.NotiReceive);
					break;
				// Reuses the intent variable declared in case 0. The parent's connection data is
				// sent with the child's serial.
				case 2:
					intent = new Intent(mypoint, ChannelPicker.class);
					intent.putExtra("bssluse", mData.istls);
					intent.putExtra("add_alias", mData.str_alias);
					intent.putExtra("add_ip", mData.parent.str_ip);
					intent.putExtra("add_port", Integer.toString(mData.parent.num_port));
					intent.putExtra("add_id", mData.parent.str_id);
					intent.putExtra("add_pw", mData.parent.str_pw);
					intent.putExtra("win_dvr", mData.win_dvr);
					intent.putExtra("add_serial", mData.str_serial);
					intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
					intent.putExtra("channel_enable", mData.ChannelEnable[0]);
					if (ch_pickmode == 0) {
						intent.putExtra("service_channel", mData.serviceChannel);
					} else {
						intent.putExtra("service_channel", 0);
					}

					if (mData.magic != null) {
						intent.putExtra("add_magic", mData.magic);
					} else {
						Log.w("MyCCTV(UnitList)", "magic number is null");
					}
					intent.putExtra("startFlag", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getParent().startActivityForResult(intent, 0);
					break;
			}
		}
	}
	
	/**
	 * Scans every database row for one with the same ip (case ignored), port and type. It returns
	 * the first match, or null when there is none.
	 */
	private unitData findUnitData(String ipaddr, int port, int diviceType) {
		unitData mData = new unitData();

		Cursor cursor = dbAdapter.fetchAllNotes();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mData.dbId = cursor.getString(0);
			mData.str_ip = cursor.getString(1);
			mData.str_alias = cursor.getString(2);
			mData.num_port = Integer.parseInt(cursor.getString(3));
			mData.str_id = cursor.getString(4);
			mData.str_pw = cursor.getString(5);
			mData.str_model = cursor.getString(6);
			mData.str_name = cursor.getString(7);
			mData.str_serial = cursor.getString(8);
			mData.cnt_channel = Integer.parseInt(cursor.getString(9));
			mData.wrs_server = cursor.getString(10);
			mData.wrs_group = cursor.getString(11);
			mData.discovery_type = cursor.getString(12);
			mData.win_dvr = Integer.parseInt(cursor.getString(13));
			if (mData.win_dvr == 10)
				mData.win_dvr = 0;
			mData.Expand = Integer.parseInt(cursor.getString(14));
			mData.NotiReceive = Integer.parseInt(cursor.getString(15));
			mData.bFind = 2;
			
			// The stored value 10 has already been turned into 0, so such rows match type 0.
			if (mData.str_ip.compareToIgnoreCase(ipaddr) == 0 
					&& mData.num_port == port
					&& mData.win_dvr == diviceType) {
				cursor.close();
				return mData;
			}
			cursor.moveToNext();
		}
		cursor.close();

		return null;
	}

	/**
	 * Reopens a unit from saved parameters. A child opens ChannelPicker with only the resume flag;
	 * any other unit needs a matching database row and does nothing without one.
	 */
	public void resumeUnit(JWebEyeParm parm) {
		if (parm.win_dvr == 2)
		{
			Intent intent = new Intent(mypoint, ChannelPicker.class);
			intent.putExtra("resume_unit", 1);
			intent.putExtra("service_channel", 0);
			intent.putExtra("channel_enable", parm.enable_ch);
			intent.putExtra("startFlag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getParent().startActivityForResult(intent, 0);			
			return;
		}
		// Looks the unit up again by address, port and type, since its row may have changed since
		// the parameters were saved.
		unitData mData = findUnitData(parm.address, parm.port, parm.win_dvr);
		
		if (mData == null) {
			return;
		}

		Intent intent;
		// p2p units get their full details. Other units get the resume flag plus the saved TLS
		// flag.
		if (mData.discovery_type.equals("p2p")) {
			intent = new Intent(mypoint, ChannelPickerP2P.class);
			intent.putExtra("add_alias", mData.str_alias);
			intent.putExtra("add_ip", mData.str_ip);
			intent.putExtra("add_port", Integer.toString(mData.num_port));
			intent.putExtra("add_id", mData.str_id);
			intent.putExtra("add_pw", mData.str_pw);
			intent.putExtra("win_dvr", mData.win_dvr);
			intent.putExtra("cnt_channel", Integer.toString(mData.cnt_channel));
			intent.putExtra("channel_enable", mData.ChannelEnable[0]);
		} else {
			intent = new Intent(mypoint, ChannelPicker.class);
			intent.putExtra("resume_unit", 1);
			intent.putExtra("channel_enable", mData.ChannelEnable[0]);
			intent.putExtra("startFlag", 1);
			intent.putExtra("bssluse", parm.bSSL);
		}

		// Same service channel rule as ClickUnit: 0 uses the saved channel, otherwise 0.
		int addUnitListMode = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);

		if (addUnitListMode == 0)
			intent.putExtra("service_channel", parm.service_channel);
		else
			intent.putExtra("service_channel", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getParent().startActivityForResult(intent, 0);
	}

	/**
	 * Stores an AddUnit result. A request code of 1 with RESULT_OK creates a row when add_edit_num
	 * is -1 and there are fewer than 100 rows, and otherwise updates the row with that id. Then it
	 * refreshes the list.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		boolean isEdit = false;
		try {
			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				String tempAli = "";
				long index = Long.parseLong(data.getStringExtra("add_edit_num"));
				tempAli = data.getStringExtra("add_alias");
				// An empty alias falls back to wrs_group when given, and to the ip otherwise.
				if (tempAli.length() == 0) {
					if (data.getStringExtra("wrs_group") != null)
					{
						tempAli = data.getStringExtra("wrs_group");
					} else
					{
						tempAli = data.getStringExtra("add_ip");
					}
				}
				data.getStringExtra("add_edit_num");
				// Only the row whose database id equals the returned number is updated.
				if (index != -1) {
					Iterator<unitData> iter = arrUnitData.iterator();
					while (iter.hasNext()) {
						unitData data_list = iter.next();
						if (data_list.dbId != null) {
							if (data_list.dbId.equals("" + index)) {
								dbAdapter.updateNote(Long.parseLong(data_list.dbId),
										data.getStringExtra("add_ip"), tempAli,
										data.getStringExtra("add_port"), data.getStringExtra("add_id"),
										data.getStringExtra("add_pw"), data.getStringExtra("unit_model"),
										data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
										data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"),
										data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"),
										data.getStringExtra("win_dvr"), data.getStringExtra("expand"), data.getStringExtra("noti_flag"));
								break;
							}
						}
					}
				} else {
					Cursor cursor = dbAdapter.fetchAllNotes();
					int noteCount = cursor.getCount();
					cursor.close();
					if(noteCount < 100) {
						dbAdapter.createNote(data.getStringExtra("add_ip"), tempAli,
								data.getStringExtra("add_port"), data.getStringExtra("add_id"),
								data.getStringExtra("add_pw"), data.getStringExtra("unit_model"),
								data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
								data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"),
								data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"),
								data.getStringExtra("win_dvr"), data.getStringExtra("expand"), data.getStringExtra("noti_flag"));
					} else {
						Toast.makeText(this, R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
					}
				}
				isEdit = true;
			}
			// Only an accepted result sets isEdit and reloads the database. Other results only
			// rediscover.
			isRefresh = true;
    		refreshList(isEdit, true);	
		} catch (NullPointerException e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		} catch (RuntimeException e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		} catch (Exception e) {
			Log.e("MyCCTV(UnitList)", e.toString());
		}
	}

	/**
	 * Handles the WG_KPS QR scan (the request code used by the add button) and AddUnit results
	 * (request code 1). Every other case ends with a refresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		boolean add_flag = false;
		boolean form_flag = true;

		if (resultCode == RESULT_OK) {

			/*************************KPS QRCODE스캔값 체크**************************/
			if(Utility.this_pkname.equals("WG_KPS")){	//웹아이지캠설치 프로그램 KPS버전일때만 처리.
				// QR 스캔 결과
				if (requestCode == 49374) {
					// A scan result is read only for the WG_KPS build. Null contents means the
					// scan was abandoned.
					IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
					if (result.getContents() != null) {
						try {
							// The text must split into exactly two parts. "S1,AA:BB" gives serial
							// S1 and mac AA:BB. "a,b,c" fails, and so does "abc," because split
							// drops the trailing empty part.
							String[] arr = result.getContents().split(",");
							if(arr == null || arr.length != 2){
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_LONG).show();
								return;
							}else{
								kps_qrSerial = "";
								kps_qrSerial = arr[0];
								kps_qrMac = arr[1];
								addQrcodeUnit();
							}
						}catch(NullPointerException e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}catch(IndexOutOfBoundsException e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}catch(Exception e){
							Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			}


			// The alias fallback and the 100-row cap are the same as in onActivityResult2.
			if (requestCode == 1) {
				long edit_num = Long.parseLong(intent.getStringExtra("add_edit_num"));
				String serverAlias = intent.getStringExtra("add_alias");

				if (serverAlias.length() == 0) {
					if (intent.getStringExtra("wrs_group") != null) {
						serverAlias = intent.getStringExtra("wrs_group");
					} else {
						serverAlias = intent.getStringExtra("add_ip");
					}
				}

				// 추가 일때
				if (edit_num == -1) {
					// The cap counts database rows, not on-screen rows.
					Cursor countCursor = dbAdapter.fetchAllNotes();
					int noteCount = countCursor.getCount();
					countCursor.close();
					if (noteCount < 100) {
						dbAdapter.createNote(intent.getStringExtra("add_ip"),
									serverAlias,
									intent.getStringExtra("add_port"),
									intent.getStringExtra("add_id"),
									intent.getStringExtra("add_pw"),
									intent.getStringExtra("unit_model"),
									intent.getStringExtra("unit_name"),
									intent.getStringExtra("unit_serial"),
									intent.getStringExtra("cnt_channel"),
									intent.getStringExtra("wrs_server"),
									intent.getStringExtra("wrs_group"),
									intent.getStringExtra("discovery_type"),
									intent.getStringExtra("win_dvr"),
									intent.getStringExtra("expand"),
									intent.getStringExtra("noti_flag"));
					} else {
						Toast.makeText(this,	R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
					}

				} else {
					// 업데이트
					int s = arrUnitData.size();
					// Updates the row whose database id equals edit_num, then stops.
					for (int i = 0; i < s; i++) {

						unitData data = arrUnitData.get(i);
						if (data.dbId != null && data.dbId.equals("" + edit_num)) {
							dbAdapter.updateNote(Long.parseLong(data.dbId),
									intent.getStringExtra("add_ip"),
									serverAlias,
									intent.getStringExtra("add_port"),
									intent.getStringExtra("add_id"),
									intent.getStringExtra("add_pw"),
									intent.getStringExtra("unit_model"),
									intent.getStringExtra("unit_name"),
									intent.getStringExtra("unit_serial"),
									intent.getStringExtra("cnt_channel"),
									intent.getStringExtra("wrs_server"),
									intent.getStringExtra("wrs_group"),
									intent.getStringExtra("discovery_type"),
									intent.getStringExtra("win_dvr"),
									intent.getStringExtra("expand"),
									intent.getStringExtra("noti_flag"));
							break;
						}
					}
				}
				// After an add or edit the list reloads from the database without discovery. Every
				// other result rediscovers units still at bFind 2.
				form_flag = false;
				add_flag = true;
			}
		}

		refreshList(add_flag, form_flag);
	}


	/**********************************************************
	 * 알림구독 log 확인 코드
	 ***********************************************************/

	private void notiLog(String msg, String _notiType) {
		// Appends one line to a log file under the public Documents folder, in a directory named
		// after the app.
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("YYYY.MM.dd HH:mm:ss");
		String recvTime = dateFormat.format(currentTime);
		String notiType = _notiType;

		// The line is the type, the time and the message. Type "FCM" with message "hi" gives "FCM
		// recvTime: <time> msg: hi".
		String logLine = notiType + " " + "recvTime: " +recvTime+ " "+ "msg: "+ msg;
		logLine = logLine.replace("\n", System.getProperty("line.separator"));

		File sdcard;
		FileOutputStream fos;
		String body = logLine;
		String DIR_NAME;
		String FILE_NAME;
		// The file name includes the device model, release and brand, so each device writes its
		// own file.
		if(android.os.Build.VERSION.SDK_INT >= 29){
			sdcard = mypoint.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			DIR_NAME = "/"+mypoint.getString(R.string.app_name)+"/";
			FILE_NAME =  "NotiPrevTest_UNIT_Log_"+ Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND+".txt";
		}else{
			sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			DIR_NAME = "/"+mypoint.getString(R.string.app_name)+"/";
			FILE_NAME =  "NotiPrevTest_UNIT_Log_"+ Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND+".txt";
		}
		String filePath = sdcard + DIR_NAME;
		try{
			File dir = new File(filePath);
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
			fos = new FileOutputStream(filePath+FILE_NAME, true);

			// Empty messages are not written.
			if(msg.length() > 0){
				fos.write(body.getBytes());
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**********************************************************
	 * 알림구독 시 서버에 유닛 토큰값 리스트 데이터 전송 코드
	 ***********************************************************/
	public void SendUnitListToServer() {

		// Does nothing until a push token has been fetched.
		final String regId = deviceToken;

		if (regId == null || regId.equals("")) {
			// 토큰값 없으면 작업 안함
			Log.e("MyCCTV(UnitList)", "Token 존재하지 않음");
			return;
		}

		// Runs on a new thread because the HTTP post blocks.
		Thread thread = new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				HttpClient httpClient = new DefaultHttpClient();
				// The params below set 3000 ms for connect and read, replacing this 10000 ms value
				// before the request runs.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); // 타임 아웃 설정

				// The first element holds regID and FCM 1. One element follows for each top-level
				// unit, and sub units stored for a parent are added after it.
				JSONArray json_arr = new JSONArray();
				try {

					JSONObject json_receive = new JSONObject();
					// 디바이스토큰값 json에 삽입
					json_receive.put("regID", regId);
					json_receive.put("FCM", 1);

					json_arr.put(json_receive);

				}
				catch (Exception e) {
					Log.e("JSON Combine Error : ", e.toString());
				}

				// A failure on one unit is logged, and the loop goes on with the next.
				for (int i = 0; i < arrUnitData.size(); i++) {
					try {
						JSONObject json_receive = new JSONObject();
						unitData data = arrUnitData.get(i);
						// DVR 에 연결되어있 IPC 정보 불러오기
						if (data.win_dvr == 1) {
							// Credentials are sent as the placeholder "dummy"; ip, port, serial
							// and noti identify the unit.
							json_receive.put("ip", data.str_ip);
							json_receive.put("port", data.num_port);
							json_receive.put("id", "dummy");
							json_receive.put("pass", "dummy");
							json_receive.put("serial", data.str_serial);
							json_receive.put("noti", data.NotiReceive);

							json_arr.put(json_receive);

							// SUB IPC 서버전송 리스트
							String ip = data.str_ip;				// DVR IP
							int port = data.num_port;				// DVR 포트
							int noti = data.NotiReceive;

							ArrayList<unitData> subdata = new ArrayList<unitData>();
							// Sub units come from their own database keyed by the parent's
							// database id, not from the on-screen child rows.
							subdata = RdsSubUnitDatabaseSearch(data.dbId);	// SubUnit DB 불러오기

							if (subdata != null || subdata.size() > 0) {
								// Sub IPC 리스트값 Json 이용하여 리스트에 추가
								for(int j = 0; j < subdata.size(); j++){
									// Each sub unit uses the parent's noti flag.
									JSONObject json_sub = new JSONObject();

									json_sub.put("ip", subdata.get(j).str_ip);
									json_sub.put("port", subdata.get(j).num_port);
									json_sub.put("id", "dummy");
									json_sub.put("pass", "dummy");
									json_sub.put("serial", subdata.get(j).str_serial);
									json_sub.put("noti", noti);
									json_arr.put(json_sub);

								}
							}

						} else if(data.win_dvr == 2){
							//SUB IPC 는 데이타 보내지 않음
						} else {
							// IPC
							json_receive.put("ip", data.str_ip);
							// Single units are sent with the same fields as parents.
							json_receive.put("port", data.num_port);
							json_receive.put("id", "dummy");
							json_receive.put("pass", "dummy");
							json_receive.put("serial", data.str_serial);
							json_receive.put("noti", data.NotiReceive);

							json_arr.put(json_receive);
						}

					}
					catch (NullPointerException e) {
						Log.e(" NullPointerException Error : ", e.toString());
					}
					catch (Exception e) {
						Log.e("JSON Combine Error : ", e.toString());
					}
				}

				try {
					// The address is taken from the pushlist.url system property when set,
					// otherwise the built-in default.
					HttpPost httpPost = new HttpPost(System.getProperty("pushlist.url", "http://ns.notify-server.example/NOTIFICATION/unitlist_receive.php")); // 접속할 URL


					// 타임아웃 설정 코드
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 3000);
					HttpConnectionParams.setSoTimeout(params, 3000);

					// The array is sent as the request body.
					StringEntity stringEntity = new StringEntity(json_arr.toString());
					stringEntity.setContentEncoding(new BasicHeader("Content-Type","application/json"));
					httpPost.setEntity(stringEntity);

					HttpResponse httpResponse = httpClient.execute(httpPost);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent(), "utf-8"));

					String line = "";
					String pageHtml = "";
					// The response is read fully and then discarded.
					while ((line = in.readLine()) != null) {
						pageHtml += line;
					}
					in.close();
					httpClient.getConnectionManager().shutdown();

				} catch (Exception e) {
					e.printStackTrace();
					httpClient.getConnectionManager().shutdown();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}

		};
		thread.start();
	}

	@Override
	public void FindUnit(unitData _data) {
		// Discovery callback for one unit. A wrs unit with bFind 5 gets a TCP discovery of its new
		// address. Otherwise the first matching row takes the new state, is saved, and a redraw is
		// posted.
		try {
			final unitData data = _data;
			// bFind 5 together with the wrs type starts TCP discovery at the reported address.
			if (data.bFind == 5 && data.discovery_type.equals("wrs")) {
				if (data.discovery_type == null)
					return;

				JWebEyeParm retParm = new JWebEyeParm();
				retParm.webeyeService = mypoint;
				retParm.address = data.str_ip;
				retParm.port = data.num_port;
				retParm.username = data.str_id;
				retParm.password = data.str_pw;
				retParm.win_dvr = data.win_dvr;
				retParm.serial = data.str_serial;
				DiscoveryNetCtrl element = new DiscoveryNetCtrl(data, retParm);
				element.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
				arrNetCtrl.add(element);
				return;
			}

			UnitDbAdapter dbAdapter = this.dbAdapter;
			int s = arrUnitData.size();
			for (int i = 0; i < s; i++) {
				unitData tdata = arrUnitData.get(i);
				// Units other than p2p match a top-level row by ip and port. The row takes the
				// status, channel and remote fields and is saved.
				if (data.discovery_type != null && !data.discovery_type.equals("p2p")) {
					if (tdata != null && tdata.str_ip.equals(data.str_ip) && tdata.num_port == data.num_port
							&& tdata.win_dvr != 2) {
						tdata.bFind = data.bFind;
						tdata.cnt_channel = data.cnt_channel;
						tdata.connectStatus = data.connectStatus;
						tdata.serviceChannel = data.serviceChannel;
						tdata.remoteDVR = data.remoteDVR;

						arrUnitData.get(i).connectStatus = data.connectStatus;
						arrUnitData.get(i).serviceChannel = data.serviceChannel;
						arrUnitData.get(i).remoteDVR = data.remoteDVR;
						dbAdapter.updateNote(Long.parseLong(tdata.dbId), tdata.str_ip, tdata.str_alias,
								"" + tdata.num_port, tdata.str_id, tdata.str_pw, tdata.str_model, tdata.str_name,
								tdata.str_serial, "" + tdata.cnt_channel, tdata.wrs_server, tdata.wrs_group,
								tdata.discovery_type, "" + tdata.win_dvr, "" + tdata.Expand, "" + tdata.NotiReceive);
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				} else {
					// p2p units match by ip only and update only bFind.
					if (tdata != null && tdata.str_ip.equals(data.str_ip)) {
						tdata.bFind = data.bFind;
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the first adapter. The row index in arg1 is not used.
	 */
	private void handleMessage(Message message) {
		arrAdpater.get(0).notifyDataSetChanged();
	}

	/**
	 * Starts TCP discovery for the row index in arg1, using that row's current address.
	 */
	private void handleWRSMessage(Message message) {
		unitData data = arrUnitData.get(message.arg1);

		JWebEyeParm retParm = new JWebEyeParm();
		retParm.webeyeService = mypoint;
		retParm.address = data.str_ip;
		retParm.port = data.num_port;
		retParm.username = data.str_id;
		retParm.password = data.str_pw;
		retParm.win_dvr = data.win_dvr;
		retParm.serial = data.str_serial;
		DiscoveryNetCtrl element = new DiscoveryNetCtrl(data, retParm);
		element.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
	}


	/**
	 * Acts only on the last-unit login probe. It closes the progress, drops the probe, reopens the
	 * unit, then builds the screen.
	 */
	@Override
	public void loginOK(JWebEyeParm _parm) {
		// Ignores logins for other units, or those arriving after the probe was cancelled.
		if (lastUnitParm != null && lastUnitParm.address == _parm.address && chkpam != null) {
			if (prgdialog != null && prgdialog.isShowing()) {
				prgdialog.cancel();
			}

			chkpam.onDisconnect();
			chkpam = null;
			resumeUnit(lastUnitParm);
			Message message = this.createhandler.obtainMessage();
			createhandler.sendMessage(message);
		}
	}

	/**
	 * Discovery report by serial. It may fix the address of a wrs unit, then finds the row with
	 * the same serial and ip.
	 */
	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo _info) {
		if (_info == null)
			return;

		final DiscoveryNetCtrl.DiscoveryInfo info = _info;
		try {
			int s = arrUnitData.size();
			for (int i = 0; i < s; i++) {
				unitData data = arrUnitData.get(i);
				// A unit with no type but the default WRS host is treated as wrs.
				if ((data.discovery_type == null ||data.discovery_type.isEmpty()) &&
						data.wrs_server != null && data.wrs_server.equals("mycam.to")) {
					data.discovery_type = "wrs";
				}
				if (data.discovery_type != null && data.discovery_type.compareToIgnoreCase("wrs") == 0) {
					// WRS이므로 무조건 IP나 도메인이 변경될수 있으므로 시리얼번호만 같으면 해당 데이터를 변경해 주어야 함!!!
					if (!data.str_serial.isEmpty() && data.str_serial.equals(info.SerialNum)) {
						data.str_ip = info.IPAddr;
						data.num_port = info.HttpdPort;
						data.str_name = info.Name;
						data.str_model = info.Model;
					}
				}

				// Rows without a serial cannot be matched.
				if (data.str_serial == null || data.str_serial.length() == 0)
					continue;

				// Serial and ip are both compared with case ignored.
				if (data.str_serial.compareToIgnoreCase(info.SerialNum) == 0
						&& data.str_ip.compareToIgnoreCase(info.IPAddr) == 0) {
					// A wrs match is saved and handed to the WRS handler for TCP discovery. A tcp
					// match is marked found (bFind 1) and redrawn.
					if (data.discovery_type.compareToIgnoreCase("wrs") == 0) {
						data.wrsFlag = 1;
						data.str_ip = info.IPAddr;
						data.num_port = info.HttpdPort;
						data.str_name = info.Name;
						data.str_model = info.Model;

						dbAdapter.updateNote(Long.parseLong(data.dbId), data.str_ip,
								data.str_alias, Integer.toString(data.num_port), data.str_id, data.str_pw,
								data.str_name, data.str_model, data.str_serial, Integer.toString(data.cnt_channel),
								data.wrs_server, data.wrs_group, data.discovery_type, Integer.toString(data.win_dvr),
								Integer.toString(data.Expand), Integer.toString(data.NotiReceive));
						Message message = wrshandler.obtainMessage();
						message.arg1 = i;
						wrshandler.sendMessage(message);
						return;
					} else if (data.discovery_type.compareToIgnoreCase("tcp") == 0) {
						data.bFind = 1;
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 서브유닛 시리얼넘버 요청 부분
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl element) {

		// The controller is asked for site details; the reply arrives in FindSubUnitList.
		element.RequestSiteInfo();

	}

	// 서브유닛실시간 조회 부분
	@Override
	public void FindSubUnitList(String DVRserial, ArrayList<unitData> sitearrdata) {
		// Finds the parent whose database id is the given key. It caches its site list, stores the
		// sites, and posts a refresh that inserts them.
		for (int i = 0; i < arrUnitData.size(); i++) {
			unitData data = arrUnitData.get(i);
			if (data.win_dvr == 1 && data.dbId == DVRserial) {
				data.sitelist = sitearrdata;
				this.RdsSubUnitDatabaseManage(false, DVRserial, sitearrdata);
				defaultRefreshHandler.obtainMessage().sendToTarget();
				break;
			}
		}
	}

	/**
	 * Keeps the sub-unit database in step with a parent's site list. Both modes delete the
	 * parent's rows first; the non-delete mode then writes the list again. The parent's key goes
	 * in the column where win_dvr is stored.
	 */
	public void RdsSubUnitDatabaseManage(boolean isdelete, String DVRserial, ArrayList<unitData> sitearrdata) {
		try {
			UnitRdsSubDbAdapter rdssubDbAdapter = new UnitRdsSubDbAdapter(this);
			rdssubDbAdapter.open();
			if (isdelete) {
				rdssubDbAdapter.deleteNote(DVRserial);
			} else {
				rdssubDbAdapter.deleteNote(DVRserial);
				for (int i = 0; i < sitearrdata.size(); i++) {
					rdssubDbAdapter.createNote(sitearrdata.get(i).str_ip, sitearrdata.get(i).str_alias,
							Integer.toString(sitearrdata.get(i).num_port), sitearrdata.get(i).str_id,
							sitearrdata.get(i).str_pw, sitearrdata.get(i).str_model, sitearrdata.get(i).str_name,
							sitearrdata.get(i).str_serial, Integer.toString(sitearrdata.get(i).cnt_channel),
							sitearrdata.get(i).wrs_server, sitearrdata.get(i).wrs_group,
							sitearrdata.get(i).discovery_type, DVRserial, Integer.toString(sitearrdata.get(i).Expand),
							Integer.toString(sitearrdata.get(i).NotiReceive));

				}
			}
			rdssubDbAdapter.close();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the stored sites of a parent. Only ip (column 1), port (column 3) and serial (column
	 * 8) are filled, and each is marked win_dvr 2. An empty list is returned on error.
	 */
	public ArrayList<unitData> RdsSubUnitDatabaseSearch(String DVRserial) {
		ArrayList<unitData> sitearrdata = new ArrayList<unitData>();

		try {
			UnitRdsSubDbAdapter rdssubDbAdapter = new UnitRdsSubDbAdapter(this);
			rdssubDbAdapter.open();
			Cursor cursor = rdssubDbAdapter.fetchNote(DVRserial);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				unitData data = new unitData();
				String str_ip = cursor.getString(1);
				data.str_ip = str_ip;
				String num_port = cursor.getString(3);
				data.num_port = Integer.parseInt(num_port);
				String str_serial = cursor.getString(8);
				data.str_serial = str_serial;
				data.win_dvr = 2;

				sitearrdata.add(data);
				cursor.moveToNext();
			}
			cursor.close();

			rdssubDbAdapter.close();


		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return sitearrdata;
	}

	/**
	 * Skipped when the user chose not to see the warning again, or while the screen is paused.
	 */
	private void showMobileAlert()
	{
		if ( SharedPreference.getIntSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 0) == 1 )
			return;
		
		if(!isPaused){
			showDialog(1);
		}
	}

	/**
	 * Binds rows of the shared list. Each row's position is stored as a tag on its buttons, so the
	 * listeners can find the matching arrUnitData entry.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap Delete_Icon;
		private Bitmap mIcon_RDS_1;
		private Bitmap mIcon_RDS_2;
		private Bitmap mIcon_RDS_3;
		private Bitmap mIcon_server_1;
		private Bitmap mIcon_server_2;
		private Bitmap mIcon_server_3;
		/**
		 * The same list object as arrUnitData, so changes show after notifyDataSetChanged.
		 */
		private ArrayList<unitData> mylist = null;
		
		/**
		 * All three listeners read the tapped position from the view's tag.
		 */
		private View.OnClickListener m_onSettingClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				mypoint.showSettingPage(position);
			}
		};
		
		private View.OnClickListener m_onRemoteDVRClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				mypoint.showRemoteDVRActivity(position);
			}
		};
		
		/**
		 * The server builds open their rename dialog. Other builds open editUnit.
		 */
		private View.OnClickListener m_onButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Utility.this_pkname.equals("WG_KPS") )
				{
					unitData tempData = arrUnitData.get((Integer)v.getTag());
					kps_serial = tempData.str_serial;
					kps_name = tempData.str_alias;
					kps_selectUnitIdx = (Integer)v.getTag();
					mypoint.editDvrName();
				}
				else if( Utility.this_pkname.equals("WG_EBELL") )
				{
					unitData tempData = arrUnitData.get((Integer)v.getTag());
					ebell_serial = tempData.str_serial;
					ebell_name = tempData.str_alias;
					ebell_selectUnitIdx = (Integer)v.getTag();
					mypoint.editDvrName_ebell();
				}
				else
				{
					int position = (Integer)v.getTag();
					mypoint.editUnit(position);	
				}
			}
		};
		/**
		 * Highlights the tapped row, resets the row highlighted before to white, then opens the
		 * unit.
		 */
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentView != null){
					currentView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				
				v.setBackgroundColor(Color.parseColor("#99D9EA"));
				currentView = v;
				int position = (Integer)v.getTag();
				mypoint.ClickUnit(position);
			}
		};
		
		
		/**
		 * Icons are decoded once per adapter, and a new adapter is made on each full reload.
		 */
		public EfficientAdapter(Context context, ArrayList<unitData> array) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mylist = array;
			
			// Icons bound to the rows.
			Delete_Icon 	= BitmapFactory.decodeResource(getResources(), R.drawable.unit_del);	 
			mIcon_RDS_1 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_1);
			mIcon_RDS_2 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_2);
			mIcon_RDS_3 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_dvrs_3);
			
			mIcon_server_1 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_1);
			mIcon_server_2 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_2);
			mIcon_server_3 	= BitmapFactory.decodeResource(context.getResources(), R.drawable.unit_server_3);
		}

		public int getCount() {
			return mylist.size();
		}

		/**
		 * Returns the position itself; rows are read from mylist directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public ViewHolder GetHolder( View convertView, boolean bDrag, String text )
		{
			ViewHolder holder = null;
			View tempview = null;
			if (convertView == null) {				
				tempview = mInflater.inflate(R.layout.list_item_icon_text, null);	
				holder = new ViewHolder();
				holder.text = (TextView) tempview.findViewById(R.id.text);
				holder.icon = (ImageView) tempview.findViewById(R.id.icon);
				holder.edit = (Button) tempview.findViewById(R.id.Btn_EditUnit);
				holder.setting = (Button) tempview.findViewById(R.id.Btn_SettingUnit);
				tempview.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			return  holder;
		}

		/**
		 * Inflates a row only when no view is recycled. Listeners that need the current position
		 * read it from tags that are set on every bind below.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View tempview = null;
			parent.setBackgroundColor(Color.parseColor("#ffffff"));
			
			if (convertView == null) {
				tempview = mInflater.inflate(R.layout.list_item_icon_text, null);

				holder = new ViewHolder();
				holder.del_icon = (ImageView) tempview.findViewById(R.id.item_delete);
				holder.text = (TextView) tempview.findViewById(R.id.text);
				holder.icon = (ImageView) tempview.findViewById(R.id.icon);
				holder.edit = (Button) tempview.findViewById(R.id.Btn_EditUnit);
				holder.setting = (Button) tempview.findViewById(R.id.Btn_SettingUnit);
				holder.remote = (Button) tempview.findViewById(R.id.Btn_RemoteDVR);	

				// Stores the row position, then asks for confirmation with dialog 2.
				holder.del_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						mypoint.deletePosition = pos;
						showDialog(2);
					}
				});		
				
				// In arrange mode, a press on the edit button starts dragging the row.
				holder.edit.setOnTouchListener(new View.OnTouchListener() {					
					public boolean onTouch(View arg0, MotionEvent arg1) {
						
						if(Status == 1){							
							switch(arg1.getAction()){
								case MotionEvent.ACTION_DOWN:		
									// Converts raw screen Y to list coordinates. With raw Y 500
									// and list top 200, the drag starts at 300, and the changed
									// event is passed to the list.
									int dragPosition = Integer.parseInt(arg0.getTag().toString());
									Rect rect = new Rect();
									listView.getGlobalVisibleRect(rect);
									listView.onTouchDownItem(arg1.getRawY() - rect.top, arg1.getRawX(), arg1.getRawY(), dragPosition);
									arg1.setLocation(arg1.getRawX(), arg1.getRawY() - rect.top);
									listView.onTouchEvent(arg1);
									break;
							}
						}					
						return false;
					}
				});
				// The holder is kept on the view so a recycled view skips the lookups.
				tempview.setTag(holder);
			}else{
				tempview = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Arrange mode shows the delete icon and the drag handle. Normal mode clears the icon.
			if (Status == 1) {				
				holder.del_icon.setImageBitmap(Delete_Icon);
				holder.edit.setBackgroundResource(R.drawable.unit_arrange);
				holder.setting.setBackgroundResource(R.drawable.unit_ipc);
				holder.remote.setBackgroundResource(R.drawable.unit_remote);
			}else{
				holder.del_icon.setImageBitmap(null);
				holder.edit.setBackgroundResource(R.drawable.unit_selec);
				holder.setting.setBackgroundResource(R.drawable.unit_ipc);
				holder.remote.setBackgroundResource(R.drawable.unit_remote);
			}
			
			// The label is the alias. When the alias is empty it is the group, the serial when the
			// group is empty, or the ip when the group is null.
			if(mylist.get(position).str_alias.length() == 0){
				if(mylist.get(position).wrs_group != null){
					if(mylist.get(position).wrs_group.length()==0){						 
						holder.text.setText(mylist.get(position).str_serial);
					}else{
						holder.text.setText(mylist.get(position).wrs_group);
					}
				}else
				{
					holder.text.setText(mylist.get(position).str_ip);
				}
			}else{
				holder.text.setText(mylist.get(position).str_alias);
			}

			// Each row type sets button visibility and the status icon from bFind.
			switch (mylist.get(position).win_dvr) {
			case 0:
				{
					if (Utility.this_pkname.equals("WG_KPS"))
					{
						if (Status == 1)
						{
							holder.edit.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.edit.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						holder.edit.setVisibility(View.VISIBLE);
					}
					
					unitData tempItem = mylist.get(position);
					
					if(tempItem != null)
					{
						if(tempItem.magic != null)
						{
							// A second magic byte of 0x10 shows the setting button. Otherwise
							// remoteDVR 1 shows the remote button. Otherwise both are hidden.
							if(tempItem.magic[1] == 0x10)
							{
								holder.setting.setVisibility(View.VISIBLE);
								holder.remote.setVisibility(View.GONE);
							}
							else if(tempItem.remoteDVR == 1)
							{
								holder.remote.setVisibility(View.VISIBLE);
								holder.setting.setVisibility(View.GONE);
							}
							else
							{
								holder.setting.setVisibility(View.GONE);
								holder.remote.setVisibility(View.GONE);
							}					
						}
						else
						{
							holder.setting.setVisibility(View.GONE);
							holder.remote.setVisibility(View.GONE);							
						}						
					}
					else
					{
						holder.setting.setVisibility(View.GONE);
						holder.remote.setVisibility(View.GONE);
					}
					
					holder.del_icon.setPadding(0, 0, 0, 0);
					
					// bFind 1 uses server_1, 3 uses server_2, 2 uses server_3, and any other value
					// server_2.
					switch(mylist.get(position).bFind)
					{
						case 1: holder.icon.setImageBitmap(mIcon_server_1);	break;
						case 3: holder.icon.setImageBitmap(mIcon_server_2);	break;
						case 2: holder.icon.setImageBitmap(mIcon_server_3);	break;
						default:
							holder.icon.setImageBitmap(mIcon_server_2);	break;
							
					}
				}
				break;
			case 1:
				{
					if (Utility.this_pkname.equals("WG_KPS"))
					{
						if (Status == 1)
						{
							holder.edit.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.edit.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						holder.edit.setVisibility(View.VISIBLE);
					}
					
					holder.text.setBackgroundResource(R.color.white);
					
					holder.setting.setVisibility(View.GONE);
					holder.remote.setVisibility(View.GONE);
					holder.del_icon.setPadding(0, 0, 0, 0);
					
					// bFind 1 or 4 uses RDS_1, 3 uses RDS_2 and 2 uses RDS_3. Other values keep
					// the icon the recycled view already had.
					switch(mylist.get(position).bFind)
					{
						case 1: 
						case 4: holder.icon.setImageBitmap(mIcon_RDS_1); break;
						case 3: holder.icon.setImageBitmap(mIcon_RDS_2); break;
						case 2: holder.icon.setImageBitmap(mIcon_RDS_3); break;
					}
				}
				break;
			// Child rows hide the edit button, indent the delete area, and show a grey, disabled
			// label when the connect flag is off.
			case 2:
				{
					holder.edit.setVisibility(View.INVISIBLE);
					
					unitData tempItem = mylist.get(position);
					
					if(tempItem != null)
					{
						if(tempItem.magic != null)
						{
							if(tempItem.magic[1] == 0x10)
							{
								holder.setting.setVisibility(View.VISIBLE);
								holder.remote.setVisibility(View.GONE);
							}
							else if(tempItem.remoteDVR == 1)
							{
								holder.remote.setVisibility(View.VISIBLE);
								holder.setting.setVisibility(View.GONE);
							}
							else
							{
								holder.setting.setVisibility(View.GONE);
								holder.remote.setVisibility(View.GONE);
							}					
						}
						else
						{
							holder.setting.setVisibility(View.GONE);
							holder.remote.setVisibility(View.GONE);
						}						
					}
					else
					{
						holder.setting.setVisibility(View.GONE);
						holder.remote.setVisibility(View.GONE);
					}
					
					if (mylist.get(position).bsubUnitConnectAuth == false)
					{
						holder.remote.setEnabled(false);
						holder.text.setEnabled(false);
						holder.text.setBackgroundResource(R.color.light_gray);
					}
					else
					{
						holder.remote.setEnabled(true);
						holder.text.setEnabled(true);
						holder.text.setBackgroundResource(R.color.white);
					}
					
					holder.del_icon.setPadding(16, 0, 16, 0);
					
					int nTempDvr = 0;
					
					if(position < mylist.size() - 1)
					{
						nTempDvr = mylist.get(position+1).win_dvr;
					}
					
					switch(mylist.get(position).bFind)
					{
						case 1: holder.icon.setImageBitmap(mIcon_server_1);	break;
						case 2: holder.icon.setImageBitmap(mIcon_server_3);	break;
						default:
							holder.icon.setImageBitmap(mIcon_server_2);	break;
					}					
				}
				break;
			}	
			
			// Tags are reset on every bind so a recycled view points at its current position.
			holder.edit.setTag(position);
			holder.setting.setTag(position);
    		holder.del_icon.setTag(position);
    		holder.remote.setTag(position);
			 
			holder.edit.setOnClickListener(m_onButtonClickListener);
			holder.setting.setOnClickListener(m_onSettingClickListener);
			holder.remote.setOnClickListener(m_onRemoteDVRClickListener);
			holder.text.setOnClickListener(m_onLvItemClickListener);
			holder.text.setTag(position);
			
			return tempview;
		}
		
		class ViewHolder{			 
			ImageView del_icon;
			TextView text;
			ImageView icon;
			Button edit;
			Button setting;
			Button remote;
			int position;
		}
	};
	
	@Override
	public void loginOK(int session) {
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	/**
	 * Releases in order: local receivers, the pending send timer, the network receiver, then the
	 * database.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceivers();

		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTask != null)
		{
			mTask.cancel();
			mTask = null;
		}
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch keeps that from stopping the rest of this method.
		try
		{
			if(!Utility.this_pkname.equals("WG_KPS") || !Utility.this_pkname.equals("WG_EBELL"))
			{
				if(mNetworkStatusReceiver != null)
					unregisterReceiver(mNetworkStatusReceiver);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		
		if (dbAdapter != null)
			dbAdapter.close();

		super.onDestroy();
	}
	
	public static class NSLog {
		public static void d(String tag, String text) {
		}

		public static void e(String tag, String text) {
		}

		public static void e(String tag, String text, Throwable e) {
		}

		public static void w(String tag, String text) {
		}

		public static void w(String tag, String text, Throwable e) {
		}
	}

	/**
	 * A failed last-unit probe closes the progress and, off Wi-Fi with bShow3G set, builds the
	 * screen. Any other failure reads errorCode as a parent's database id, marks it bFind 4,
	 * collapses it and clears its sites.
	 */
	@Override
	public void loginFail(JWebEyeParm parm, int errorCode) {
		if( lastUnitParm != null && lastUnitParm.address == parm.address && chkpam != null )
		{
			if( prgdialog != null && prgdialog.isShowing())
				prgdialog.cancel();
			
			chkpam.onDisconnect();
			chkpam = null;
			
			if(networkStatus != 1){
				if(bShow3G){
					Message msg = createhandler.obtainMessage();
					createhandler.sendMessage(msg);
				}
			}
		}
		else
		{
			Log.e("MyCCTV(UnitList)", "Login Fail~!! " + errorCode);
			for(int i=0; i < arrUnitData.size(); i++){
				unitData tmpData = arrUnitData.get(i);
				
				if(tmpData != null)
				{
					if(tmpData.win_dvr == 1 && tmpData.dbId.equals(""+errorCode))
					{
						arrUnitData.get(i).bFind = 4;
						arrUnitData.get(i).Expand = 0;
						arrUnitData.get(i).sitelist = null;
						
						// Posted so the collapse is redrawn on the UI thread.
						defaultRefreshHandler.obtainMessage().sendToTarget();
						
						break;
					}
				}
			}	
		}
	}

	@Override
	public void drag(int arg0, int arg1) {
	}

	/**
	 * Moves row content between database rows. Moving from 1 to 3 copies row 2 into 1 and row 3
	 * into 2, then the old row 1 into 3; database ids keep their places.
	 */
	@Override
	public void drop(int from, int to) {
		// Shift the stored rows between the two positions and write the dragged unit into the target row.
		if(from < to) {
			unitData temp = arrUnitData.get(from);
			for(int i = from; i < to; i++){
				dbAdapter.updateNote(Long.parseLong(arrUnitData.get(i).dbId), 
						arrUnitData.get(i+1).str_ip,
						arrUnitData.get(i+1).str_alias,
						arrUnitData.get(i+1).num_port+"",
						arrUnitData.get(i+1).str_id,
						arrUnitData.get(i+1).str_pw,
						arrUnitData.get(i+1).str_model,
						arrUnitData.get(i+1).str_name,
						arrUnitData.get(i+1).str_serial, 
						arrUnitData.get(i+1).cnt_channel+"",
						arrUnitData.get(i+1).wrs_server, 
						arrUnitData.get(i+1).wrs_group,
						arrUnitData.get(i+1).discovery_type,
						arrUnitData.get(i+1).win_dvr+"", 
						arrUnitData.get(i+1).Expand+"", 
						arrUnitData.get(i+1).NotiReceive+"");
			}
			dbAdapter.updateNote(Long.parseLong(arrUnitData.get(to).dbId), 
					temp.str_ip, 
					temp.str_alias, 
					temp.num_port+"", 
					temp.str_id, 
					temp.str_pw, 
					temp.str_model, 
					temp.str_name, 
					temp.str_serial, 
					temp.cnt_channel+"",
					temp.wrs_server, 
					temp.wrs_group,
					temp.discovery_type,
					temp.win_dvr+"",
					temp.Expand+"",
					temp.NotiReceive+"");
			
		}else if(from > to){
			unitData temp = arrUnitData.get(from);
			for(int i = from; i > to; i--){
				dbAdapter.updateNote(Long.parseLong(arrUnitData.get(i).dbId), 
						arrUnitData.get(i-1).str_ip,
						arrUnitData.get(i-1).str_alias,
						arrUnitData.get(i-1).num_port+"",
						arrUnitData.get(i-1).str_id,
						arrUnitData.get(i-1).str_pw,
						arrUnitData.get(i-1).str_model,
						arrUnitData.get(i-1).str_name,
						arrUnitData.get(i-1).str_serial, 
						arrUnitData.get(i-1).cnt_channel+"",
						arrUnitData.get(i-1).wrs_server, 
						arrUnitData.get(i-1).wrs_group,
						arrUnitData.get(i-1).discovery_type,
						arrUnitData.get(i-1).win_dvr+"", 
						arrUnitData.get(i-1).Expand+"", 
						arrUnitData.get(i-1).NotiReceive+"");
			}
			dbAdapter.updateNote(Long.parseLong(arrUnitData.get(to).dbId), 
					temp.str_ip, 
					temp.str_alias, 
					temp.num_port+"", 
					temp.str_id, 
					temp.str_pw, 
					temp.str_model, 
					temp.str_name, 
					temp.str_serial, 
					temp.cnt_channel+"",
					temp.wrs_server, 
					temp.wrs_group,
					temp.discovery_type,
					temp.win_dvr+"",
					temp.Expand+"",
					temp.NotiReceive+"");
		}
		
		// Reloads from the database without discovery so the list shows the new order.
		refreshList(true, false);
	}
	
	@Override
	public void ptzDisconnect(int errorCode) {
	}
	
	@Override
	public void ptzSensorStatus(boolean[] arg0, short[] arg1) {
	}
}
