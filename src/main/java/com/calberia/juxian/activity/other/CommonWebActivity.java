/*
 * Shows a web page under the app's top bar. startActivity packs a title and URL into the Intent,
 * and onCreate reads them back into the top bar and a WebView.
 */
package com.calberia.juxian.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calberia.juxian.R;

/**
 * 通用网页：标题加网页
 */
public class CommonWebActivity extends BaseFragmentActivity {

    /**
     * The keys "title" and "url" must match the ones onCreate reads.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_common_web);
        setTopBar(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
