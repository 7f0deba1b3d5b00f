/*
 * Stand-in for cube ultra-ptr's classic layout (its load-more fork is served by no registry): a
 * PtrFrameLayout that adds a plain text header and footer when the layout gives none. The header tells
 * the pull's state and, once a refresh has ended, the time of the last update of the object it is
 * related to (setLastUpdateTimeRelateObject).
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    private static final Map<String, Long> sLastUpdate = new HashMap<String, Long>();
    private String mLastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mHeader == null) {
            mHeader = newText();
            addView(mHeader);
        }
        if (mFooter == null) {
            mFooter = newText();
            addView(mFooter);
        }
        onPtrStateChanged(IDLE, false);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateKey = object.getClass().getName();
    }

    /** A refresh that ends is the related object's last update. */
    @Override
    public void refreshComplete() {
        if (mLastUpdateKey != null && isRefreshing() && getDirection() > 0) {
            sLastUpdate.put(mLastUpdateKey, System.currentTimeMillis());
        }
        super.refreshComplete();
    }

    @Override
    protected void onPtrStateChanged(int state, boolean overThreshold) {
        String header = state == REFRESHING ? "正在刷新..." : overThreshold && state == PULLING ? "释放立即刷新" : "下拉刷新";
        Long last = mLastUpdateKey == null ? null : sLastUpdate.get(mLastUpdateKey);
        if (last != null) {
            header += "\n上次更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
        }
        String footer = state == LOADING ? "正在加载..." : overThreshold && state == PULLING ? "释放加载更多" : "上拉加载更多";
        if (mHeader instanceof TextView) {
            ((TextView) mHeader).setText(header);
        }
        if (mFooter instanceof TextView) {
            ((TextView) mFooter).setText(footer);
        }
    }

    private TextView newText() {
        TextView text = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }
}
