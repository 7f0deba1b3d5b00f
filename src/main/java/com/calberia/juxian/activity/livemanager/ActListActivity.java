/*
 * Shows a paged list of activities for one list id passed in by the launching Intent. It fetches
 * them from the server with xUtils and shows them in a ListView inside a pull-to-refresh frame.
 * onCreate reads the id and title, wires the views and listeners, then loads page 1. Pulling down
 * resets mPage to 1, pulling up asks for mPage, and processData merges each reply into mData and
 * advances mPage. A row tap opens the detail screen and the add button opens the create screen; a
 * result from either switches the list id and title and starts a fresh refresh.
 */
package com.calberia.juxian.activity.livemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.CreateLiveSetActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.ActListAdapter;
import com.calberia.juxian.bean.ActLiveBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshBase;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 活动列表
 */
public class ActListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{
    private static final String TAG = "ActListActivity";

    private ActListActivity mActivity = this;

    /**
     * 设置第几页
     */
    private int mPage = 1;

    // 下拉刷新、上拉加载更多
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    private View mEmptyView;
    private String userToken;
    /**
     * Backing list for the adapter. A reply for page 1 replaces it and later pages append to it,
     * and whether it is empty decides if an empty reply shows the empty layout.
     */
    private ArrayList<ActLiveBean> mData;
    private ActListAdapter mAdapter;
    private boolean mIsRefresh;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches them as the literal
     * cases 1 and 2, so changing these values needs the switch changed too.
     */
    private int requestact=1;
    private int request=2;
    private ImageView addAct;
    /**
     * List id, sent as the id parameter of every request and as lidid to the create screen. It
     * starts from the code extra, -1 if absent, and is replaced by the lid extra of a returned
     * result.
     */
    private int code;
    private int lidId;
    private String name;
    private TextView addlive;
    private TextView topBack;
    private TextView toptitle;
    private String session;
    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_act_list);
        Intent intent=getIntent();
        code=intent.getIntExtra("code",-1);
        name=intent.getStringExtra("name");
        init();
        setListener();
        mPage = 1;
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mListView= (ListView) findViewById(R.id.pull_column_list_view);
        // 初始化下拉刷新、上拉加载更多
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Both gestures go through getDataFromServer. Refresh rewinds mPage to 1 first, while
        // load-more reuses mPage, which processData has already advanced to the next unfetched
        // page.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.i("ActListActivity加载更多操作:", "PULL_FROM_END");
                getDataFromServer(mPage);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame){
                mPage=1;
                LogUtils.i("ActListActivity刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
            }
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list view, not the passed content view, is checked, so load-more and refresh
                // begin only when the list itself is scrolled to its end or top.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
        // 下拉加载进度条阻尼系数
        mPtrFrame.setResistance(1.7f);
        // 下拉刷新高度和父布局的比例
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // The header closes over 1000 ms, and with pull-to-refresh off a refresh starts on release
        // past the threshold rather than on reaching it.
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        // 保持头部
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        topBack= (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        addAct= (ImageView) findViewById(R.id.my_top_delete);
        toptitle=(TextView) findViewById(R.id.my_top_title);
        toptitle.setText(name);
        addlive= (TextView) findViewById(R.id.my_add_live);

        addlive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        addlive.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
        addlive.setVisibility(View.VISIBLE);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        session= LoginUtils.getUserSession(mActivity);
       // Created here, before initData runs, because processData reads mData on the very first
       // reply.
       mData=new ArrayList<>();

    }

    private void setListener() {
        topBack.setOnClickListener(this);
        addAct.setOnClickListener(this);
        addlive.setOnClickListener(this);
        // Opens the detail screen for the tapped row, passing its id, its date, the fixed value 2
        // under id, and the bean itself; the result comes back under request code 1.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ActListActivity.this.mActivity,ActDescActivity.class);
                ActLiveBean bean=(ActLiveBean)parent.getItemAtPosition(position);
                int actId=bean.getId();
                String date=bean.getDate();
                intent.putExtra("actid",actId);
                intent.putExtra("date",date);
                intent.putExtra("id",2);
                intent.putExtra("act",bean);
                startActivityForResult(intent,requestact);


            }
        });


    }
    int newCode;
    String lidname;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without returning data leaves the id, the title and the list unchanged.
        if (data==null)return;
        switch (requestCode){
            case 1:
                newCode=data.getIntExtra("lid",0);
                lidname=data.getStringExtra("lidname");
                toptitle.setText(lidname);
                code=newCode;
                // The refresh is posted 100 ms later rather than run at once. autoRefresh then
                // fires onRefreshBegin, which resets mPage to 1 and reloads for the new id; a
                // missing lid extra yields id 0.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 100);
                break;
            case 2:
                // Same handling as a returned detail screen: the create screen's result also
                // switches the id and title and reloads.
                newCode=data.getIntExtra("lid",0);
                lidname=data.getStringExtra("lidname");
                toptitle.setText(lidname);
                code=newCode;
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                // 刷新操作
                mPage = 1;
                LogUtils.i("ActListActivity刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                // 加载更多操作
                LogUtils.i("ActListActivity加载更多操作:", "PULL_FROM_END");
                getDataFromServer(mPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_add_live:
                // Hands the current title and list id to the create screen; its result comes back
                // under request code 2.
                Intent intent=new Intent(mActivity,CreateLiveSetActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("lidid",code);
                startActivityForResult(intent,request);
                break;


        }
    }
    private void initData() {
        // 显示进度条
        loadingView.loading();
        getDataFromServer(mPage);
    }

    private void getDataFromServer(int page) {
        // Sends the session, the list id and the page number as body parameters, although the
        // request goes out with get.
        RequestParams params=new RequestParams(Constants.URL_ACT_LIVE);
        String  userSession=LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid",userSession);
        params.addBodyParameter("id",code+"");
        params.addBodyParameter("page",page + "");
        CommonUtils.logRequestParameters(params, "ActListActivity" + "请求参数：");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //请求成功，加载成功
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_ACT_LIVE + "\n请求结果：" + result.toString());
                processData(result);
            }



            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(ex.getMessage());
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the header or footer always
                // closes.
                mPtrFrame.refreshComplete();

            }

        });

        // 加载失败后的再次点击加载事件处理
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry asks again for the page that failed, which mPage still names.
                getDataFromServer(mPage);
            }
        });
    }

    private void processData(String json) {
        try {
            // getString and getJSONArray throw if message or result is missing or of the wrong
            // type; the catch then drops the reply without changing mData or mPage.
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.getString("message");
            int status = jsonObject.optInt("code");
            JSONArray resultArray = jsonObject.getJSONArray("result");
            LogUtils.i(TAG,"resultArray:" + resultArray.length());
            // Checked before status, so an empty result on a first load shows the empty layout
            // even when code is not 200, and no toast appears.
            if (resultArray.length() == 0 && mData.isEmpty()) {
                // 显示空布局
                showEmptyLayout();
            } else if (status == 200) {
                ArrayList<ActLiveBean> list = (ArrayList<ActLiveBean>) ActLiveBean.arrayActLiveBeanFromData(resultArray.toString());
                // Example: a refresh on page 1 that returns an empty list while rows are shown
                // passes this test, so mData is cleared and the list goes blank. An empty
                // first-load list with no rows never gets here.
                if (list != null && (!list.isEmpty() || !mData.isEmpty())) {
                    if (mPage == 1) {
                        mData.clear();
                        mData.addAll(list);
                        mAdapter = new ActListAdapter(mActivity,mData);
                        mListView.setAdapter(mAdapter);
                        mListView.setSelection(0);
                    } else {
                        mData.addAll(list);
                        mAdapter = new ActListAdapter(mActivity,mData);
                        mListView.setAdapter(mAdapter);
                        // Keeps the view near where the previous page ended, assuming ten rows per
                        // page: with mPage 3 the selection is row 18.
                        mListView.setSelection(((mPage - 1) * 10) - 2);
                    }
                    // mPage now names the next page to request; an empty later page still advances
                    // it.
                    mPage++;
                }
            } else {
                // A non-200 reply that carries rows shows the server message and leaves the list
                // as it is.
                ToastUtils.displayToast(mActivity,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showEmptyLayout() {
        ((ViewGroup)mListView.getParent()).removeView(mEmptyView);//the one an earlier empty reply added
        // Inflated fresh each time and added to the list's parent so that setEmptyView can show it
        // while the adapter is empty.
        mEmptyView = LayoutInflater.from(ActListActivity.this).inflate(R.layout.juxian_empty_layout, null);
        ((TextView)mEmptyView.findViewById(R.id.empty_tv)).setText("暂无活动");
        ((ImageView)mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.juxian_ic_list_empty);
        ((ViewGroup)mListView.getParent()).addView(mEmptyView);
        mListView.setEmptyView(mEmptyView);
    }
}
