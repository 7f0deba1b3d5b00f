/*
 * Lists the members of a workgroup passed in the launch intent and gives each member a chat entry
 * and a call menu. The adapter renders each member row. Its click listeners call back into this
 * activity through ShowVAChatInterface: tapping a row opens a private chat, and tapping the call
 * icon opens an action sheet for video, voice or a phone call. The same member list also answers
 * the chat library's user-info lookups, so names and avatars in chats come from it. Every chat and
 * call action checks first that the member is not the logged-in user.
 */
package com.calberia.juxian.activity.dynamic;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.listener.ShowVAChatInterface;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.ActionSheetDialog;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.RoundImageView;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作组成员
 *
 */
public class WorkgroupMemberActivity extends BaseFragmentActivity implements ShowVAChatInterface {

    /**
     * Holds the activity itself and serves as the Context for dialogs, toasts, the adapter and
     * call start-up.
     */
    private WorkgroupMemberActivity mActivity = this;
    private TextView mBack;
    private TextView mTitle;
    private ListView mListView;
    private WorkGroupAdapter mAdapter;
    /**
     * The list from the intent. When it is non-null, the adapter and the user-info provider read
     * this same list.
     */
    private List<WorkGroupBean> mlist;
    private View mEmptyView;
    /**
     * The logged-in user's id as a string. It is compared with "" + a member's int id; for
     * example, member id 42 becomes "42".
     */
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_workgroup_member);
        init();

    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.my_top_title);
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // An unchecked cast of the serialized extra, which may be null. The adapter then swaps in
        // an empty list, and the empty view below is shown.
        mlist = (List<WorkGroupBean>) intent.getSerializableExtra("list");
        String title = intent.getStringExtra("title");
        mTitle.setText(title);
        userID = LoginUtils.getUserId(mActivity);
        mListView = (ListView) findViewById(R.id.list_group);
        mAdapter = new WorkGroupAdapter(mlist, mActivity);
        // The callback must be set before any row is clicked, because the row listeners call it
        // without a null check.
        mAdapter.setOnchatInterface(this);
        mListView.setAdapter(mAdapter);
        if (mlist == null || mlist.isEmpty()) {
            // 如果是空的
            showEmptyLayout();
        }
        // Registers the lookup that the chat screens use to resolve user ids into names and
        // avatars.
        getUserInfo();
    }

    private void getUserInfo() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                UserInfo userInfo = null;
                // Returns null when the id is empty, the list is empty or missing, or no member
                // matches; otherwise it returns the first member whose id, as a string, equals the
                // id asked for.
                if (!TextUtils.isEmpty(userId) && mlist != null && mlist.size() > 0) {
                    for (WorkGroupBean friend : mlist) {
                        if (("" + friend.getUserid()).equals(userId)) {
                            userInfo = new UserInfo("" + friend.getUserid(), friend.getTitle(), Uri.parse(friend.getPhoto()));
                            break;
                        }
                    }
                }
                return userInfo;
            }
        }, true);
    }

    @Override
    public void showChatOnClick(final int userId, final String phone) {
        // The sheet closes only through one of its three items. The clicked index is ignored,
        // because each item has its own listener.
        new ActionSheetDialog(mActivity).builder()
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("视频通话", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // A member whose id equals the logged-in id, such as 42 against
                                // "42", only gets a toast instead of a call.
                                if(userID.equals("" + userId)){
                                    ToastUtils.displayToast(mActivity, "无法与自己进行视频通话");
                                }else {
                                    startVideo(userId);
                                }

                            }
                        }).addSheetItem("语音通话", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if(!userID.equals("" + userId)) {
                            startVoice(userId);
                        }else {
                            ToastUtils.displayToast(mActivity, "无法与自己进行语音通话");
                        }
                    }
                }).
                addSheetItem("拨打电话", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Unlike the two call options, dialing has no self-check and
                                // always goes through.
                                call(phone);
                            }
                        }).
                show();
    }


    /**
     * Sets a 360p video profile on the call client, when one exists, before starting a one-to-one
     * video call with the member's id as a string.
     */
    public void startVideo(int userID) {
        if (RongCallClient.getInstance() != null) {
            RongCallClient.getInstance().setVideoProfile(RongCallCommon.CallVideoProfile.VIDEO_PROFILE_360P);
        }
        RongCallKit.startSingleCall(mActivity, "" + userID, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    /**
     * Starts a one-to-one audio call; no video profile is needed.
     */
    public void startVoice(int userID) {
        RongCallKit.startSingleCall(mActivity, "" + userID, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
    }

    @Override
    public void enterChatRoom(WorkGroupBean bean) {
        // Opening a chat with yourself is refused with a toast; otherwise a private conversation
        // opens, titled with the member's name.
        if(userID.equals("" + bean.getUserid())) {
            ToastUtils.displayToast(mActivity, "无法与自己进行会话");
        }else {
            startChat("" + bean.getUserid(), bean.getTitle());
        }
    }

    /**
     * Renders member rows from a list of WorkGroupBean and passes clicks to a ShowVAChatInterface.
     * Rows are recycled through a ViewHolder stored in the view's tag.
     */
    public class WorkGroupAdapter extends BaseAdapter {
        private static final String TAG = "WorkGroupAdapter";
        private String url;
        private String summary;
        private String logo;
        private String title;
        private List<WorkGroupBean> mData;
        private int screen_width = 0;
        private Context mContext;
        private final String userToken;
        private final String session;
        private final LayoutInflater mInflater;
        private ProgressDialog mDialog;
        private ManagerExitDialog managerExitDialog;
        private ImageLoader mImageLoader;
        private DisplayImageOptions mOptions;
        private final DisplayImageOptions mAvatarOptions;
        private ShowVAChatInterface chatOnClick;

        /**
         * The context must be an Activity, because the cast below reads its window manager to
         * measure the screen width in pixels.
         */
        public WorkGroupAdapter(List<WorkGroupBean> data, Context context) {
            this.mContext = context;
            userToken = LoginUtils.getUserToken(mContext);
            session = LoginUtils.getUserSession(mContext);
            WindowManager wm = ((Activity) mContext).getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screen_width = outMetrics.widthPixels;
            mInflater = LayoutInflater.from(mContext);
            mImageLoader = ImageLoader.getInstance();
            // Avatars show the default login image while loading, for an empty URI and on failure.
            // They are cached on disk, rotated by their EXIF data, and decoded as RGB_565 at 2
            // bytes per pixel instead of 4.
            mAvatarOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.juxian_ic_login_default)
                    .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                    .showImageOnFail(R.mipmap.juxian_ic_login_default)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Same settings as the avatar options, but with the general picture placeholder.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                    .showImageOnLoading(R.mipmap.juxian_nor_pic)
                    .showImageOnFail(R.mipmap.juxian_nor_pic)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            setData(data);
        }

        /**
         * Swapping null for an empty list lets getCount and getView work without null checks. A
         * non-null list is kept by reference, not copied.
         */
        private void setData(List<WorkGroupBean> data) {
            if (data != null) {
                mData = data;
            } else {
                mData = new ArrayList<WorkGroupBean>();
            }
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public WorkGroupBean getItem(int position) {
            // A position outside the list throws IndexOutOfBoundsException.
            return mData == null ? null : mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1;
            // Final so that the click listeners below capture this row's member.
            final WorkGroupBean circleBean = mData.get(position);
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = mInflater.inflate(R.layout.juxian_group_member_item, null);
                viewHolder1.mAvatar = (RoundImageView) convertView
                        .findViewById(R.id.circle_photo_avatar_rv);
                viewHolder1.mNickname = (TextView) convertView.findViewById(R.id.circle_photo_nickname_tv);
                viewHolder1.mPosition = (TextView) convertView.findViewById(R.id.circle_photo_position_tv);
                viewHolder1.type1_location_iv = (ImageView) convertView.findViewById(R.id.type1_location_iv);
                viewHolder1.tv_admin = (TextView) convertView.findViewById(R.id.tv_admin);
                viewHolder1.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
                // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.mNickname.setText(circleBean.getTitle());
            final String userPosition = "" + circleBean.getNumber();
            // Identity 2 shows the admin badge. The else branch is needed because a recycled row
            // may still show the badge of its previous member.
            if (circleBean.getIdentity() == 2) {
                viewHolder1.tv_admin.setVisibility(View.VISIBLE);
            } else {
                viewHolder1.tv_admin.setVisibility(View.GONE);
            }
            if (CommonUtils.isNull(userPosition)) {
                viewHolder1.mPosition.setText("0");
            } else {
                viewHolder1.mPosition.setText("" + userPosition);
            }
            url = LoginUtils.getUserurl(mContext);
            summary = LoginUtils.getUserSummary(mContext);
            logo = LoginUtils.getUserLogo(mContext);
            title = LoginUtils.getUserTitle(mContext);
            // Recycled rows reuse ImageViews, so each bind starts a new load; the loader shows the
            // placeholder until the new avatar arrives.
            mImageLoader.displayImage(circleBean.getPhoto(),viewHolder1.mAvatar,mAvatarOptions);
            // Listeners are set again on every bind so that a recycled row acts on its current
            // member, not the member it showed before.
            viewHolder1.iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i(TAG, "点击");
                    // Passes the member's int id and phone number; the activity decides between
                    // video, voice and dialing.
                    chatOnClick.showChatOnClick(circleBean.getUserid(), circleBean.getPhone());
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatOnClick.enterChatRoom(circleBean);
                }
            });
            return convertView;
        }

        public void setOnchatInterface(ShowVAChatInterface onchatInterface) {
            this.chatOnClick = onchatInterface;
        }

        private class ViewHolder1 {
            View view;
            RoundImageView mAvatar;
            TextView mNickname;
            TextView mPosition;
            ImageView type1_location_iv;
            TextView tv_admin;
            ImageView iv_call;
            LinearLayout view_invite;// 邀请
        }

    }
    /**
     * Builds the "no data" view and attaches it to the list's parent. setEmptyView only switches
     * visibility and does not add the view to the layout, so it must already be in the hierarchy
     * to appear.
     */
    private void showEmptyLayout() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.juxian_empty_layout, null);
        TextView textView = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        textView.setText("暂无数据");
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        imageView.setImageResource(R.mipmap.juxian_ic_list_empty);
        // The empty view is added as the last child of the list's parent, whose layout decides
        // where it sits.
        ViewGroup viewGroup = (ViewGroup) mListView.getParent();
        viewGroup.addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * 发起聊天
     * @param targetid
     * @param title
     */
    private void startChat(String targetid, String title){
        // Opens the chat library's private conversation screen with the target user's id and the
        // member name as its title.
        RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, targetid, title);
    }

    private void call(String phone){
        Intent intent = new Intent();
        // ACTION_CALL dials at once instead of opening the dialer. It needs the CALL_PHONE
        // permission and throws SecurityException without it, so without the permission the
        // dialer opens with the number.
        intent.setAction(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        // The tel: scheme hands the number to the phone app; the action set above decides whether
        // it dials at once or only opens the dialer.
        intent.setData(Uri.parse("tel:" + phone));
        // NEW_TASK starts the phone app in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
