/*
 * Shows the user manual in a WebView. The build flag in Utility and the installed version code
 * choose which manual edition to open, and the system language chooses Korean, Japanese or
 * English. A spinner dialog covers the screen until the first page starts loading. PDF manuals
 * open through an embedded online viewer. The partner build's page loads directly. The back key
 * steps back through the WebView's history before it leaves the activity.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class webMenual extends Activity {
    private WebView mWebView;
    private String myUrl = "";

    ProgressDialog dialog;
    webMenual mypoint = this;

    /**
     * Reads versionCode from this package's info. It returns -1 if the package lookup fails, and
     * -1 then falls into the oldest-manual branch (nVer <= 45).
     */
    public int getAppVersionCode()
    {
        try
        {
            PackageInfo	pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns the package's versionName, or an empty string if the lookup fails.
     */
    public String getAppVersionName()
    {
        try
        {
            PackageInfo	pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        return "";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_menual);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The dialog cannot be dismissed by touching outside it. Only its Cancel button, which
        // also leaves the activity through onBackPressed, or the page-start callback closes it.
        dialog = new ProgressDialog(mypoint);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(mypoint.getText(R.string.loading) + "...");
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setButton(mypoint.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                onBackPressed();
            }
        });
        dialog.show();
        Configuration config;
        config = getResources().getConfiguration();
        // Takes the two-letter language code of the current locale and compares it without regard
        // to case: "ko" picks Korean, "ja" picks Japanese, and anything else picks English.
        String locate = config.locale.getLanguage();

        int nVer = getAppVersionCode();
        String strVer = getAppVersionName();
        strVer = strVer.substring(0, 3);

        // Build-specific URLs are checked before version codes. WG_SMART always gets the 4.6
        // manual whatever its version, and WG_KPS gets one fixed page with no language choice.
        if (Utility.this_pkname.equals("WG_SMART") == true) {
            if (locate.compareToIgnoreCase("ko") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_KR_4.6.pdf";
            } else if (locate.compareToIgnoreCase("ja") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_JP_4.6.pdf";
            } else {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_EN_4.6.pdf";
            }
        } else if (Utility.this_pkname.equals("WG_KPS") == true) {
            myUrl = "http://www.partner.example/bbs/smartphone.php";
        } else if (nVer <= 45) {
            if (locate.compareToIgnoreCase("ko") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_KR.pdf";
            } else if (locate.compareToIgnoreCase("ja") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_JP.pdf";
            } else {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_EN.pdf";
            }
        } else if (nVer >  45 && nVer <=  65) {
            if (locate.compareToIgnoreCase("ko") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_KR_4.6.pdf";
            } else if (locate.compareToIgnoreCase("ja") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_JP_4.6.pdf";
            } else {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_EN_4.6.pdf";
            }
        } else if (nVer > 65 && nVer <=  81) {
            if (locate.compareToIgnoreCase("ko") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_KR_4.10.pdf";
            } else if (locate.compareToIgnoreCase("ja") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_JP_4.10.pdf";
            } else {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_EN_4.10.pdf";
            }
        } else if (nVer >  81) {
            if (locate.compareToIgnoreCase("ko") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_KR_4.12.pdf";
            } else if (locate.compareToIgnoreCase("ja") == 0) {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_JP_4.12.pdf";
            } else {
                myUrl = "http://www.vendor.example/fileupdown/manual/Android_Manual_EN_4.12.pdf";
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            // Loads every link inside this same WebView and returns true, so navigation never
            // hands off to another app.
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
                Log.d("check URL", url);
                mWebView.loadUrl(url);
                return true;
            }

            // Closes the spinner as soon as any page starts loading, not when it finishes.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                dialog.cancel();
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }
        });

        // The partner page opens as is. Every other URL is a PDF and is passed as the url
        // parameter of an embedded online viewer page.
        if (Utility.this_pkname.equals("WG_KPS") == true) {
            mWebView.loadUrl(myUrl);
        } else {
            mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + myUrl);
        }
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Detaches the WebView's child views before the activity is torn down.
        mWebView.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through pages visited inside the WebView. Only when there
        // is no history does it fall through to normal back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
