/*
 * Wraps a Dialog that shows a web page in a WebView sized from the screen metrics, and shows
 * JavaScript alerts and confirms as native dialogs. Everything is built in the constructor, and
 * the page starts loading there; show only displays the dialog. When bNotice is set, each way of
 * closing writes NEXT_NOTI_TIME: the next button stores a time one day ahead, while the close
 * button and cancelling store 0.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class WebviewDialog{
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
	static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
	static final FrameLayout.LayoutParams FILL = 
	    new FrameLayout.LayoutParams(
	    ViewGroup.LayoutParams.FILL_PARENT, 
	    ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final int FB_BLUE = 0xFF40A940;
	
	private String mUrl;
	private Activity mActivity;
	private boolean mbCallback;
	private boolean mbNotice;
	
	private WebView webView;
	private RelativeLayout mLayout;
	
	private Button btClose;
	private Button btNext;
	
	private Dialog webViewDialog;
	
	public WebviewDialog(Activity activity, String url, boolean bCallback, boolean bNotice)
	{	
		mUrl = url;
		mActivity = activity;
		mbCallback = bCallback;
		mbNotice = bNotice;

	    webViewDialog = new Dialog(mActivity);

		// The title feature must be requested before setContentView, or the call throws.
		webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewDialog.setContentView(R.layout.webviewdialog);
		webViewDialog.setCancelable(true);
		
		int orientation = mActivity.getResources().getConfiguration().orientation;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		 
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		RelativeLayout rlLayout = (RelativeLayout)webViewDialog.findViewById(R.id.rl_relativeLayout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(webViewDialog.getWindow().getAttributes());
	    
	    // Worked sizes: a 1080x1920 portrait screen gives height 1728, which is not below 1080, so
	    // the window is 1080x1728. A 1920x1080 landscape screen gives height 972 and width 972, a
	    // square. Below 720 in either dimension, the window is always a square with side 90% of
	    // the screen height.
	    if(width>=720&&height>=720)
	    {
	    	height = (int)(height*0.9f);
	    	
	    	lp.height = height;
		    
	    	if(lp.height<width)
	    	{
	    		lp.width = height;
	    	}
	    	else
	    	{
	    		lp.width = width;
	    	}
	    }
	    else
	    {
	    	height = (int)(height*0.9f);
	    	width = height;
	    	
	    	lp.height = height;
	    	lp.width = width;
	    }
	    
    	// The inner layout takes 80% of the window height in landscape and 90% in portrait, e.g.
    	// 972 gives 777 and 1728 gives 1555.
    	if(orientation==Configuration.ORIENTATION_LANDSCAPE)
    	{
    		rlLayout.getLayoutParams().height = (int)(lp.height*0.8f);
    	}
    	else
    	{
    		rlLayout.getLayoutParams().height = (int)(lp.height*0.9f);
    	}
    	
    	webViewDialog.getWindow().setAttributes(lp);
    	
    	// Back-key or outside cancel counts as a close, storing 0, but only for notices.
    	webViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			if(mbNotice)
    			{
    				saveNextNotiTime(true);
    			}
    		}

    	});
    	
    	btClose = (Button)webViewDialog.findViewById(R.id.bt_close);
    	btClose.setText(mActivity.getString(R.string.Close));
    	
    	btNext = (Button)webViewDialog.findViewById(R.id.bt_next);
    	btNext.setText(mActivity.getString(R.string.DonotOpenDay));
    	
    	// Without the next button, the close button is given half the window width.
    	if(!mbNotice)
    	{
    		btNext.setVisibility(View.GONE);
    		btClose.setWidth(lp.width/2);
    	}
    	
    	btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mbNotice) saveNextNotiTime(false);
				webViewDialog.dismiss();
			}
		});
    	
    	btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mbNotice) saveNextNotiTime(true);
				webViewDialog.dismiss();
			}
		});
    	
    	webView = (WebView)webViewDialog.findViewById(R.id.wb_webview);
    	
    	
        webView.setWebViewClient(new WebViewClient() {
        	
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				Log.d("My Webview",url);

				// Returning false lets the WebView load every link itself, inside the dialog.
				return false;
			}
        	
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
        webView.setScrollbarFadingEnabled(false);
    	
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        
        
    	WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
 
        // Returning true tells the WebView the page's alert is handled here; the script stays
        // blocked until result.confirm runs. Non-cancelable dialogs ensure a button always
        // resolves it.
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        		new AlertDialog.Builder(mActivity)
        			.setTitle("")
		        	.setMessage(message)
		        	.setPositiveButton(android.R.string.ok,
		        		new AlertDialog.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				result.confirm();
		        		    }
		        		})
		        	.setCancelable(false)
		        	.create()
		        	.show();
		        
        		return true;
        	};
        	
        	@Override
        	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        		// OK resolves the page's confirm() as true and Cancel as false.
        		new AlertDialog.Builder(mActivity)
        			.setTitle("")
		        	.setMessage(message)
		        	.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			result.confirm();
		        	    }
		        	})
		        	.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			result.cancel();
		        		}
		        	})
		        	.setCancelable(false)
		        	.create()
		        	.show();
        		
		        return true;
        	};
        });

        // SINGLE_COLUMN reflows content to the view width, matching the disabled horizontal
        // scrollbar.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // Passing true also deletes cached disk files, so the page is fetched fresh each time the
        // dialog is built.
        webView.clearCache(true);
        
		webView.loadUrl(mUrl);
		
	}
	
	public void show()
	{
		webViewDialog.show();
	}
	
	
	// Stores 0 when closed, otherwise the time (in seconds) one day from now
	private void saveNextNotiTime(boolean close)
	{
		long curTime = System.currentTimeMillis()/1000L;
		long nextTime = 0;
		
		if(!close)
		{
			nextTime = curTime + 86400L;
		}
		
		// Stored in seconds under NEXT_NOTI_TIME; for example, closing at 1000 stores 0, while
		// next stores 87400.
		SharedPreference.putSharedPreference(mActivity,"NEXT_NOTI_TIME",nextTime);
	}
}
