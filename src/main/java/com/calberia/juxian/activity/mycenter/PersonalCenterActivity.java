/*
 * Shows the signed-in user's nickname and avatar and sends each tapped row to the account page,
 * the user's live, video and image-text lists, the settings page, the in-app help web page, or
 * back. On creation it fills the name and avatar from values saved at login, so something shows
 * before the network answers. initData then asks the server for the user's profile using the
 * stored session ID, and it runs again on every onResume, so a changed nickname or avatar shows
 * when the user comes back to this screen. A status of 200 replaces the name and avatar; any other
 * status shows the server's message as a toast.
 */
package com.calberia.juxian.activity.mycenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人中心
 *
 */

public class PersonalCenterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PersonalCenterActivity mActivity = this;
    private String TAG = "PersonalCenterActivity";
    private TextView mBackIv, mTitleTv;
    private RoundImageView mAvatarIv;
    private TextView mNameTv;
    private ImageView mDeleteIv;
    private View mCenter, mImage, mVideo, mLive, mSet, mHelpCenter;
    private ImageLoader imageLoader;
    private String userAvatar;
    private String username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_personal_center);
        // Order matters: initViews fetches the ImageLoader and finds the name and avatar views
        // that the request callback in initData writes to, and it sets the view fields that
        // setListeners attaches click handlers to.
        initViews();
        initData();
        setListeners();
    }

    /**
     * Android calls onResume right after onCreate as well as on each return to this screen, so the
     * profile request is sent on both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initViews() {
        // Kept in a field because the request callback loads the avatar through it.
        imageLoader = ImageLoader.getInstance();
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        // The back button is a TextView drawn with the icon font, so its text shows as an arrow
        // glyph; the row icons below are set up the same way.
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mAvatarIv = (RoundImageView) findViewById(R.id.center_avatar_iv);
        mNameTv = (TextView) findViewById(R.id.center_name_tv);
        TextView myImageLiveTv = (TextView) findViewById(R.id.my_image_live_tv);
        myImageLiveTv.setTypeface(IconfontUtils.getTypeface(mActivity));
        TextView myImageVideoTv = (TextView) findViewById(R.id.my_image_video_tv);
        myImageVideoTv.setTypeface(IconfontUtils.getTypeface(mActivity));
        TextView myImageTextTv = (TextView) findViewById(R.id.my_image_text_icon_tv);
        myImageTextTv.setTypeface(IconfontUtils.getTypeface(mActivity));
        TextView myImageSetTv = (TextView) findViewById(R.id.my_image_set_tv);
        myImageSetTv.setTypeface(IconfontUtils.getTypeface(mActivity));
        myImageSetTv.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));

        mCenter = findViewById(R.id.my_user_center);
        mImage = findViewById(R.id.my_image_text_layout);
        mVideo = findViewById(R.id.my_video_layout);
        mLive = findViewById(R.id.my_live_layout);
        mSet = findViewById(R.id.my_set_layout);
        mHelpCenter = findViewById(R.id.my_help_layout);
        mHelpCenter.setVisibility(View.VISIBLE);

        mTitleTv.setText(R.string.juxian_my_top_title);
        // When the user is not logged in, userAvatar and username stay null, so no avatar is
        // loaded from saved values and the name comes only from the server reply.
        boolean isLogin = LoginUtils.isLogin(mActivity);
        if (isLogin) {
            userAvatar = LoginUtils.getUserAvatar(mActivity);
            username = LoginUtils.getUsername(mActivity);
        }
        mNameTv.setText(username);
        // The saved avatar URL is displayed only when CommonUtils.isNull does not flag it.
        if (!CommonUtils.isNull(userAvatar)) {
            imageLoader.displayImage(userAvatar, mAvatarIv, ImageUtil.getNormalImageOptions());
        }

    }

    /**
     * Sends the stored session as the "sessionid" body parameter of a GET to the user-info URL;
     * the result arrives in the callback on success, and errors and cancels are ignored.
     */
    private void initData() {
        RequestParams params = new RequestParams(Constants.URL_USER_INFO);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        x.http().get(params, new Callback.CommonCallback<String>() {
            // Starts at -1 so that nothing counts as success until the reply has been parsed.
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_USER_INFO + "\n" + "请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "获取个人信息失败");
                    LogUtils.i(TAG, "获取个人信息失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result.toString());
                        // getString throws JSONException when "message" is missing, which skips
                        // the whole update and only prints the stack trace; optInt gives 0 for a
                        // missing status, which is then treated as a failure.
                        message = root.getString("message");
                        status = root.optInt("status");
                        if (status == 200) {
                            // Only the "result" object is mapped into a UserBean; the avatar and
                            // nickname come from it.
                            JSONObject resultObject = root.getJSONObject("result");
                            UserBean userBean = UserBean.objectFromData(resultObject.toString());
                            String avatar = userBean.getAvatar();
                            String username = userBean.getNickname();
                            mNameTv.setText("" + username);
                            if (CommonUtils.isNull(avatar)) {
                                // An empty avatar falls back to the bundled default picture
                                // instead of keeping the one from login.
                                mAvatarIv.setImageResource(R.mipmap.juxian_my_user_pic);
                            } else {
                                // loadImage hands the bitmap to the listener rather than binding
                                // it to a view, so the listener sets it on the round avatar view
                                // itself.
                                imageLoader.loadImage(avatar, ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        mAvatarIv.setImageBitmap(loadedImage);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mCenter.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mVideo.setOnClickListener(this);
        mLive.setOnClickListener(this);
        mSet.setOnClickListener(this);
        mHelpCenter.setOnClickListener(this);
    }


    /**
     * Every row shares this handler and is told apart by view ID; IDs with no case, such as the
     * delete icon, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_user_center:
                JumpManager.jumpToAccount(PersonalCenterActivity.this);
                break;
            case R.id.my_live_layout:
                JumpManager.jumpToMyLive(PersonalCenterActivity.this);
                break;
            case R.id.my_video_layout:
                JumpManager.jumpToMyVideo(PersonalCenterActivity.this);
                break;
            case R.id.my_image_text_layout:
                JumpManager.jumpToMyImageText(PersonalCenterActivity.this);
                break;
            case R.id.my_help_layout://帮助中心
                // The help page opens in the app's own web activity, with the title shown in its
                // top bar.
                CommonWebActivity.startActivity(mActivity, "帮助中心", "http://help.example/h5/question.html");
                break;
            case R.id.my_set_layout:
                JumpManager.jumpToSetting(PersonalCenterActivity.this);
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }
}
