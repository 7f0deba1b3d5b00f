/*
 * Shows a web page in a WebView inside a titled screen and lets the user share that page or copy
 * its address. The static startActivity packs the title, URL, description and cover image URL into
 * the Intent, and initData reads them back before the views are built. initViews sets up the
 * WebView and a loading indicator, and the page client hides that indicator when a page finishes
 * loading. The share button opens a chooser dialog whose choice goes to sharelive. That method
 * either copies the URL or loads the cover image asynchronously and then calls ShareUtils with or
 * without the bitmap.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rd.vecore.utils.Log;
import com.calberia.juxian.R;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PreviewActivity";
    private WebView mWebView;
    private TextView mBackIv;
    private TextView mTitleTv;
    private String mTitle;
    private String mUrl;
    /**
     * Static, and assigned only in startActivity. initViews uses it for the icon font, so it holds
     * the caller's context, not this activity.
     */
    private static Context mContext;
    private ProgressDialog mDialog;
    /**
     * Lets the anonymous dialog and image-loading listeners reach the activity without a qualified
     * this.
     */
    private PreviewActivity mActivity = this;
    private String content;
    private String coverPic;
    private ImageView topShare;
    private LoadingView loadingView;
    private View viewById;

    /**
     * The four extra keys must match the keys that initData reads back. The picStr extra is the
     * cover image URL later passed to ImageLoader.
     */
    public static void startActivity(Context from, String title, String url, String content, String picStr) {
        mContext = from;
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra("title_extra", title);
        intent.putExtra("url_extra", url);
        intent.putExtra("content", content);
        intent.putExtra("picture", picStr);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_preview);
        // Order matters: initViews reads mTitle and mUrl from initData, and setListeners uses
        // topShare, which initViews assigns.
        initData();
        initViews();
        setListeners();
    }


    private void initData() {
        Intent intent = getIntent();
        // With no Intent, all four fields stay null.
        if (intent != null) {
            mTitle = intent.getStringExtra("title_extra");
            mUrl = intent.getStringExtra("url_extra");
            content = intent.getStringExtra("content");
            coverPic = intent.getStringExtra("picture");
        }
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mContext));
        // The top bar's my_top_delete image view is reused as the share button. onClick routes its
        // id to showDialog.
        topShare = (ImageView) findViewById(R.id.my_top_delete);
        topShare.setVisibility(View.VISIBLE);
        topShare.setImageDrawable(getResources().getDrawable(R.mipmap.juxian_share));
        mBackIv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mTitleTv.setText(mTitle);
        mWebView = (WebView) findViewById(R.id.web_view);
        //开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //适应分辨率
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        //开启缩放功能
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Serves a cached copy whenever one exists, even if it is stale, and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 判断是不是视频
        if (mUrl.endsWith("mp4")) {
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setLoadsImagesAutomatically(true);
        }
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Plugin state is only set on API levels from FROYO upward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The indicator stays in its loading state until onPageFinished calls loadSuccess.
        loadingView.loading();
        initDisplay();
    }

    private void setListeners() {
        findViewById(R.id.my_top_back).setOnClickListener(this);
        topShare.setOnClickListener(this);
    }

    private void initDisplay() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e(TAG, "抓到的url" + url);
                // A non-empty link is loaded in this same WebView and true is returned, so
                // navigation stays in this screen. An empty or null link returns false and gets
                // the WebView's default handling.
                if (!CommonUtils.isNull(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Runs for every page that finishes, including pages reached by following links,
                // so loadSuccess may be called more than once.
                loadingView.loadSuccess();


            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.e(TAG, "抓取url" + url);
                return super.shouldInterceptRequest(view, url);
            }


        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_top_delete:
                showDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView so that page processing pauses and
        // resumes along with the screen.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause()");
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView when the activity is destroyed. No WebView calls may follow this.
        mWebView.destroy();
        LogUtils.i(TAG, "onDestroy()");
    }

    private void showDialog() {
        // Only dialog case 1 is acted on, and the event number inside that case picks the share
        // target. Any other case is ignored.
        DialogUtils.showShareNavigation(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1://分享
                        sharelive(whichEvent);
                        break;
                }
            }
        }, 1);
    }


    /**
     * Event 1 shares with scene argument 0, event 2 with scene argument 1, and event 3 copies the
     * URL. Any other value does nothing.
     */
    public void sharelive(int whichEvent) {
        switch (whichEvent) {
            case 1:
                shareToWx();
                break;
            case 2:
                shareToWxCircle();
                break;
            case 3:
                copyLink();
                break;
        }

    }

    private void shareToWx() {
        // Stored in mDialog so that dismissDialog can close it from whichever image callback
        // fires.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        // Each terminal callback (failed, complete, cancelled) closes the dialog and still shares.
        // Only a completed load passes the bitmap; the others pass null, so sharing goes ahead
        // without an image.
        ImageLoader.getInstance().loadImage(coverPic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, loadedImage, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }
        });
    }

    /**
     * Same flow as shareToWx except that the first argument to shareWebPage is 1 instead of 0.
     */
    private void shareToWxCircle() {
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(coverPic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, loadedImage, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle + ",内容--->" + content);
            }
        });
    }

    private void copyLink() {
        LogUtils.i(TAG, "点击了onCopyLink");
        ClipboardManager copy = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the page URL as plain text, so the WebView's current page after any
        // navigation is not what gets copied.
        ClipData clip = ClipData.newPlainText("ju xian", mUrl);
        copy.setPrimaryClip(clip);
        ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
    }

    private void dismissDialog() {
        // mDialog is null until a share starts, and it may already be closed. Both cases are
        // skipped.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
