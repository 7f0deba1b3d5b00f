/*
 * Backs a list of posts in which each row is text only, text with an image grid, or a video with
 * its upload status, and the row kind is picked from each bean's images, video and state. getView
 * asks getItemViewType for the kind and hands off to one of three binders. Each binder reuses the
 * recycled view through a holder tag and an OnClick listener stored under a second tag key, and
 * points them at the current position and id. Pin and delete clicks call a server request and the
 * host's MySetTopInterface, and a delete is confirmed in a dialog first. Video rows read upload
 * state from the shared UploadDynamicVideoManager and attach one MyObserver per row, which changes
 * the status views as progress values arrive.
 */
package com.calberia.juxian.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.Manager.UploadDynamicVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.mycenter.DynamicVideoActivity;
import com.calberia.juxian.bean.ImageBean;
import com.calberia.juxian.bean.MessageBean;
import com.calberia.juxian.bean.Truck;
import com.calberia.juxian.bean.VideoBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadDynamicVideoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.PhotoGridView;
import com.calberia.juxian.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DynamicManAdapter extends BaseAdapter {
    /**
     * Prefix for the log lines written by the request and the resume-upload code.
     */
    private String TAG = "DynamicManActivity-->";

    /**
     * Used to inflate rows, read resources and typefaces, show toasts, check the network, open the
     * player and create the upload service.
     */
    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * After the constructor this is never null. When the caller passes a list, that same list
     * object is kept, so the delete confirmation removes the post from the caller's list as well.
     */
    private List<MessageBean> mData;

    private ImageLoader mImageLoader;

    /**
     * Avatar options: the default login image is shown while loading, for an empty URI and on
     * failure. The cached bitmaps are decoded as RGB_565, which uses two bytes per pixel instead
     * of four.
     */
    private final DisplayImageOptions mAvatarOptions;

    /**
     * Options for picture-type images, such as the video cover, with a generic picture placeholder
     * in the same three cases.
     */
    private DisplayImageOptions mOptions;

    /**
     * Host callbacks. Pin and unpin clicks do nothing until this is set, and MyObserver calls its
     * onSuccess when the upload it watches reaches 100.
     */
    MySetTopInterface mySetTopInterface;

    /**
     * This is replaced with a new dialog by every pin or delete request, so dismissDialog always
     * closes the latest one.
     */
    private ProgressDialog mDialog;

    private ManagerExitDialog managerExitDialog;

    /**
     * Refreshed from the shared manager on every video-row bind. The row observers and retry
     * handlers read it at the moment they run.
     */
    private UploadDynamicVideoManager observable;

    public DynamicManAdapter(List<MessageBean> data, Context context, ProgressDialog dialog) {
        mContext = context;
        mDialog = dialog;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.juxian_ic_login_default)
                .showImageOnLoading(R.mipmap.juxian_ic_login_default)
                .showImageOnFail(R.mipmap.juxian_ic_login_default)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.juxian_nor_pic)
                .showImageOnLoading(R.mipmap.juxian_nor_pic)
                .showImageOnFail(R.mipmap.juxian_nor_pic)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // A null list becomes an empty one here, so getCount and get never touch null.
        setData(data);
    }


    private void setData(List<MessageBean> data) {
        if (null != data) {
            mData = data;
        } else {
            mData = new ArrayList<MessageBean>();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setMySetTopInterface(MySetTopInterface mySetTopInterface) {
        this.mySetTopInterface = mySetTopInterface;
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so after a delete each later row's id drops by one.
        return position;
    }

    /**
     * Worked cases: images non-null gives TYPE_2 whatever the state is. Images null, state not 3
     * and a video gives TYPE_3. Images null with state 3, or with no video, falls through to
     * TYPE_1. So a state-3 post with a video shows as plain text.
     */
    @Override
    public int getItemViewType(int position) {
        int result = Type.TYPE_1;
        MessageBean message = mData.get(position);
        List<ImageBean> images = message.getImages();
        VideoBean videoBean = message.getVideo();
        int state = message.getState();
        if (images != null || state != 3) {
            if (images != null) {
                result = Type.TYPE_2;
            } else if (images == null && videoBean != null) {
                result = Type.TYPE_3;
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // The types used are 1 to 3. A count of 4 keeps each type inside the 0 to count-1 range
        // the list view needs, and slot 0 stays unused.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // getItemViewType only returns 1, 2 or 3, so the default branch just returns the recycled
        // view as it was.
        switch (type) {
            case Type.TYPE_1:
                convertView = getView1(position, convertView, parent);
                break;
            case Type.TYPE_2:
                convertView = getView2(position, convertView, parent);
                break;
            case Type.TYPE_3:
                convertView = getView3(position, convertView, parent);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * @param position
     * @param convertView
     * @param parent
     * @return
     * @方法描述：默认文字
     */
    private View getView1(int position, View convertView, ViewGroup parent) {

        // Binds a text-only row. It inflates the same layout as the picture row and hides the
        // grid. The list view only hands this method views it built for type 1, so the cast to
        // ViewHolder1 below matches.
        final OnClick onclick;
        final ViewHolder1 viewHolder1;
        if (convertView == null) {
            viewHolder1 = new ViewHolder1();
            onclick = new OnClick();
            convertView = mInflater.inflate(R.layout.juxian_item_pic_dynamic, null);
            viewHolder1.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            viewHolder1.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            viewHolder1.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
            viewHolder1.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);
            viewHolder1.mPhotoGridView = (PhotoGridView) convertView.findViewById(R.id.dynamic_photo_grid_view);
            // The grid is hidden once, at creation. The view is only ever reused for type-1 rows,
            // so it stays hidden.
            viewHolder1.mPhotoGridView.setVisibility(View.GONE);
            viewHolder1.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            viewHolder1.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            viewHolder1.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            viewHolder1.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            viewHolder1.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            viewHolder1.toTop.setOnClickListener(onclick);
            viewHolder1.recycle.setOnClickListener(onclick);
            // The holder goes in the plain tag and the listener under a keyed tag. A recycled view
            // gives back both, so one listener per view is kept and updated rather than a new one
            // being attached on every bind.
            convertView.setTag(viewHolder1);
            convertView.setTag(R.id.iv_dynamic_totop, onclick);
        } else {
            viewHolder1 = (ViewHolder1) convertView.getTag();
            onclick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }

        // The shared listener is pointed at this row's position, post id and pin views before any
        // click can reach it. Without this, a recycled view would act on the row it showed
        // earlier.
        onclick.setPosition(position);
        viewHolder1.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        MessageBean message = mData.get(position);
        onclick.setId(message.getId());
        onclick.setView(viewHolder1.topView, viewHolder1.toTop);
        viewHolder1.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        viewHolder1.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        viewHolder1.mNickname.setText(message.getNick());
        viewHolder1.mHornor.setText(message.getHonor());
        viewHolder1.mContent.setText(message.getContent());
        // A pinned post shows the pin badge, and the action label offers to cancel the pin.
        // Otherwise the badge is hidden and the label offers to pin.
        if (message.isSetTop()) {
            viewHolder1.topView.setVisibility(View.VISIBLE);
            viewHolder1.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top_cancle));
            viewHolder1.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            viewHolder1.topView.setVisibility(View.GONE);
            viewHolder1.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top));
            viewHolder1.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        }
        // The avatar loads asynchronously with the default login image as placeholder.
        mImageLoader.displayImage(message.getAvatar(), viewHolder1.mAvatar, mAvatarOptions);
        return convertView;
    }

    private class ViewHolder1 {
        RoundImageView mAvatar;
        TextView mContent;
        TextView mHornor;
        TextView mNickname;
        TextView toTop;
        PhotoGridView mPhotoGridView;
        TextView recycle;
        TextView topView;
    }


    /**
     * @param position
     * @param convertView
     * @param parent
     * @return
     * @方法描述：文字+图片
     */
    private View getView2(int position, View convertView, ViewGroup parent) {

        // Binds a text-with-pictures row. It follows the same holder and listener reuse as
        // getView1, but with the grid made visible.
        final ViewHolder2 viewHolder2;
        final OnClick onclick;
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            onclick = new OnClick();
            convertView = mInflater.inflate(R.layout.juxian_item_pic_dynamic, null);
            viewHolder2.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            viewHolder2.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            viewHolder2.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
            viewHolder2.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);
            viewHolder2.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            viewHolder2.mPhotoGridView = (PhotoGridView) convertView.findViewById(R.id.dynamic_photo_grid_view);
            viewHolder2.mPhotoGridView.setVisibility(View.VISIBLE);
            viewHolder2.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            viewHolder2.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            viewHolder2.toTop.setOnClickListener(onclick);
            viewHolder2.recycle.setOnClickListener(onclick);
            convertView.setTag(viewHolder2);
            convertView.setTag(R.id.iv_dynamic_totop, onclick);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
            onclick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }
        onclick.setPosition(position);
        viewHolder2.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        MessageBean message =
                mData.get(position);
        onclick.setId(message.getId());
        onclick.setView(viewHolder2.topView, viewHolder2.toTop);
        viewHolder2.mNickname.setText(message.getNick());
        viewHolder2.mHornor.setText(message.getHonor());
        String content = message.getContent();
        // An empty text body hides its view, so only the grid shows. The visibility is set on
        // every bind because recycled views keep the last row's value.
        if (CommonUtils.isNull(content)) {
            viewHolder2.mContent.setVisibility(View.GONE);
        } else {
            viewHolder2.mContent.setVisibility(View.VISIBLE);
        }
        viewHolder2.mContent.setText(message.getContent());
        if (message.isSetTop()) {
            viewHolder2.topView.setVisibility(View.VISIBLE);
            viewHolder2.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top_cancle));
            viewHolder2.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            viewHolder2.topView.setVisibility(View.GONE);
            viewHolder2.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top));
            viewHolder2.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        }
        mImageLoader.displayImage(message.getAvatar(), viewHolder2.mAvatar, mAvatarOptions);

        // This row type is only chosen when getImages() is non-null, so the loop can size it
        // directly. Only each image's small version is passed to the grid.
        List<ImageBean> photoList = message.getImages();
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            ImageBean image = photoList.get(i);
            photos.add(image.getSmall());
        }
        //适配图片
        DynamicPhotoGridAdapter photoGridAdapter = new DynamicPhotoGridAdapter(mContext, photos);
        // A new grid adapter is built on every bind, so the grid always shows this row's pictures
        // and none from a recycled row.
        viewHolder2.mPhotoGridView.setAdapter(photoGridAdapter);
        return convertView;
    }


    private class ViewHolder2 {
        RoundImageView mAvatar;
        TextView mContent;
        TextView mHornor;
        TextView mNickname;
        PhotoGridView mPhotoGridView;
        TextView recycle;
        TextView topView;
        TextView toTop;
    }


    /**
     * 视频
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     * @方法描述：
     */
    private View getView3(final int position, View convertView, ViewGroup parent) {
        // Binds a video row. Besides the common fields, it picks one of three upload displays (in
        // progress, done, failed). It wires a retry that resumes the upload of unfinished chunks,
        // and a play button that opens finished videos.
        final ViewHolder3 viewHolder3;
        OnClick onclick;
        if (convertView == null) {
            viewHolder3 = new ViewHolder3();
            onclick = new OnClick();
            convertView = mInflater.inflate(R.layout.juxian_item_video_dynamic, null);
            viewHolder3.mAvatar = (RoundImageView) convertView.findViewById(R.id.dynamic_photo_avatar_rv);
            viewHolder3.mNickname = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
            viewHolder3.mContent = (TextView) convertView.findViewById(R.id.tv_dynamic_text);
            viewHolder3.mHornor = (TextView) convertView.findViewById(R.id.tv_dynamic_formal);
            viewHolder3.phptoVideo = (ImageView) convertView.findViewById(R.id.iv_center_default);
            viewHolder3.play = (ImageView) convertView.findViewById(R.id.iv_photo_open);
            viewHolder3.recycle = (TextView) convertView.findViewById(R.id.tv_delete_item);
            viewHolder3.toTop = (TextView) convertView.findViewById(R.id.iv_dynamic_totop);
            viewHolder3.topView = (TextView) convertView.findViewById(R.id.tv_dynamic_top);
            viewHolder3.state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder3.retryImage = (TextView) convertView.findViewById(R.id.tv_failed);
            viewHolder3.stateImage = (ImageView) convertView.findViewById(R.id.iv_video);
            viewHolder3.toTop.setOnClickListener(onclick);
            viewHolder3.recycle.setOnClickListener(onclick);
            convertView.setTag(viewHolder3);
            convertView.setTag(R.id.iv_dynamic_totop, onclick);
        } else {
            viewHolder3 = (ViewHolder3) convertView.getTag();
            onclick = (OnClick) convertView.getTag(R.id.iv_dynamic_totop);
        }
        // The recycle label uses the home icon font. The same font is set on every bind, before
        // the listener is retargeted.
        viewHolder3.recycle.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        onclick.setPosition(position);
        final MessageBean message = mData.get(position);
        onclick.setId(message.getId());
        onclick.setView(viewHolder3.topView, viewHolder3.toTop);
        viewHolder3.mNickname.setText(message.getNick());
        viewHolder3.mHornor.setText(message.getHonor());
        if (CommonUtils.isNull(message.getContent())) {
            viewHolder3.mContent.setVisibility(View.GONE);
        } else {
            viewHolder3.mContent.setVisibility(View.VISIBLE);
        }
        viewHolder3.mContent.setText(message.getContent());
        if (message.isSetTop()) {
            viewHolder3.topView.setVisibility(View.VISIBLE);
            viewHolder3.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top_cancle));
            viewHolder3.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        } else {
            viewHolder3.topView.setVisibility(View.GONE);
            viewHolder3.toTop.setText(mContext.getResources().getText(R.string.juxian_to_top));
            viewHolder3.toTop.setTypeface(IconfontUtils.getTypefaceHome(mContext));
        }
        final VideoBean videoBean = message.getVideo();
        // The manager is a shared instance, so upload state and progress come from one place for
        // all rows. The observer these views had for the row they showed before is let go.
        observable = UploadDynamicVideoManager.getObservable();
        observable.deleteObserver(viewHolder3.observer);
        final ImageView image = viewHolder3.phptoVideo;
        // The manager's bitmap, the ids of the uploads it is tracking and a map from post id to
        // the last known percentage. All rows read these same objects.
        Bitmap videobitmap = observable.getBitmap();
        final List<Integer> iDList = observable.getIdList();
        Map<Integer, Integer> progreessMap = observable.getMap();
        // Worked cases: state 1 is treated as finished. Any other state whose id is in the
        // manager's list shows as uploading. Any other state whose id is not there shows as
        // failed. MyObserver removes an id from that list when it sees a failure, which moves the
        // row into the third branch on the next bind.
        if (message.getState() != 1 && checkId(message, iDList)) {
            viewHolder3.stateImage.setImageResource(R.mipmap.juxian_update);
            ArrayList<String> proList = new ArrayList<String>();
            List<Truck> trunk = videoBean.getTrunk();
            for (int i = 0; i < trunk.size(); i++) {
                if (trunk.get(i).getState() == 2) {
                    proList.add("" + (i + 1));
                }

            }
            // The percentage comes from the chunks already in state 2, with integer division. For
            // example, 3 of 4 done gives 3*100/4 = 75, and 2 of 3 gives 66.
            int progress = (proList.size()) * 100 / trunk.size();
            LogUtils.e("当前的进度", progress + "    " + position);
            // A percentage the manager has recorded for this post takes the place of the one
            // counted from chunk states.
            if (progreessMap.get(message.getId()) != null) {
                progress = progreessMap.get(message.getId());
            }
            viewHolder3.state.setText("上传  " + progress + "%");
            // At 100 the row shows success, and any retry view left visible by a reused row is
            // hidden.
            if (progress == 100) {
                viewHolder3.state.setText("上传成功");
                viewHolder3.stateImage.setImageResource(R.mipmap.juxian_success);
                if (viewHolder3.retryImage.getVisibility() == View.VISIBLE) {
                    viewHolder3.retryImage.setVisibility(View.GONE);
                }
            }
            // With no network the row is shown as failed and a toast appears. This is checked on
            // every bind, so the toast repeats as rows scroll into view.
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                ToastUtils.displayCenterToast(mContext, "请检查网络设置！");
                viewHolder3.state.setText("上传失败");
                viewHolder3.retryImage.setVisibility(View.VISIBLE);
            }
            // The new observer holds this row's views, the shared id list and this post. Later
            // progress values from the manager repaint these views, and the holder keeps the
            // reference so the next bind or retry can detach it.
            viewHolder3.observer = new MyObserver(viewHolder3.stateImage, viewHolder3.state, viewHolder3.retryImage, iDList, message);
            observable.addObserver(viewHolder3.observer);
            // While uploading, the cover comes from the manager's bitmap, scaled down by
            // CommonUtils. With no bitmap the generic placeholder is used.
            if (videobitmap != null) {
                viewHolder3.phptoVideo.setImageBitmap(CommonUtils.bigBitmapToSmall(videobitmap));
            } else {
                image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.juxian_nor_pic));
            }
        } else if (message.getState() == 1) {
            viewHolder3.state.setText("上传成功");
            viewHolder3.stateImage.setImageResource(R.mipmap.juxian_success);
            if (viewHolder3.retryImage.getVisibility() == View.VISIBLE) {
                viewHolder3.retryImage.setVisibility(View.GONE);
            }
            // For a finished video the cover is fetched asynchronously. The listener writes into
            // the ImageView captured at bind time, and only when the post has a cover URL.
            mImageLoader.loadImage(videoBean.getPic(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (!CommonUtils.isNull(videoBean.getPic())) {
                        image.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.juxian_nor_pic));
                }
            });

        } else if (message.getState() != 1 && !checkId(message, iDList)) {
            // A failed upload gets the failure text and icon, and the retry view becomes visible.
            viewHolder3.state.setText("上传失败");
            viewHolder3.stateImage.setImageResource(R.mipmap.juxian_failed);
            viewHolder3.retryImage.setVisibility(View.VISIBLE);
        }
        LogUtils.e("管理器的资源id", "管理的资源id" + observable.getId() + "管理的position：   " + position);
        String imageurl = videoBean.getPic();
        videoBean.getUrl();
        mImageLoader.displayImage(message.getAvatar(), viewHolder3.mAvatar, mAvatarOptions);
        // The cover URL is also sent to this view through the picture options, for every state.
        mImageLoader.displayImage(imageurl, viewHolder3.phptoVideo, mOptions);
        final ViewHolder3 holder = viewHolder3;
        // A new retry listener is set on every bind. It captures this bind's post, video, id list
        // and progress map.
        viewHolder3.retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is only acted on when the retry view is showing and the post is not
                // finished.
                if (holder.retryImage.getVisibility() == View.VISIBLE && message.getState() != 1) {
                    int currenTrunkId = message.getId();
                    String failpath = message.getPath();
                    File file = new File(message.getPath());
                    // A retry needs the local source file. When it is gone, a toast is shown and
                    // nothing is restarted.
                    if (file.exists() && file.isFile()) {
                        // The old observer is swapped for a new one, so the manager reports to
                        // exactly one observer for this row's views.
                        observable.deleteObserver(holder.observer);
                        holder.observer = new MyObserver(holder.stateImage, holder.state, holder.retryImage, iDList, message);
                        observable.addObserver(holder.observer);
                        int progress = 0;
                        ArrayList<String> proList = new ArrayList<String>();
                        List<Truck> trunkpro = videoBean.getTrunk();
                        for (int i = 0; i < trunkpro.size(); i++) {
                            if (trunkpro.get(i).getState() == 2) {
                                proList.add("" + (i + 1));
                            }
                        }
                        // The same chunk count as at bind time: for example, 1 of 5 chunks in
                        // state 2 gives 20. A recorded percentage in the manager's map takes its
                        // place.
                        progress = (proList.size()) * 100 / trunkpro.size();
                        if (progreessMap.get(message.getId()) != null) {
                            progress = progreessMap.get(message.getId());
                        }
                        holder.state.setText("上传 " + progress + "%");
                        // The row switches to the uploading look before the resend starts.
                        holder.retryImage.setVisibility(View.GONE);
                        holder.stateImage.setImageResource(R.mipmap.juxian_update);
                        ArrayList<String> failList = new ArrayList<String>();
                        List<Truck> trunk = videoBean.getTrunk();
                        // failList holds the 1-based indices of the trunks not in state 2. For
                        // example, states [2,0,2,1] give ["2","4"]. The states were loaded with
                        // the list, so for the manager's own upload only the chunks it saw fail
                        // are kept. Only those trunks are handed to the upload service.
                        for (int i = 0; i < trunk.size(); i++) {
                            if (trunk.get(i).getState() != 2 && (observable.getId() != currenTrunkId || observable.getErrorList().contains(i + 1))) {
                                failList.add("" + (i + 1));
                            }
                        }
                        // The manager's error list is emptied once its entries have been used, so
                        // the next failure report starts empty.
                        observable.getErrorList().clear();
                        // When every chunk is already in state 2, nothing is started, and the row
                        // keeps the uploading look set above.
                        if (failList.size() != 0) {
                            // The upload service object is created with the post id, the local
                            // file path and the 1-based numbers of the chunks to resend.
                            new UploadDynamicVideoService(mContext, currenTrunkId, failpath, failList);
                            LogUtils.e(TAG, "开启上传服务UploadVideoService开始续传视频文件");
                            LogUtils.e(TAG, "断点续传参数:truckId:" + currenTrunkId + ",filePath" + failpath + ",failList" + failList.toString());
                            LogUtils.e(TAG + "onItemClick:", trunk.toString());
                            // The cover comes from the manager's bitmap when it has one. Otherwise
                            // it is loaded from the post's cover URL, with the placeholder on
                            // failure.
                            Bitmap failbitmap = observable.getBitmap();
                            if (failbitmap != null) {
                                holder.phptoVideo.setImageBitmap(failbitmap);
                            } else {
                                mImageLoader.loadImage(videoBean.getPic(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        if (!CommonUtils.isNull(videoBean.getPic())) {
                                            image.setImageBitmap(loadedImage);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.juxian_nor_pic));
                                    }
                                });
                            }
                            failList.clear();
                        }
                    } else {
                        ToastUtils.displayCenterToast(mContext, "该视频已不存在!");
                    }
                } else if ((holder.state.getText().toString()) == "上传成功") {
                }
            }
        });

        // Play only opens the player for a finished post with a non-empty video URL, passing the
        // URL and cover. Every other case shows a toast.
        viewHolder3.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "点击");
                if (videoBean.getUrl() != null && !videoBean.getUrl().equals("") && message.getState() == 1) {
                    Intent intent = new Intent(mContext, DynamicVideoActivity.class);
                    intent.putExtra("url", videoBean.getUrl());
                    intent.putExtra("photo", videoBean.getPic());
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.displayToast(mContext, "没有有效的视频地址");
                }

            }
        });
        return convertView;
    }

    /**
     * Linear search for the post's id in the manager's id list. An empty list gives false.
     */
    private boolean checkId(MessageBean message, List<Integer> iDList) {
        boolean result = false;
        for (int i = 0; i < iDList.size(); i++) {
            if (iDList.get(i) == message.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 视频条目的view holder
     */
    private class ViewHolder3 {
        RoundImageView mAvatar;
        TextView mContent;
        TextView mHornor;
        TextView mNickname;
        ImageView phptoVideo;
        ImageView play;
        TextView recycle;
        TextView topView;
        TextView state;
        ImageView stateImage;
        TextView toTop;
        TextView retryImage;
        /**
         * The observer currently attached for this view. It is kept so the next bind or a retry
         * can detach it from the shared manager before attaching one for the new row.
         */
        MyObserver observer;
    }

    // 置顶、删除请求
    private void getDataFromServer(int id, int action) {
        // Sends a pin (action 1) or delete (action 3) request for a post, with the user's session
        // id. A new progress dialog is created first, and it is closed when the request ends.
        mDialog = ProgressDialogUtils.creatUpdateProgressDialog(mContext, true);
        String url = Constants.URL_TOTOP;
        RequestParams params = new RequestParams(url);
        String userSession = LoginUtils.getUserSession(mContext);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("action", "" + action);
        CommonUtils.logRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The body is logged. The message and code are read from it, but nothing in the
                // list or the UI changes.
                LogUtils.i(TAG, "请求地址：" + url + "\n请求结果：" + result.toString());
                try {
                    JSONObject root = new JSONObject(result.toString());
                    root.getString("message");
                    root.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs once the request ends. The dialog is closed here because the error and
                // cancel handlers are empty.
                dismissDialog();
            }
        });
    }

    /**
     * 关闭进度框
     */
    public void dismissDialog() {
        // Only a dialog that is still showing is dismissed, so repeated calls do nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * @param position
     * @param id
     * @方法描述：删除确认对话框
     */
    private ManagerExitDialog exitDialog(final int position, final int id) {
        // Builds the delete confirmation for one row. The position and id are the ones the
        // listener held when it was clicked.
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.juxian_dynamic_dialog_delete));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The post is removed from the list before the server replies, and the removal is
                // not undone if the request fails. The refresh that follows rebinds the rows, so
                // every listener gets its new position.
                mData.remove(position);
                getDataFromServer(id, 3);
                notifyDataSetChanged();
                ToastUtils.displayToast(mContext, "已删除");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setExitButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        managerExitDialog = builder.create(false);
        return managerExitDialog;
    }


    /**
     * One listener per row view, reused across binds. Its position, id and pin views are
     * overwritten each time the view is bound.
     */
    class OnClick implements View.OnClickListener {
        int position, id, action;
        TextView topView, setTopView;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setView(TextView topView, TextView setTopView) {
            this.topView = topView;
            this.setTopView = setTopView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_dynamic_totop:
                    if (mySetTopInterface != null) {
                        // The pin state is read from the data at click time. Pinning sends action
                        // 1, tells the host and shows a toast. Unpinning is left to the host, with
                        // the post id.
                        if (!mData.get(position).isSetTop()) {
                            getDataFromServer(id, 1);
                            mySetTopInterface.onClickSetTop(v, position);
                            ToastUtils.displayToast(mContext, "已置顶");
                        } else {
                            mySetTopInterface.onClickCancleTop(id, position);
                        }
                    }
                    break;
                case R.id.tv_delete_item:
                    // A delete always goes through the confirmation dialog. The removal happens
                    // only on its positive button.
                    exitDialog(position, id).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by the host: pin and unpin clicks are forwarded here, and onSuccess is called
     * when the watched upload finishes.
     */
    public interface MySetTopInterface {
        void onClickSetTop(View view, int position);

        void onClickCancleTop(int id, int position);

        void onSuccess();
    }

    /**
     * 条目类型
     */
    private class Type {
        /**
         * Row-kind values returned by getItemViewType. They are kept inside the range set by
         * getViewTypeCount.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
    }


    /**
     * Receives the manager's progress values and repaints one row's status. 100 means finished, 0
     * means failed, and any other value is a percentage.
     */
    class MyObserver implements Observer {
        private ImageView mStateImageView;
        private TextView oLoadSuccess;
        private TextView reFailView;
        private List<Integer> idList;
        private MessageBean messageBean;

        public MyObserver(ImageView imageView, TextView loadSuccess, TextView failView, List<Integer> list, MessageBean bean) {
            mStateImageView = imageView;
            oLoadSuccess = loadSuccess;
            reFailView = failView;
            idList = list;
            messageBean = bean;
        }

        @Override
        public void update(Observable o, Object arg) {
            // The manager's argument is cast to Integer, so each value it sends must be one.
            updateProgress((Integer) arg);
        }


        public void updateProgress(int data) {
            if (data == 100) {
                // Success is only shown when the manager's current upload is this post. It then
                // records 1 on the manager and tells the host.
                if (observable.getCurrentID() == messageBean.getId()) {
                    oLoadSuccess.setText("上传成功");
                    mStateImageView.setImageResource(R.mipmap.juxian_success);
                    observable.setProgress(1);
                    mySetTopInterface.onSuccess();
                    if (reFailView.getVisibility() == View.VISIBLE) {
                        reFailView.setVisibility(View.GONE);
                    }
                }
                LogUtils.i("progress == 100---->", "回传成功了");
            } else if (data == 0) {
                // A failure removes this post's id from the shared list, so later binds and
                // checkId treat the post as failed rather than uploading.
                for (int i = 0; i < idList.size(); i++) {
                    if (idList.get(i) == messageBean.getId()) {
                        idList.remove(i);
                    }
                }
                // As with success, the failure views are only changed when the manager's current
                // upload is this post.
                if (observable.getCurrentID() == messageBean.getId()) {
                    reFailView.setVisibility(View.VISIBLE);
                    oLoadSuccess.setText("上传失败");
                    mStateImageView.setImageResource(R.mipmap.juxian_failed);
                }
            } else if (checkId(messageBean, idList)) {
                // A failed upload (off the id list) keeps its failure. Otherwise the icon, the
                // retry view and the stored progress change whatever the current id is. Only the
                // text is limited to the current upload.
                mStateImageView.setImageResource(R.mipmap.juxian_update);
                // Text example: a value of 40 for the current post shows the label with 40%. For
                // another post only the icon and retry view change.
                if (observable.getCurrentID() == messageBean.getId()) {
                    oLoadSuccess.setText("上传  " + data + "%");
                }
                if (reFailView.getVisibility() == View.VISIBLE) {
                    reFailView.setVisibility(View.GONE);
                }
                // The percentage is also stored on the post bean itself.
                messageBean.setProgress(data);
            }
            LogUtils.i("我的视频列表进度条", "" + data);
        }
    }

}
