/*
 * Shows the page at the "url" extra in a WebView with JavaScript turned on, titled by the "title"
 * extra, while a progress bar tracks loading.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

/**
 * 网页：extras "url"（地址），"title"（标题）
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Called before the views are looked up; the title comes from the intent, not from the
		// loaded page.
		createTitle();
		final ProgressBar lProgress = (ProgressBar) findViewById(R.id.title_progress);
		WebView lWebView = (WebView) findViewById(R.id.web_view);
		lWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		lWebView.setWebViewClient(new WebViewClient());
		lWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				lProgress.setProgress(newProgress);
				// Example: progress 40 shows the bar at 40; 100 hides it.
				lProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		lWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getIntent().getStringExtra("title");
		initTitleView();
	}
}
