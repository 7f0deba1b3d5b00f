/*
 * Stand-in for the default handler of cube ultra-ptr's load-more fork, which no registry serves: adds
 * load-more, which may start when the content can't scroll further down.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {
    /** Whether a pull up may start loading more now. */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return content == null || !content.canScrollVertically(1);
    }

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
