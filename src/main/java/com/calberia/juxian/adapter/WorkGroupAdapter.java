/*
 * Binds a list of WorkGroupBean entries to two row layouts for a HomeActivity list. Entries whose
 * getUser() is null become member rows, and entries with a user list become group rows. Member
 * rows show avatar, title, number and an admin badge, and pass call-icon and row taps to a
 * host-supplied ShowVAChatInterface. Group rows open WorkgroupMemberActivity with that entry's
 * user list. Both row kinds have an invite control that loads the logo behind a progress dialog
 * and then calls ShareUtils.shareWebPage. Helpers also start a Rong video call after checking for
 * an active call and connectivity, and confirm and place a phone call.
 */
package com.calberia.juxian.adapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.WorkgroupMemberActivity;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.RoundImageView;

import io.rong.callkit.RongCallAction;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row views are reused through ViewHolder tags. The click handlers call chatOnClick directly, so
 * setOnchatInterface has to be called before a member row's call icon or body is tapped.
 */
public class WorkGroupAdapter extends BaseAdapter {

	private static final String TAG = "WorkGroupAdapter";
    /**
     * Display width in pixels, measured once in the constructor from the activity's default
     * display.
     */
    private int screen_width = 0;
    /**
     * Progress dialog of the most recent share; each share replaces it, and dismissDialog only
     * closes the current one.
     */
    private ProgressDialog mDialog;
    private HomeActivity mContext;
    private List<WorkGroupBean> mData;//数据
    private final LayoutInflater mInflater;//加载器
    /**
     * Host callback that receives call-icon taps and row taps from member rows.
     */
    private ShowVAChatInterface chatOnClick;
//图片加载器
    private ImageLoader mImageLoader;
    /**
     * 图片的相关参数
     */
    private DisplayImageOptions mAvatarOptions;
    private DisplayImageOptions mOptions;
    /**
     * The token and session are read from LoginUtils once, at construction, so later changes to
     * the stored login are not seen by this adapter.
     */
    private final String userToken;
    private final String session;
    private ManagerExitDialog managerExitDialog;
    /**
     * Share fields that getView1 refreshes from LoginUtils on every bind; the invite handlers in
     * both row kinds read them at click time.
     */
    private String url , summary , logo , title;

    public WorkGroupAdapter(List<WorkGroupBean> data, HomeActivity context) {
        mContext = context;
        userToken = LoginUtils.getUserToken(mContext);
        session = LoginUtils.getUserSession(mContext);
        WindowManager manager = mContext.getWindowManager();
        DisplayMetrics outMetrics =  new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screen_width = outMetrics.widthPixels;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();

        // Avatar options show the login default image while loading, on an empty URI and on
        // failure; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.juxian_ic_login_default)
                .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                .showImageOnFail(R.mipmap.juxian_ic_login_default)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Same settings as the avatar options, but with a generic picture as the placeholder.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                .showImageOnLoading(R.mipmap.juxian_nor_pic)
                .showImageOnFail(R.mipmap.juxian_nor_pic)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setData(data);
    }

    //设置数据
    private void setData(List<WorkGroupBean> data) {
        // A null list becomes an empty list, so after construction mData is not null and getCount
        // returns 0.
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<WorkGroupBean>();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public WorkGroupBean getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // No user list means a member row (TYPE_1); a user list, even an empty one, means a group
        // row (TYPE_2).
        return mData.get(position).getUser() == null ? Type.TYPE_1 : Type.TYPE_2 ;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return a value from 0 to count minus 1; with TYPE_2 equal to 2 the
        // count has to be 3, and type 0 is never returned.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        // The convertView passed in always comes from a row of the same type, so each helper can
        // cast its tag to its own holder.
        switch (type) {
            case Type.TYPE_1:
                convertView = getView1(position, convertView, parent);
                break;
            case Type.TYPE_2:
                convertView = getView2(position, convertView, parent);
                break;
        }

        return convertView;
    }

    //成员条目
    private View getView1(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1;
        // Final so the click listeners created below capture this row's entry.
        final WorkGroupBean member = mData.get(position);
        if (convertView == null) {
            viewHolder1 = new ViewHolder1();
            // Inflated without a parent, so the list sets the row's layout params.
            convertView = mInflater.inflate(R.layout.juxian_view_workgroup_common, null);
            viewHolder1.mAvatar = (RoundImageView) convertView.findViewById(R.id.circle_photo_avatar_rv);
            viewHolder1.mNickname = (TextView) convertView.findViewById(R.id.circle_photo_nickname_tv);
            viewHolder1.mPosition = (TextView) convertView.findViewById(R.id.circle_photo_position_tv);
            viewHolder1.type1_location_iv = (ImageView) convertView.findViewById(R.id.type1_location_iv);
            viewHolder1.view_invite = (LinearLayout) convertView.findViewById(R.id.view_invite);//图标
            viewHolder1.view = convertView.findViewById(R.id.view);//白条
            viewHolder1.tv_admin  = (TextView) convertView.findViewById(R.id.tv_admin);
            viewHolder1.iv_call =(ImageView) convertView.findViewById(R.id.iv_call);
            viewHolder1.videoButton = (ImageView)convertView.findViewById(R.id.bt_video);
            viewHolder1.workitem = (RelativeLayout)convertView.findViewById(R.id.rl_work);

            convertView.setTag(viewHolder1);
        } else {
            viewHolder1 = (ViewHolder1) convertView.getTag();
        }
        viewHolder1.mNickname.setText(member.getTitle());
        String userPosition = ""+member.getNumber();
        // Identity 2 shows the admin badge; the else branch is needed because a recycled row may
        // still have the badge visible.
        if(member.getIdentity() == 2){
            viewHolder1.tv_admin.setVisibility(View.VISIBLE);
        }else{
            viewHolder1.tv_admin.setVisibility(View.GONE);
        }
        // Example: a number of 12 shows "12"; if CommonUtils.isNull reports the string as empty,
        // "0" is shown.
        if (CommonUtils.isNull(userPosition)) {
            viewHolder1.mPosition.setText(0 + "");
        } else {
            viewHolder1.mPosition.setText("" + userPosition);
        }
         // Read again on every member-row bind; group-row invites use whatever the last member-row
         // bind stored.
         url = LoginUtils.getUserurl(mContext);
         summary = LoginUtils.getUserSummary(mContext);
         logo = LoginUtils.getUserLogo(mContext);
         title = LoginUtils.getUserTitle(mContext);
        //下载图片资源
        mImageLoader.displayImage(member.getPhoto(), viewHolder1.mAvatar, mAvatarOptions);


        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row calls back with its current member.
        viewHolder1.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG,"点击");
                chatOnClick.showChatOnClick(member.getUserid(),member.getPhone());
            }
        });

        viewHolder1.workitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the row body hands the whole entry to the host.
                chatOnClick.enterChatRoom(member);
                }
        });

        // Both branches hide the invite control and the white bar, so they stay hidden on every
        // row, including recycled ones.
        if (position == 0) {
            viewHolder1.view_invite.setVisibility(View.GONE);
            viewHolder1.view.setVisibility(View.GONE);
        } else {
            viewHolder1.view_invite.setVisibility(View.GONE);
            viewHolder1.view.setVisibility(View.GONE);
        }
        viewHolder1.view_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareToWx(mContext,title,url,logo,summary);
            }
        });





        return convertView;
    }


    //发起视频通话
    public void startVideo(WorkGroupBean bean ) {
        // An active time above zero means a call is already connected; the toast names its audio
        // or video type and no new call starts.
        RongCallSession callSession = RongCallClient.getInstance().getCallSession();
        if (callSession != null && callSession.getActiveTime() > 0) {
            Toast.makeText(
                    mContext,
                    callSession.getMediaType() == RongCallCommon.CallMediaType.AUDIO
                            ? mContext.getString(R.string.rc_voip_call_audio_start_fail)
                            : mContext.getString(R.string.rc_voip_call_video_start_fail),
                    Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // A missing, disconnected or unavailable network shows an error toast and stops before
            // any intent is built.
            if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                Toast.makeText(mContext, mContext.getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
                return;
            }

            // Implicit action for the Rong single video call screen; setPackage keeps resolution
            // inside this app's package.
            Intent intent = new Intent("io.rong.intent.action.voip.SINGLEVIDEO");

            // The private conversation type is passed as its lower-case name, and the target id as
            // a string.
            intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
            intent.putExtra("targetId", "" + bean.getUserid());
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(mContext.getPackageName());
            // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added
            // above.
            mContext.getApplicationContext().startActivity(intent);
        }
    }



    private void getVideo(Context context, int targetId){
        // The int id is turned into a string for RongCallKit, for example 42 becomes "42".
        RongCallKit.startSingleCall(context,targetId + "", RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    /**
     * 分享内容到微信
     */
    private void shareToWx(final Context context, final String title, final String url, final String logo, final String summary) {
        //提示框
        mDialog = ProgressDialogUtils.creatProgressDialog(context, "正在跳转...", true);
        // The logo loads asynchronously; each of the three end callbacks dismisses the dialog and
        // then shares, so a share happens whether or not the image arrives.
        ImageLoader.getInstance().loadImage(logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                //解除提示框
                dismissDialog();
                // On failure the page is shared with a null bitmap instead of the logo.
                ShareUtils.shareWebPage(0, context, null, url, title, summary);
                //日志打印
                LogUtils.e("WorkGroupAdapter微信分享","地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                //解除提示框
                dismissDialog();
                // Only this path passes the loaded logo bitmap to the share.
                ShareUtils.shareWebPage(0, context, bitmap, url, title, summary);
                //日志打印
                LogUtils.e("WorkGroupAdapter微信分享","地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                //解除提示框
                dismissDialog();
                // A cancelled load shares with a null bitmap, like a failure.
                ShareUtils.shareWebPage(0, context, null, url, title, summary);
                //日志打印
                LogUtils.e("WorkGroupAdapter微信分享","地址--->" + url + ",标题--->" + title + ",内容--->" + summary);
            }
        });
    }



    /**
     * 解除提示框
     */

    private void dismissDialog() {
        // The isShowing check stops a second dismiss when the dialog is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }





    /**
     * The number is put in the tel: URI as given, and the activity starts with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void call(String phone){
        Intent intent = new Intent();
        // ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
        // permission; without it the dialer opens with the number.
        intent.setAction(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //分组条目
    private View getView2(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2;
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            // The group layout has no avatar or call controls, only a name, the invite icon and
            // the bar.
            convertView = mInflater.inflate(R.layout.juxian_usergroup_item, null);
            viewHolder2.group = (TextView) convertView.findViewById(R.id.tv_group_name);
            viewHolder2.view_invite = (LinearLayout) convertView.findViewById(R.id.view_invite);//图标
            viewHolder2.view = convertView.findViewById(R.id.view);//白条
            convertView.setTag(viewHolder2);

        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        // The group's title is the only text bound for a group row.
        viewHolder2.group.setText(mData.get(position).getTitle());

        // As in member rows, both branches hide the invite control and the bar.
        if (position == 0) {
            viewHolder2.view_invite.setVisibility(View.GONE);
            viewHolder2.view.setVisibility(View.GONE);
        } else {
            viewHolder2.view_invite.setVisibility(View.GONE);
            viewHolder2.view.setVisibility(View.GONE);
        }
        viewHolder2.view_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareToWx(mContext,title,url,logo,summary);
            }
        });
        // Only the name text is clickable, not the whole row.
        viewHolder2.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击每个Item跳转到一下界面
                Intent intent=new Intent(mContext, WorkgroupMemberActivity.class);
                String title = mData.get(position).getTitle();
                // The user list is cast to Serializable for the intent extra, so the list returned
                // by getUser must be serializable or the cast fails.
                intent.putExtra("list", (Serializable) mData.get(position).getUser());
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Builds a yes/no confirmation; only "是" dials, while "否" and the exit button just close. The
     * dialog is stored in managerExitDialog and returned without being shown.
     */
    private ManagerExitDialog callDialog(final String phone) {
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(
                mContext);
        builder.setMessage(mContext.getResources().getString(R.string.juxian_call_phone));

        builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before dialing so it does not stay open behind the call
                // screen.
                dialog.dismiss();
              //拨打电话
                call(phone);
            }
        });

        builder.setNegativeButton("否",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The meaning of the boolean is set inside ManagerExitDialog.Builder.
        managerExitDialog = builder.create(true);
        return managerExitDialog;
    }


    //成员条目布局
    private class ViewHolder1 {
        /**
         * Views of a member row, found once at inflation and reused through the row's tag.
         */
        RoundImageView mAvatar;
        TextView mNickname;
        TextView mPosition;
        ImageView type1_location_iv;
        LinearLayout view_invite;
        View view;
        TextView tv_admin;
        ImageView iv_call;
        ImageView videoButton;
        RelativeLayout workitem;
    }

    //分组条目布局
    private class ViewHolder2 {
        /**
         * Views of a group row; the invite and bar fields mirror the member row's.
         */
        TextView group;
        LinearLayout view_invite;
        View view;

    }

     private class Type {
        /**
         * Starts at 1, so view type 0 is unused and getViewTypeCount must cover 0 to 2.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
    }
    /**
     * 私聊和群聊点击事件
     */
    public void setOnchatInterface(ShowVAChatInterface onchatInterface) {
        // Replaces any earlier callback; rows bound after this use the new one, and listeners
        // already attached read the field at tap time.
        chatOnClick = onchatInterface;
    }

    /**
     * The host implements both methods: showChatOnClick gets the member's user id and phone from
     * the call icon, and enterChatRoom gets the whole entry from a row tap.
     */
    public interface ShowVAChatInterface{
        public abstract void showChatOnClick( int userId  ,String phone);
        public abstract  void enterChatRoom(WorkGroupBean bean);
    }



}
