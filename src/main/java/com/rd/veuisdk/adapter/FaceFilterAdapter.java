/*
 * Shows one page of a face-effect list in a grid, downloads missing face files when a cell's
 * overlay is tapped, and reports the chosen file through OnFileChosenListener. getView binds each
 * cell to two reusable click listeners: a tap on the image selects the face, and a tap on the
 * overlay starts a download through startDownload. Download callbacks update the shared
 * downloadingItems map and pendingPositions list, then post messages to a Handler, which redraws
 * the matching visible cell found through the GridView given by setGridView. Cell positions are
 * page-relative, while selectedPosition and listener results are absolute indexes into faces.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.cache.ImageResizer;
import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.listener.OnFileChosenListener;
import com.rd.veuisdk.manager.FaceInfo;
import com.rd.veuisdk.ui.CircleImageView;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FaceFilterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Full list shared by all pages; a cell reads it at page * pageSize + position, so it must
     * also hold every face on earlier pages.
     */
    private ArrayList<FaceInfo> faces;
    private LayoutInflater inflater;
    private ImageResizer imageResizer;
    /**
     * Fill colour for CircleImageView, read from resources once in the constructor.
     */
    private int selectedColor = 0;
    /**
     * Zero-based page number; with pageSize 4, page 2 covers faces 8 to 11.
     */
    private int page = 0;
    private int pageSize = 1;
    /**
     * Used only to find the visible cell of a download; until setGridView is called, Handler
     * updates reach no cell.
     */
    private GridView gridView;
    private OnFileChosenListener fileChosenListener;
    /**
     * Absolute index into faces, not a cell position; getView compares it with
     * getAbsolutePosition.
     */
    private int selectedPosition = 0;

    public FaceFilterAdapter(Context context, ImageResizer imageResizer,
                             ArrayList<FaceInfo> faces, int page, int pageSize) {
        this.context = context;
        selectedColor = this.context.getResources().getColor(R.color.main_orange);
        this.inflater = LayoutInflater.from(this.context);
        this.imageResizer = imageResizer;
        this.page = page;
        this.pageSize = pageSize;
        this.faces = faces;
        downloadingItems.clear();
    }

    /**
     * position must be absolute; the redraw moves the check mark.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnFileChosenListener(OnFileChosenListener fileChosenListener) {
        this.fileChosenListener = fileChosenListener;
    }

    @Override
    public int getCount() {
        // Full pages return pageSize and the last page returns the remainder: with 10 faces and
        // pageSize 4, page 0 gives 4 and page 2 gives 10 - 8 = 2; with 8 faces, page 1 gives 8 - 4
        // = 4 because 8 > 8 is false.
        return faces.size() > (page + 1) * pageSize ? pageSize : faces.size()
                - page * pageSize;
    }

    @Override
    public Object getItem(int position) {
        return getFace(position);
    }

    /**
     * Throws IndexOutOfBoundsException when page * pageSize + position passes the end of faces.
     */
    public FaceInfo getFace(int position) {
        return faces.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute index, so ids stay distinct across pages.
        return page * pageSize + position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        ProgressClickListener progressClickListener;
        ImageClickListener imageClickListener;
        // A new cell gets one listener pair, kept as view tags so a recycled cell reuses them and
        // only rebinds position and views below.
        if (convertView == null) {
            holder = new FaceViewHolder();
            convertView = inflater.inflate(R.layout.face_filter_list_item_jben, null);
            holder.image = (CircleImageView) convertView.findViewById(R.id.ivItemImage);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.down_state);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.down_item_layout);
            holder.progressBar = (CircleProgressBarView) convertView.findViewById(R.id.down_pbar);
            progressClickListener = new ProgressClickListener();
            holder.itemLayout.setOnClickListener(progressClickListener);
            // The progress listener is registered on itemLayout but tagged on stateImage, and it
            // is read back from stateImage on reuse.
            holder.stateImage.setTag(progressClickListener);

            imageClickListener = new ImageClickListener();
            holder.image.setOnClickListener(imageClickListener);
            holder.image.setTag(imageClickListener);

            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
            progressClickListener = (ProgressClickListener) holder.stateImage
                    .getTag();
            imageClickListener = (ImageClickListener) holder.image.getTag();
        }
        holder.image.setFillColor(selectedColor);
        holder.image.setBorderWidth(4);
        FaceInfo face = getFace(position);

        if (face != null) {
            // position is page-relative, so this test applies to the first cell of any page;
            // getIcon must then be a numeric string or parseInt throws NumberFormatException.
            if (position == 0 && face.getPath().equals("111")) {//第一项为内置项，图标为资源id
                holder.itemLayout.setVisibility(View.GONE);
                holder.image.setImageResource(Integer.parseInt(face.getIcon()));
            } else {
                // A face without its file shows the download icon with the progress bar hidden;
                // for a download in flight the bar returns with the next progress message.
                if (face.isExists()) {
                    holder.itemLayout.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
                this.imageResizer.loadImage(face.getIcon(), holder.image);
            }

            if (selectedPosition == getAbsolutePosition(position)) {
                holder.image.setChecked(true);
            } else {
                holder.image.setChecked(false);
            }
            // Listeners are rebound on every call because a recycled view may have shown another
            // position.
            progressClickListener.bind(position, holder.stateImage,
                    holder.progressBar);
            imageClickListener.bind(position, holder.image);

        }

        return convertView;
    }

    private int getAbsolutePosition(int position) {
        return page * pageSize + position;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    /**
     * Converts an adapter position to a child index of the visible grid: position 7 with first
     * visible position 4 gives child 3. getChildAt gives null for cells off screen, and any
     * exception, such as gridView being null, also yields null.
     */
    private View getItemView(int position) {
        View view;
        try {
            view = gridView.getChildAt(position
                    - gridView.getFirstVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Holds the cell position of the last bind; the click reads it at click time.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int position;
        private CircleImageView image;

        public void bind(int position, CircleImageView image) {
            this.position = position;
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            // The listener receives the tapped face's absolute index, as after a download.
            selectItem(image, getFace(position).getPath(), getAbsolutePosition(position));
            // Stored after the listener call with no redraw here, so other cells change their
            // check mark on the next getView.
            selectedPosition = getAbsolutePosition(position);
        }
    }

    private class ProgressClickListener implements View.OnClickListener {
        private int position;
        private ImageView stateImage;
        private CircleProgressBarView progressBar;

        public void bind(int position, ImageView stateImage,
                         CircleProgressBarView progressBar) {
            this.position = position;
            this.stateImage = stateImage;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            startDownload(position, stateImage, progressBar);
        }
    }


    /**
     * image is null when the cell is off screen; the listener still gets the path.
     * selectedPosition is an absolute index.
     */
    private void selectItem(CircleImageView image, String path, int selectedPosition) {
        if (image != null) {
            image.setChecked(true);
        }
        if (fileChosenListener != null) {
            fileChosenListener.onFileChosen(path, selectedPosition);
        }

    }

    private void startDownload(int position, ImageView stateImage,
                               CircleProgressBarView progressBar) {
        // Starts only while downloadingItems holds three or fewer entries, so up to four downloads
        // are tracked at once; further taps are ignored.
        if (downloadingItems.size() <= 3) {
            // A result of 0 is treated as no network: a toast is shown and nothing is queued.
            if (CoreUtils.checkNetworkInfo(stateImage.getContext()) == 0) {
                TimeUtils.showToast(stateImage.getContext(),
                        R.string.please_check_network);
                return;
            }
            // A cell already in pendingPositions is not downloaded twice; each Integer is unboxed
            // for the comparison.
            for (Integer pos : pendingPositions) {
                if (pos == position) {
                    return;
                }
            }
            final int cellPosition = position;

            final FaceInfo face = getFace(cellPosition);
            pendingPositions.add(position);

            // The URL's hash is both the download id and, widened to long, the key in
            // downloadingItems.
            final int id = face.getUrl().hashCode();

            DownLoadUtils downLoadUtils = new DownLoadUtils(id, face.getUrl(), "");
            downLoadUtils.setMethod(false);
            downLoadUtils.DownFile(new IDownFileListener() {

                @Override
                public void onProgress(long id, int progress) {
                    // Looked up by the callback's id; progress arriving before the entry is put
                    // after DownFile, or after cancelDownloads, finds nothing and is dropped.
                    DownloadItem item = downloadingItems.get(id);
                    if (item != null) {
                        item.setProgress(progress);
                        downloadingItems.put(id, item);
                        // View work is posted to the Handler with the id, where progress messages
                        // are throttled.
                        handler.obtainMessage(progressMessage, id).sendToTarget();
                    }
                }

                @Override
                public void Finished(long id, String savePath) {
                    // The finished face becomes selected; selectedPosition is absolute while
                    // cellPosition stays page-relative.
                    selectedPosition = getAbsolutePosition(cellPosition);
                    // The Integer cast selects remove(Object), which removes the value;
                    // remove(int) would treat it as an index.
                    pendingPositions.remove((Integer) cellPosition);

                    File f = new File(savePath);
                    // The download is moved from its save path to the path the face names.
                    f.renameTo(new File(face.getPath()));
                    // The id travels as a String; the Handler parses it back with Long.parseLong.
                    handler.obtainMessage(finishedMessage, id + "").sendToTarget();
                }

                @Override
                public void Canceled(long id) {
                    pendingPositions.remove((Integer) cellPosition);
                    handler.obtainMessage(canceledMessage, id + "").sendToTarget();
                }
            });

            // Tracked with progress 0 under the long id, and the cell switches at once from the
            // download icon to an empty progress bar.
            downloadingItems.put((long) id, new DownloadItem(position, 0));
            stateImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

        }

    }

    // 正在下载的项
    private HashMap<Long, DownloadItem> downloadingItems = new HashMap<Long, DownloadItem>();
    /**
     * Page-relative positions of cells with a download in flight, used to reject repeat taps;
     * Finished and Canceled remove their entry.
     */
    private ArrayList<Integer> pendingPositions = new ArrayList<Integer>();

    private class FaceViewHolder {
        FrameLayout itemLayout;
        CircleImageView image;
        CircleProgressBarView progressBar;
        ImageView stateImage;

    }

    /**
     * position is the page-relative cell index when the download started, which the Handler uses
     * to find the cell; progress holds the last reported value.
     */
    private class DownloadItem {
        private int position;
        private int progress;

        public DownloadItem(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getPosition() {
            return position;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "LineProgress [position=" + position + ", progress="
                    + progress + "]";
        }

    }

    /**
     * Message codes read by the Handler's switch; they must stay distinct.
     */
    private final int progressMessage = 2;
    private final int finishedMessage = 3;
    private final int canceledMessage = 4;
    /**
     * Time of the last progress redraw, shared by all downloads, so at most one progress redraw
     * happens per 1.5 s in total.
     */
    private long lastProgressTime = System.currentTimeMillis();

    /**
     * Built without a Looper argument, so it runs on the thread that created the adapter, where
     * download results may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DownloadItem item;
            FrameLayout itemLayout;
            CircleImageView imageView;
            ImageView stateImage;
            CircleProgressBarView progressBar;

            View itemView;
            long id;
            switch (msg.what) {
                case progressMessage:
                    // Messages within 1500 ms of the last redraw are dropped: after a redraw,
                    // updates at 0.4 s and 1.2 s are skipped and one at 1.6 s is drawn. The timer
                    // resets only when a message passes.
                    if (System.currentTimeMillis() - lastProgressTime > 1500) {
                        item = downloadingItems.get(Long.parseLong((msg.obj.toString())));
                        if (item != null) {
                            itemView = getItemView(item.getPosition());
                            if (itemView != null) {
                                itemLayout = (FrameLayout) itemView
                                        .findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    stateImage = (ImageView) itemView
                                            .findViewById(R.id.down_state);
                                    progressBar = (CircleProgressBarView) itemView
                                            .findViewById(R.id.down_pbar);
                                    // Overlay and bar are set visible again, since a getView
                                    // redraw in between hides the bar.
                                    itemLayout.setVisibility(View.VISIBLE);
                                    stateImage.setVisibility(View.GONE);
                                    progressBar
                                            .setVisibility(View.VISIBLE);
                                    progressBar.setProgress(item.getProgress());
                                }

                            }

                        }
                        lastProgressTime = System.currentTimeMillis();
                    }

                    break;
                case finishedMessage:
                    // Only ids still tracked are handled, so after cancelDownloads a late result
                    // changes nothing on screen.
                    id = Long.parseLong((msg.obj.toString()));
                    if (downloadingItems.containsKey(id)) {
                        item = downloadingItems.get(id);
                        if (item != null) {
                            itemView = getItemView(item.getPosition());
                            imageView = null;
                            if (itemView != null) {
                                itemLayout = (FrameLayout) itemView.findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    itemLayout.setVisibility(View.GONE);
                                }
                                imageView = (CircleImageView) itemView.findViewById(R.id.ivItemImage);

                            }
                            // Uses the absolute selectedPosition set in Finished; imageView is
                            // null when the cell is off screen.
                            selectItem(imageView, getFace(item.position).getPath(), selectedPosition);
                            // The full redraw rebinds every cell so the new selection and overlay
                            // state show.
                            notifyDataSetChanged();
                        }

                        // Removing the entry frees a slot under the startDownload limit.
                        downloadingItems.remove((id));
                    }

                    break;

                case canceledMessage:
                    id = Long.parseLong((msg.obj.toString()));
                    // A cancelled cell gets its download icon back and its progress bar hidden, so
                    // it can be tapped again.
                    if (downloadingItems.containsKey(id)) {
                        item = downloadingItems.get(id);
                        if (item != null) {
                            itemView = getItemView(item.getPosition());
                            if (itemView != null) {
                                itemLayout = (FrameLayout) itemView
                                        .findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    itemLayout.setVisibility(View.VISIBLE);
                                    stateImage = (ImageView) itemView
                                            .findViewById(R.id.down_state);
                                    progressBar = (CircleProgressBarView) itemView
                                            .findViewById(R.id.down_pbar);
                                    itemLayout.setVisibility(View.VISIBLE);
                                    stateImage.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            notifyDataSetChanged();
                        }

                        downloadingItems.remove(id);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Tracking is cleared before cancelling, so later Canceled or Finished messages find no entry;
     * the cells are drawn again with their download buttons.
     */
    public void cancelDownloads() {

        // forceCancelAll runs only when something is tracked; pendingPositions is cleared as well
        // so the cells accept new taps.
        if (downloadingItems != null && downloadingItems.size() > 0) {
            downloadingItems.clear();
            pendingPositions.clear();
            notifyDataSetChanged();
            DownLoadUtils.forceCancelAll();
        }
    }

}
