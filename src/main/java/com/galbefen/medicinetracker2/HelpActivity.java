/*
 * Shows the bundled help pages from the app's assets in a WebView, with JavaScript and DOM storage
 * turned on.
 */
package com.galbefen.medicinetracker2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HelpActivity extends Activity {
    WebView mHelpView;
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);

        mHelpView = (WebView)findViewById(R.id.help_view);
        mHelpView.getSettings().setJavaScriptEnabled(true);
        mHelpView.getSettings().setDomStorageEnabled(true);
        // These file-URL settings are applied only on API 16 and up. They let scripts in pages
        // loaded from file URLs access other file URLs and any origin.
        if(Build.VERSION.SDK_INT >= 16){  // 16 is Jelly Bean
            WebSettings helpViewSettings = mHelpView.getSettings();
            helpViewSettings.setAllowUniversalAccessFromFileURLs(true);
            helpViewSettings.setAllowFileAccessFromFileURLs(true);
        }

        mHelpView.loadUrl("file:///android_asset/www/index.html");
    }
}
