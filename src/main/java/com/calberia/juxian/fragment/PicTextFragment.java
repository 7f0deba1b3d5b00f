/*
 * Shows a list of text rows fetched from the URL_DYNAMIC_NEW endpoint, one row per item, with
 * title and content joined by a full-width colon. onCreateView builds the adapter and the loading
 * view and then calls load(). load() takes its request from params(), adds the session, and its
 * success callback refills the adapter through row(). VideoFragment overrides params() and row()
 * to reuse the same flow for another list. getPicTextFragment() hands out one shared instance, and
 * onDetach drops it.
 */
package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calberia.juxian.R;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 直播管理：图文（本单位活动的图文动态）
 */
public class PicTextFragment extends BaseFragment {
    /**
     * Holds the instance getPicTextFragment returns. VideoFragment keeps its own separate static
     * field, so the two never share an instance.
     */
    private static PicTextFragment picTextFragment;
    protected ArrayAdapter<String> mAdapter;
    protected LoadingView mLoadingView;

    public static PicTextFragment getPicTextFragment() {
        if (picTextFragment == null) {
            picTextFragment = new PicTextFragment();
        }
        return picTextFragment;
    }

    /** The shared instance goes with the screen it was on; the next one gets a new one. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (picTextFragment == this) {
            picTextFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juxian_fragment_video, container, false);
        // The adapter starts empty. load() clears and refills it, so the rows follow the order of
        // the reply's array.
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.video_list_view)).setAdapter(mAdapter);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Tapping the failed state sends the same request again without first switching back to
        // the loading state.
        mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        mLoadingView.loading();
        load();
        return view;
    }

    /**
     * Subclasses override this to change the endpoint and its fixed parameters. load() adds
     * sessionid to whatever this returns, so each call must build a fresh RequestParams.
     */
    protected RequestParams params() {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_NEW);
        params.addBodyParameter("type", "2");
        return params;
    }

    /** 一行的文字 */
    protected String row(JSONObject item) {
        return item.optString("title") + "：" + item.optString("content");
    }

    protected void load() {
        RequestParams params = params();
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(getActivity()));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // The status is read from "code", or from "status" when "code" is absent, so
                    // {"status":200} passes. A code other than 200 only shows the message; parsing
                    // still goes on below.
                    if (root.optInt("code", root.optInt("status")) != 200) {
                        ToastUtils.displayToast(getActivity(), root.optString("message"));
                    }
                    // If "result" is missing or is not an array, a JSONException shows the failed
                    // state. The earlier rows stay, because clear() has not run yet.
                    JSONArray array = root.getJSONArray("result");
                    mAdapter.clear();
                    for (int i = 0; i < array.length(); i++) {
                        mAdapter.add(row(array.getJSONObject(i)));
                    }
                    mLoadingView.loadSuccess();
                } catch (JSONException e) {
                    mLoadingView.loadFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors also end in the failed state, whose click listener
                // retries the request.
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
}
