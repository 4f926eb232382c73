/*
 * Shows a web page from the URL in the "H5Url" intent extra, under the title "使用规则". The page has
 * JavaScript enabled and reads from the cache before the network. Links followed in the page stay
 * inside the same WebView, and a loading indicator is shown until progress reaches 100.
 */
package com.dravitro.louxia.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.louxia.R;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.LoadingUtil;

/**
 * 使用规则
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class UseRuleActivity extends com.dravitro.louxia.BaseActivity {

	@InjectView(id=R.id.rule_webView)
	private WebView mWebView;

	private String url;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_coupon_rule);
		InjectUtil.inject(this);
		
		onClickReturn();
		
		setTabTitle("使用规则");
		url = getIntent().getStringExtra("H5Url");

		mWebView.loadUrl(url);
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new WebViewClient() { 
		    @Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		    	// Loading the link in this view and returning true keeps navigation inside the
		    	// WebView instead of handing it to another app.
		    	view.loadUrl(url);
		    	return true;
		    } 
		}); 
        
        mWebView.setWebChromeClient(new WebChromeClient(){ 
            @Override 
            public void onProgressChanged(WebView view, int newProgress) {
            	// Only a progress value of 100 dismisses the indicator; every lower value calls
            	// show again.
            	if (newProgress == 100) { 
            		LoadingUtil.dismiss();
                } else { 
                	LoadingUtil.show(UseRuleActivity.this);
                } 
            } 
        }); 

	}

	@Override
	public void executeClickListener(View v) {

	}

	@Override
	public void executeOtherListener() {
	}

	@Override
	public void executeHttpRequest(int actionId) {
	}
}
