/*
 * Stand-in for cube ultra-ptr's default refresh handler (its load-more fork is served by no registry):
 * a refresh may start when the content can't scroll further up.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }
}
