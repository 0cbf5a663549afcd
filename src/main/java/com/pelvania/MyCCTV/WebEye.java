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
import com.gun0912.tedpermission.TedPermission;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {

    public static final int DIALOG_ALERT3G = 1;

    private static final String TAG = "MyCCTV(UnitList)";

    public ArrayList<DiscoveryNetCtrl> arrNetCtrl=new ArrayList<DiscoveryNetCtrl>();
    public ArrayList<EfficientAdapter> arrAdpater=new ArrayList<EfficientAdapter>();

    public static ArrayList<unitData> arrUnitData=new ArrayList<unitData>();
    public unitData tempUnit = null;
    DragAndDropListView listView;
    public WebEye mypoint = this;
    
    private static final int ITEM_MAX_NUM 	= 100;
    private static final int OPTION_MENU_REFRESH = Menu.FIRST;
    
    private ProgressDialog prgdialog=null;
    private boolean bMsgshow = true;
    public int activityIdx = 0, selected_position;
    private int Status = 0, networkStatus = 0, unit_count = 0;
    public boolean isRefresh = false;
    private boolean isPaused = false;
    private boolean isShowAddunitPage = false;
    private boolean isShowAlert = false;
    
    public int 	total_connection = -1;
    
    private final static int STATUS_UNIT_LIST 	= 0;
    private final static int STATUS_DEL_LIST 	= 1;
    
    private static int nunituse=0;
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
    private String mNotiInfo;
    private Handler showNotiHandler=null;
    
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
    
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	updateToken();
        }
    };
    
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	updateToken();
        }
    };
    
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

    private int kps_callStat = -1;
    private String kps_serial = "";
    private int kps_deletePosition = -1;
    private String kps_name = "";
    private String kps_atoken = "", kps_rtoken = "";
    private String kps_qrSerial = "", kps_qrMac = "";

    
    private int kps_selectUnitIdx = -1;
    private KpsUtilCheck.statusProgress kpsProgress;
    private String dlgMsg = "";
    InputMethodManager inputMethodManager;
    private String selected_superCode = "";

    private String ebell_serial = "";


    private String ebell_name = "";

    private int ebell_selectUnitIdx = -1;
    private EbellUtilCheck.statusProgress ebellProgress;
    private String ebell_atoken = "", ebell_rtoken = "";


    private JWebEyeParm lastUnitParm=null;

    private int passcode = 0;
    StartTabView st = new StartTabView();
    private boolean bFingerAuth = false;

    private boolean bShow3G = true;

    private View.OnClickListener btnAccountDialog_CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AccountDialog.dismiss();
            removeDialog(3);
        }
    };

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

    protected int deletePosition = -1;
    protected final int DIALOG_ASK_DEL = 2;
    protected final int DIALOG_ASK_ID = 3;
    public Dialog AccountDialog = null;


    private IntentIntegrator qrcodeObj;

    Controller aController;

    public int button_layout;
    public View currentView;
    private String FILENAME;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        monitorhandler = new MonitorHandler(this);
        showNotiHandler = new ShowNotiHandler(this);
        createhandler  = new CreateHandler(this);
        handler = new MyHandler(this);
        wrshandler = new WRSHandler(this);
        defaultRefreshHandler = new RefreshHandler(this);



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
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage(R.string.rationale_message)
                .setDeniedTitle(R.string.denied_title)
                .setDeniedMessage(R.string.denied_massage)
                .setGotoSettingButtonText(R.string.goto_setting)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .check();


        registerReceivers();
        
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

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dbAdapter=new UnitDbAdapter(this);
        dbAdapter.open();
        currentView = null;
			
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
       
        networkStatus = NetworkUtil.getConnectivityStatus(mypoint); 
	    
	    if(Utility.this_pkname.equals("WG_KPS")){
            kpsProgress = new KpsUtilCheck.statusProgress(mypoint);
            dlgMsg = mypoint.getString(R.string.kps_update_unitlist_msg);
            kpsProgress.isProgress(true, dlgMsg);

            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
            kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            qrcodeObj = new IntentIntegrator(WebEye.this);
            qrcodeObj.setOrientationLocked(false);
            qrcodeObj.setPrompt((String) mypoint.getText(R.string.kps_qr_text));

            Message msg = createhandler.obtainMessage();
            createhandler.sendMessage(msg);

        }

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

        
        nunituse = SharedPreference.getIntSharedPreference(mypoint, "UNIT_CONN_USE", 1);
        if(nunituse==0)
        {
            new StartTabView();
			bFingerAuth = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false);
            passcode = SharedPreference.getIntSharedPreference(mypoint, "PASSCODE", 0);

            if ((passcode == 0) && !bFingerAuth && (StartTabView.chkNoti == false) && (isShowAlert == false))
			{
				lastUnitConnect();
			}
        }
        
    }
    
    public void lastUnitConnect()
    {
    	  if (lastUnitParm != null)
          {
      		 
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

    @Override
    protected void onPause() 
    {
        P2PConnector.getInstance().EndDiscovery();
        isPaused = true;
        
        super.onPause();
    }
    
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

    @Override
    protected void onResume()
    {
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

            if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                selected_superCode = EbellUtilCheck.RestAPI.loginOkIdSuperCode;
            } else {
                selected_superCode = SharedPreference.getSharedPreference(mypoint, "EBELL_OK_SELECT_SUPERCODE", "");
            }
            if (isRefresh) {
                isRefresh = false;
            } else {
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
			boolean finger_finish = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_FINISH", false);
			int passcode_finish = SharedPreference.getIntSharedPreference(mypoint, "PASSCODE_FINISH", 0);
        	if ((passcode==1 && passcode_finish==1) || (bFingerAuth && finger_finish)) 
        	{
        		SharedPreference.putSharedPreference(mypoint, "PASSCODE_FINISH", 0);
    			SharedPreference.putSharedPreference(mypoint, "FINGER_FINISH", false);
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == OPTION_MENU_REFRESH){
    		refreshList(true,true);
    	}
    	return super.onOptionsItemSelected(item);
    }

    private void processTerminate(boolean skipDeinit)
    {
        if (!skipDeinit)
        {
            P2PConnector.getInstance().Deinitialize();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
