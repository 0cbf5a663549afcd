/*
 * Shows a dialog that compares the installed app's version name with a latest-version string
 * fetched over HTTP, and offers a store link when the installed one is older. onCreate binds the
 * views, reads the installed version from the PackageManager, and starts a worker thread that runs
 * GET. GET stores the response in mLastVersion and posts a message to MyHandler, which calls
 * showLastVersionInfo on the thread that created the handler. mLastVersion is therefore written on
 * the worker and read on the UI thread, and the handler must exist before the worker starts.
 */
package com.pelvania.MyCCTV;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionDialog extends Dialog {
	
	private static final String TAG = "Webeye_VersionDialog";
	
	private ImageView mIconImageView;
	private TextView mCurrentVersionView;
	private TextView mLastVersionView;
	private TextView mMarketLinkView;
	private TextView mVersionStatusView;
	
	private Button mConfirmButton;
	private View.OnClickListener mConfirmClickListener;
	
	/**
	 * Null until onCreate assigns it; GET dereferences it on the worker thread, so the fetch must
	 * start only after that assignment.
	 */
	private Handler showLastVersion = null;
	
	private String mCurrentVersion;
	private String mLastVersion;
	
	/**
	 * Set to this in onCreate; handleMessage routes through it to showLastVersionInfo.
	 */
	VersionDialog mContext;
	Context mParentContext;

	public VersionDialog(Context context)
	{
	     // The translucent, title-less theme lets the dimmed activity show around the dialog's own
	     // layout.
	     super(context, android.R.style.Theme_Translucent_NoTitleBar);
	     
	     mParentContext = context;
	}
	
	/**
	 * Holds the dialog only weakly, so a queued message does not keep a dismissed dialog
	 * reachable; if the dialog has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
	      private final WeakReference<VersionDialog> mActivity; 

	      MyHandler(VersionDialog dl) { 
	        mActivity = new WeakReference<VersionDialog>(dl);
	      }

	      @Override 
	      public void handleMessage(Message msg) {
	    	  VersionDialog activity = mActivity.get();
	    	  if (activity != null) {
	    		  activity.handleMessage(msg);
	    	  }
	      }
	}
	
	private void handleMessage(Message msg)
	{
		mContext.showLastVersionInfo();
	}

	protected void onCreate(Bundle savedInstanceState)
	{	
	     super.onCreate(savedInstanceState);
	     
	     showLastVersion = new MyHandler(this);
	     
	     WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	     // FLAG_DIM_BEHIND with dimAmount 0.8 darkens whatever lies behind the dialog to 80%.
	     lp.flags = lp.FLAG_DIM_BEHIND;
	     lp.dimAmount = 0.8f;
	     getWindow().setAttributes(lp);
	     
	     setContentView(R.layout.version_dialog);
	     
	     mContext = this;
	     
	     // Must follow setContentView, because findViewById only searches the inflated layout.
	     setLayout();
	     
	     // Reset before getLastVersionName starts the worker, so this assignment cannot overwrite
	     // a fetched value.
	     mCurrentVersion = "";
	     mLastVersion = "";
	     
	     mMarketLinkView.setOnClickListener(new View.OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {	
	    		 try {
	    				// Opens the store app's details page through a market: URI; if no
	    				// installed app handles it, the exception is only logged.
	    				mParentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvania.MyCCTV")));
	    			} catch (ActivityNotFoundException anfe) {
	    				Log.e(TAG,"ActivityNotFoundException");
	    			}			
				}
			});
	     
	     // The installed version is read synchronously, but the latest one arrives later. The
	     // label set below therefore first shows an empty value, which showLastVersionInfo fills
	     // in.
	     getCurrentVersionName();
	     getLastVersionName();
	     
	     setCurrentVersion(mCurrentVersion);
	     setLastVersion(mLastVersion);
	     
	     mConfirmClickListener = new View.OnClickListener() 
	     {
	    	 @Override
	         public void onClick(View v) {
	    		 
	    		// Dismissing is the only action of the confirm button.
	    		VersionDialog.this.dismiss();
	    	}
		};
	    mConfirmButton.setOnClickListener(mConfirmClickListener);
	}
	
	public void showLastVersionInfo()
	{
		// Empty means GET hit an exception, which resets the field to empty, or that the body was
		// empty; both version label and link are then hidden.
		if(mLastVersion.length()<=0)
		{
			mLastVersionView.setVisibility(View.INVISIBLE);
			mMarketLinkView.setVisibility(View.INVISIBLE);
			
			return;
		}
		
		setLastVersion(mLastVersion);
		
		// A negative result means the installed version is older, so only the store link is shown;
		// equal or newer shows the latest-version message instead.
		int recvVersionInt = versionCompare(mCurrentVersion, mLastVersion);
	
		if(recvVersionInt<0)
		{
			mVersionStatusView.setVisibility(View.GONE);
			mMarketLinkView.setVisibility(View.VISIBLE);
		}
		else
		{
			mMarketLinkView.setVisibility(View.GONE);
			mVersionStatusView.setText(mParentContext.getString(R.string.msg_lastestVersion));
			mVersionStatusView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns -1, 0 or 1 by comparing dot-separated parts left to right, after skipping the
	 * leading parts that are textually equal.
	 */
	private Integer versionCompare(String str1, String str2) {
	    String[] vals1 = str1.split("\\.");
	    String[] vals2 = str2.split("\\.");
	    int i = 0;
	    // set index to first non-equal ordinal or length of shortest version string
	    while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
	      i++;
	    }
	    // compare first non-equal ordinal number
	    if (i < vals1.length && i < vals2.length) {
	        try {
	            // Parts are compared as integers, so "1.10" beats "1.9" (10 > 9). If either part
	            // is not numeric, it falls back to string order, e.g. "1.b" vs "1.a" gives 1.
	            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
	        } catch (NumberFormatException e) {
	            return Integer.signum(vals1[i].compareTo(vals2[i]));
	        }
	    } else {
	        // All shared parts are equal, so the one with more parts counts as newer: "1.2" vs
	        // "1.2.1" gives signum(2 - 3) = -1, and identical strings give 0.
	        return Integer.signum(vals1.length - vals2.length);
	    }
	}
	
	private void getCurrentVersionName()
	{
		PackageManager pm = mParentContext.getPackageManager();
		 
		PackageInfo info;
		try {
			info = pm.getPackageInfo(mParentContext.getPackageName(), 0 );
			// On NameNotFoundException the field keeps the empty string set in onCreate.
			mCurrentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void getLastVersionName()
	{
		// The request runs off the UI thread, since Android rejects network calls on the main
		// thread. If this_pkname matches none of the values, no request is made and no message is
		// posted, so the last-version views keep their initial state.
		new Thread()
		{
			public void run()
			{
				if(Utility.this_pkname.equals("WG_WEB"))
				{
					GET("http://ns.vendor.example/NOTIFICATION/check_version.php?product=WebEye&platform=Android");
				}
				else if(Utility.this_pkname.equals("WG_CCTV"))
				{
					GET("http://ns.vendor.example/NOTIFICATION/check_version.php?product=MyCCTV&platform=Android");
				}
				else if(Utility.this_pkname.equals("WG_SMART"))
				{
					GET("http://ns.vendor.example/NOTIFICATION/check_version.php?product=SmartCop&platform=Android");
				}
				else if(Utility.this_pkname.equals("WG_KPS"))
				{
					GET("http://ns.vendor.example/NOTIFICATION/check_version.php?product=Kps&platform=Android");
				}
				else if(Utility.this_pkname.equals("WG_MARTEYE"))
				{
					GET("http://ns.vendor.example/NOTIFICATION/check_version.php?product=MartEye&platform=Android");
				}
			}
		}.start();
	}
	
	private void setCurrentVersion(String version)
	{
		// Produces "<localized title> : <version>"; an empty version leaves just the title and
		// separator.
		String currentVerion = String.format("%s : %s", mParentContext.getString(R.string.title_version), version);
		mCurrentVersionView.setText(currentVerion);
	}
	
	private void setLastVersion(String version)
	{
		String lastVerion = String.format("%s : %s", mParentContext.getString(R.string.title_lastversion), version);
		mLastVersionView.setText(lastVerion);
	}
	
	public String GET(String url){
		        InputStream inputStream = null;
		        String result = "";
		        // The host prefix can be replaced at run time through the "version.url" system
		        // property; when it is unset, the URL is used unchanged.
		        url = url.replace("http://ns.vendor.example", System.getProperty("version.url", "http://ns.vendor.example"));
		        HttpClient httpclient = null;
		        try {
		 
		            // create HttpClient
		            httpclient = new DefaultHttpClient();
		            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));	
		            
		            // The whole body becomes the version string; see convertInputStreamToString
		            // for how lines are joined.
		            inputStream = httpResponse.getEntity().getContent();	
		            if(inputStream != null)
		                result = convertInputStreamToString(inputStream);
		            else
		                result = "Did not work!"; 
		            
		            Log.v(TAG,"result = "+result);   
		            
		            mLastVersion = result;
		        } catch (Exception e) { 
		        	// An empty value makes showLastVersionInfo hide the version label and link.
		        	mLastVersion = "";
		            e.printStackTrace();
		        } 
		        
		        
				// Cleanup runs on both success and failure. The message is then always posted, so
				// the UI refreshes even after a failed fetch.
				if(inputStream != null)
					try { inputStream.close(); } catch (IOException e) { }
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
				Message msg = showLastVersion.obtainMessage();			
				showLastVersion.sendMessage(msg);
				
				return result;
		    }
	
   /**
    * readLine drops line terminators, so a body of "1.4.2\n" yields "1.4.2", and a multi-line body
    * is joined with no separator.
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
   
	private void setLayout()
	{
		mIconImageView = (ImageView)findViewById(R.id.imageIcon);
		
		mCurrentVersionView = (TextView)findViewById(R.id.currentVersion);
		mLastVersionView = (TextView)findViewById(R.id.lastVersion);
		mMarketLinkView = (TextView)findViewById(R.id.marketLink);
		mVersionStatusView = (TextView)findViewById(R.id.versionStatus);
		

		mConfirmButton = (Button)findViewById(R.id.bt_confirm);
		
		// The icon is picked by this_pkname; any other value keeps the layout's own background.
		if(Utility.this_pkname.equals("WG_WEB"))
		{
			mIconImageView.setBackgroundResource(R.drawable.icon_webeye);
		}
		else if(Utility.this_pkname.equals("WG_CCTV"))
		{
			mIconImageView.setBackgroundResource(R.drawable.icon_mycctv3);
		}
		else if(Utility.this_pkname.equals("WG_SMART"))
		{
			mIconImageView.setBackgroundResource(R.drawable.icon_smartcop);
		}
		else if(Utility.this_pkname.equals("WG_KPS"))
		{
			mIconImageView.setBackgroundResource(R.drawable.icon_kps);
		}
		else if(Utility.this_pkname.equals("WG_MARTEYE"))
		{
			mIconImageView.setBackgroundResource(R.drawable.icon_marteye);
		}
		
		// Stays hidden until showLastVersionInfo finds that a newer version exists.
		mMarketLinkView.setVisibility(View.INVISIBLE);
	}	 
}
