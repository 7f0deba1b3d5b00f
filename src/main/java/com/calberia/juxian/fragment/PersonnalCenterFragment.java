/*
 * Shows the signed-in user's profile screen inside HomeActivity: a name and avatar header, menu
 * entries that open other screens, and an invite entry that shares a web page. When the view is
 * created, initViews fills the header from locally stored login data and shows or hides the task
 * and topic entries. onViewCreated then calls initData to fetch the user record, and onResume
 * calls it again on every resume; the response refreshes the header and stores the share url,
 * title, summary and logo in fields. shareToWx and shareToWxCircle read those fields later, so
 * they send whatever the last successful response left, or empty strings if none has arrived yet.
 */
package com.calberia.juxian.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.MyTaskActivity;
import com.calberia.juxian.activity.mycenter.XuantiManagerActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.ShareBean;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonnalCenterFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Bundle key for the hidden flag that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    private HomeActivity homeActivity;
    private TextView mBackIv;
    private ImageView mDeleteIv;
    private TextView mTitleTv;
    private View mCenter;
    private View mImage;
    private View mVideo;
    private View mLive;
    private View mSet;
    private View mHelpCenter;
    private RoundImageView mAvatarIv;
    private TextView mNameTv;
    private String userAvatar;
    private String username;
    private ImageLoader imageLoader;
    private String TAG = "PersonalCenterActivity";

    private LinearLayout llInvite;
    private String logo = "";
    private String title = "";
    private String url = "";
    private String summary = "";
    private LinearLayout llTask;
    private LinearLayout llTopic;
    private ProgressDialog mDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null on first creation, so this runs only when the fragment is
        // being restored. It re-applies the hidden flag saved earlier, so a fragment that was
        // hidden before recreation stays hidden.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // The transaction is committed asynchronously, so the hide or show takes effect after
            // onCreate returns.
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    /**
     * Holds the single shared instance returned by getPersonalCenterFragment; onDetach sets it
     * back to null.
     */
    private static PersonnalCenterFragment personnalCenterFragment;
    /**
     * Lazily creates one shared instance. Every later call returns that same object until it is
     * detached.
     */
    public static PersonnalCenterFragment getPersonalCenterFragment(){
        if (personnalCenterFragment == null) {
            personnalCenterFragment = new PersonnalCenterFragment();
        }
        return personnalCenterFragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView: the request callback in initData writes into mNameTv and
        // mAvatarIv, and setListeners attaches to views that initViews looked up.
        initData();
        setListeners();
    }

    /**
     * Root view inflated in onCreateView.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.juxian_fragment_personnal_center, container, false);

        // The cast means the fragment can only be hosted by HomeActivity; any other host throws
        // ClassCastException here. The field is used as the Context for every helper call below.
        homeActivity = (HomeActivity) getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /** The shared instance goes with the home screen it was on; the next home screen gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (personnalCenterFragment == this) {
            personnalCenterFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the user record on each resume, so changes made on the account or settings
        // screens show up on return. Together with the call in onViewCreated, the first display
        // sends two requests.
        initData();
    }

    private void initViews(View view) {
        imageLoader = ImageLoader.getInstance();
        mTitleTv = (TextView) view.findViewById(R.id.my_top_title);
        mAvatarIv = (RoundImageView) view.findViewById(R.id.center_avatar_iv);
        mNameTv = (TextView) view.findViewById(R.id.center_name_tv);

        TextView myImageLiveTv = (TextView) view.findViewById(R.id.my_image_live_tv);
        myImageLiveTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageVideoTv = (TextView) view.findViewById(R.id.my_image_video_tv);
        myImageVideoTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageTextTv = (TextView) view.findViewById(R.id.my_image_text_icon_tv);
        myImageTextTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        TextView myImageSetTv = (TextView) view.findViewById(R.id.my_image_set_tv);
        myImageSetTv.setTypeface(IconfontUtils.getTypeface(homeActivity));

        llInvite = (LinearLayout) view.findViewById(R.id.ll_invite);
        mCenter = view.findViewById(R.id.my_user_center);
        mImage = view.findViewById(R.id.my_image_text_layout);
        mVideo = view.findViewById(R.id.my_video_layout);
        mLive = view.findViewById(R.id.my_live_layout);
        mSet = view.findViewById(R.id.my_set_layout);
        mHelpCenter = view.findViewById(R.id.my_help_layout);
        mHelpCenter.setVisibility(View.VISIBLE);


        // Fills the header from locally stored login data at once, before the network response
        // arrives. When not logged in, userAvatar and username keep their previous values, which
        // are null on a new instance.
        boolean isLogin = LoginUtils.isLogin(homeActivity);
        if(isLogin){
            userAvatar = LoginUtils.getUserAvatar(homeActivity);
            username = LoginUtils.getUsername(homeActivity);
        }
        mNameTv.setText("" + username);

        // The avatar load is skipped when CommonUtils.isNull reports it empty, leaving whatever
        // image the layout defines.
        if(!CommonUtils.isNull(userAvatar)){
            imageLoader.displayImage(userAvatar, mAvatarIv, ImageUtil.getNormalImageOptions());
        }
        llTask = (LinearLayout) view.findViewById(R.id.my_task);
        llTopic = (LinearLayout) view.findViewById(R.id.my_xuanti);

        // The company module list decides which entries are shown; an empty list shows all
        String module = LoginUtils.getUserCompanyModule(homeActivity);


        // contains tests for a substring, not a list item. For example, module "1,3" shows the
        // task entry and hides the topic entry, while "12" shows both. Both entries are also shown
        // when CommonUtils.isNull reports the module empty.
        if(!module.contains("1") && !CommonUtils.isNull(module)){
            llTask.setVisibility(View.GONE);
        }else{
            llTask.setVisibility(View.VISIBLE);
        }

        if(!module.contains("2") && !CommonUtils.isNull(module)){
            llTopic.setVisibility(View.GONE);
        }else{
            llTopic.setVisibility(View.VISIBLE);
        }

    }

    private void initData() {

        // The stored session goes in as the sessionid body parameter, although the request is sent
        // with GET.
        RequestParams params = new RequestParams(Constants.URL_USER_INFO);
        String session = LoginUtils.getUserSession(homeActivity);
        params.addBodyParameter("sessionid", session);
        x.http().get(params, new Callback.CommonCallback<String>() {
            // These two fields belong to this one callback object and are overwritten from each
            // response before they are read.
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG,"请求地址:" + Constants.URL_USER_INFO + "\n请求结果:" + result);
                // A null body is reported to the user and logged; nothing else on screen changes.
                if(result == null){
                    ToastUtils.displayToast(homeActivity, "获取个人信息失败");
                    LogUtils.i(TAG,"获取个人信息失败");
                }else{
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        // getString throws JSONException when "message" is missing, which jumps to
                        // the catch and skips the whole update. optInt returns 0 when "status" is
                        // missing, which falls through to the else branch.
                        message = root.getString("message");
                        status = root.optInt("status");

                        // Only status 200 counts as success; any other value shows the server's
                        // message as a toast.
                        if(status == 200){
                            JSONObject resultObject = root.getJSONObject("result");

                            UserBean userBean = UserBean.objectFromData(resultObject.toString());
                            ShareBean shareBean = userBean.getShare();
                            // These fields are what the invite share sends, so an invite before
                            // the first successful response shares empty strings.
                            url = shareBean.getUrl();
                            title = shareBean.getTitle();
                            summary = shareBean.getSummary();
                            logo = shareBean.getLogo();
                            LogUtils.e(TAG,"分享的内容" + url + title + summary + logo);

                            String avatar = userBean.getAvatar();
                            String username = userBean.getNickname();
                            mNameTv.setText("" + username);

                            // An empty avatar resets the view to the default login image.
                            // Otherwise the bitmap is loaded through a listener and set when
                            // loading completes. On a failed load, the view keeps its current
                            // image.
                            if(CommonUtils.isNull(avatar)){
                                mAvatarIv.setImageResource(R.mipmap.juxian_ic_login_default);
                            }else{
                                imageLoader.loadImage(avatar, ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        mAvatarIv.setImageBitmap(loadedImage);
                                    }
                                });
                            }

                        }else{
                            ToastUtils.displayToast(homeActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app() rather than homeActivity, so this
                // toast does not depend on the fragment's host.
                Toast.makeText(x.app(), "网络连接不可用", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }



    /**
     * Every view registered here is resolved in initViews, so this must run after it. onClick
     * tells the entries apart by view id.
     */
    private void setListeners() {

        mCenter.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mVideo.setOnClickListener(this);
        mLive.setOnClickListener(this);
        mSet.setOnClickListener(this);
        mHelpCenter.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        llTask.setOnClickListener(this);
        llTopic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case id matches a view registered in setListeners; any other id does nothing.
        switch (v.getId()) {
            case R.id.my_user_center:
                JumpManager.jumpToAccount(homeActivity);
                break;
            case R.id.my_live_layout:
                JumpManager.jumpToMyLive(homeActivity);
                break;
            case R.id.my_video_layout:
                JumpManager.jumpToMyVideo(homeActivity);
                break;
            case R.id.my_image_text_layout:
                JumpManager.jumpToMyImageText(homeActivity);
                break;
            case R.id.ll_invite:
                showDialog();
                break;
            case R.id.my_help_layout:
                // Opens the help page in the in-app web screen with a fixed title and a fixed
                // address.
                CommonWebActivity.startActivity(homeActivity,"帮助中心", "http://helpcenter.example/h5/question.html");
                break;
            case R.id.my_set_layout:
                JumpManager.jumpToSetting(homeActivity);
                break;
            case R.id.my_task:
                Intent intent = new Intent(homeActivity, MyTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.my_xuanti:

                Intent intentTopic = new Intent(homeActivity, XuantiManagerActivity.class);
                startActivity(intentTopic);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the share dialog with mode 1. The callback forwards the chosen event to sharelive only
     * when whichCase is 1; every other case is ignored.
     */
    private void showDialog() {
        DialogUtils.showShareinviteNavigation(homeActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:

                        sharelive(whichEvent);
                        break;
                    default:
                        break;
                }
            }
        }, 1);
    }

    /**
     * Event 1 calls shareToWx and event 2 calls shareToWxCircle; any other value does nothing.
     */
    public void sharelive(int whichEvent) {

        switch (whichEvent) {
            // 分享到微信好友
            case 1:
                shareToWx();

                break;
            // 分享到微信朋友圈
            case 2:
                shareToWxCircle();
                break;
            default:
                break;
        }
    }

    private void shareToWx() {
        // The progress dialog stays up while the logo loads. Each terminal callback (failed,
        // complete, cancelled) dismisses it and then shares, so a share is always attempted, with
        // a null image when the logo could not be loaded.
        mDialog = ProgressDialogUtils.creatProgressDialog(homeActivity,"正在跳转...",true);

        /**
         * 微信分享回调
         * **/
        ImageLoader.getInstance().loadImage(logo,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                // Target 0 is the only difference from shareToWxCircle, which passes 1 with the
                // same url, title and summary.
                ShareUtils.shareWebPage(0,homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                dismissDialog();
                ShareUtils.shareWebPage(0,homeActivity, bitmap, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                dismissDialog();
                ShareUtils.shareWebPage(0,homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }
        });

    }

    private void shareToWxCircle() {
        // Same flow as shareToWx, but every share call passes target 1.
        mDialog = ProgressDialogUtils.creatProgressDialog(homeActivity,"正在跳转...",true);
        /**
         * 微信分享回调
         * **/
        ImageLoader.getInstance().loadImage(logo,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1,homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                dismissDialog();
                ShareUtils.shareWebPage(1,homeActivity, bitmap, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                dismissDialog();
                ShareUtils.shareWebPage(1,homeActivity, null, url, title, summary);
                LogUtils.i(TAG + "微信分享", "地址--->" + url + ",标题--->" + title + ",内容--->" + summary);

            }
        });

    }

    /**
     * The null check covers a call before any share has created the dialog; isShowing avoids
     * dismissing a dialog that is already closed.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }


}
