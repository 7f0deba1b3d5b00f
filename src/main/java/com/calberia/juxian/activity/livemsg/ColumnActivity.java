/*
 * Loads the company's columns of one type from the server into the list, with a loading view that
 * shows loading, failure or success. Tapping a row writes the column's code and name to
 * PreCreateLiveUtil and closes the screen. CreateLiveSetActivity reads them back in onResume, not
 * through an activity result.
 */
package com.calberia.juxian.activity.livemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.fragment.ManagerLiveFragment;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择栏目：选中的栏目存入PreCreateLiveUtil（columnid、columnname）
 */
public class ColumnActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Adapter taken from ManagerLiveFragment: it receives the raw JSON array and returns
     * ColumnBean items by position.
     */
    private ManagerLiveFragment.ColumnAdapter mAdapter;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_task_type);
        setTopBar("选择栏目");
        findViewById(R.id.my_top_store).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.column_list_view);
        mAdapter = new ManagerLiveFragment.ColumnAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.column_loading_view);
        mLoadingView.loading();
        RequestParams params = new RequestParams(Constants.GET_XUANTI_COLUMN);
        // Type 4 when the intent does not pass one.
        params.addBodyParameter("type", "" + getIntent().getIntExtra("type", 4));
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(this));
        // The id sent is the user's company id.
        params.addBodyParameter("id", "" + LoginUtils.getUserCompanyid(this));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // A non-200 code shows the server's message and leaves the list empty.
                    if (root.optInt("code") != 200) {
                        ToastUtils.displayToast(ColumnActivity.this, root.optString("message"));
                        mLoadingView.loadFailed();
                        return;
                    }
                    mAdapter.setData(root.getJSONArray("result"));
                    mLoadingView.loadSuccess();
                } catch (JSONException e) {
                    mLoadingView.loadFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mLoadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ColumnBean bean = mAdapter.getItem(position);
        // The id is read back only when the stored name is not empty, so name and id are written
        // together.
        PreCreateLiveUtil.setInt(this, "columnid", bean.getColumnCode());
        PreCreateLiveUtil.setString(this, "columnname", bean.getColumnName());
        finish();
    }
}
