/*
 * Builds a news screen from a banner carousel, an eight-entry shortcut grid and six vertical
 * lists, all filled from server responses. initViews finds the views and creates empty backing
 * lists that are handed to their adapters. It then sends two requests through the inherited Post
 * helper. Their callbacks clear and refill those same lists and notify the adapters. Taps open
 * either ZixunListActivity with a grid position or BaseWebViewActivity with a host-prefixed url.
 * Pull-to-refresh repeats both requests after a delay, and banner autoplay is started in onResume
 * and stopped in onPause.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.ZixunListActivity;
import com.telrevan.hongrujiaoyuedu.adapter.VPAdapter;
import com.telrevan.hongrujiaoyuedu.adapter.ZXGridAdapter;
import com.telrevan.hongrujiaoyuedu.adapter.ZXListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Banner;
import com.telrevan.hongrujiaoyuedu.bean.DynamicListItem;
import com.telrevan.hongrujiaoyuedu.bean.ZXGridItem;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.widgets.BannerLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ZiXunFragment extends BaseFragment {

    /**
     * Holds only the fragment most recently built by newInstance; onDestroy sets it back to null.
     */
    private static ZiXunFragment instance = null;

    private BannerLayout mBanner;

    private RecyclerView listDT;

    private ZXListAdapter dtAdapter;

    /**
     * Each of the six lists is created once in initViews and handed to its adapter. Later updates
     * clear and refill the same list object rather than reassigning the field, and then notify
     * that adapter.
     */
    private List<DynamicListItem>    dtDynamicList;        //动态
    private VPAdapter adapter;
    /**
     * Indexed by the position the banner reports on click, so it must stay in the same order as
     * images, which holds one host-prefixed image url per entry.
     */
    private List<Banner> bannerList;        //轮播图链接数组
    private ArrayList<String> images;
    private List<Integer> localImgs;
    private GridView grid;
    /**
     * Filled by initGrid in a fixed order of eight entries. The grid click handler and the header
     * links both look entries up by index, so that order fixes which title and position each tap
     * sends.
     */
    private List<ZXGridItem> gridData = new ArrayList<>();
    private RecyclerView listZK;
    private RecyclerView listJS;
    private RecyclerView listCJ;
    private RecyclerView listJoinus;
    private RecyclerView listFC;
    private ZXListAdapter zkAdapter;
    private List<DynamicListItem> zkDynamicList;      //自考
    private ZXListAdapter jsAdapter;
    private List<DynamicListItem> jsDynamicList;      //介绍
    private ZXListAdapter cjAdapter;
    private List<DynamicListItem> cjDynamicList;      //成绩
    private ZXListAdapter joinusAdapter;
    private List<DynamicListItem> joinusDynamicList;      //加入我们
    private ZXListAdapter fcAdapter;
    private List<DynamicListItem> fcDynamicList;      //风采
    private SwipeRefreshLayout srl;
    /**
     * Positions 3 and 7 (the fourth and eighth entries added by initGrid) open the web view; every
     * other position opens the list activity. Either way only the entry's name and its grid
     * position are passed as extras.
     */
    private AdapterView.OnItemClickListener gridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent;
            if (position != 3 && position != 7) {
                intent = new Intent(getActivity(), ZixunListActivity.class);
            } else {
                intent = new Intent(getActivity(), BaseWebViewActivity.class);
            }
            intent.putExtra("title", gridData.get(position).getName());
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zi_xun, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called from onCreateView with the freshly inflated layout. requestBanner is fired before the
     * lists exist, which is harmless because its callback only touches the banner fields created
     * just above it. requestDynamicList is fired only after all six lists and adapters are set up,
     * because its callback fills and notifies them.
     */
    public void initViews(View view) {
        mBanner = (BannerLayout) view.findViewById(R.id.mBannerLayout);
        grid = (GridView) view.findViewById(R.id.grid);
        listDT = (RecyclerView) view.findViewById(R.id.listDT);
        listZK = (RecyclerView) view.findViewById(R.id.listZK);
        listJS = (RecyclerView) view.findViewById(R.id.listJS);
        listCJ = (RecyclerView) view.findViewById(R.id.listCJ);
        listJoinus = (RecyclerView) view.findViewById(R.id.listJoinus);
        listFC = (RecyclerView) view.findViewById(R.id.listFC);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorPrimary);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler created here posts to the thread that calls onRefresh. After 3000 ms
                // it sends both requests again and hides the spinner right away, without waiting
                // for either response to arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestBanner();
                        requestDynamicList();
                        srl.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        // Both lists must exist before the banner click listener or the banner callback can index
        // or clear them.
        bannerList = new ArrayList<>();
        images = new ArrayList<>();
        mBanner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                // The server sends link_url relative to the host, so Url.HOST is prefixed before
                // the url is passed to the web view.
                intent.putExtra("url", Url.HOST + bannerList.get(position).getLink_url());
                intent.putExtra("title", bannerList.get(position).getTitle());
                startActivity(intent);
            }
        });
        requestBanner();
        listDT.setLayoutManager(new LinearLayoutManager(getContext()));
        listZK.setLayoutManager(new LinearLayoutManager(getContext()));
        listJS.setLayoutManager(new LinearLayoutManager(getContext()));
        listCJ.setLayoutManager(new LinearLayoutManager(getContext()));
        listJoinus.setLayoutManager(new LinearLayoutManager(getContext()));
        listFC.setLayoutManager(new LinearLayoutManager(getContext()));
        // Declares that a list's own size does not change with its adapter's contents, so item
        // changes do not force a relayout of the list itself.
        listDT.setHasFixedSize(true);
        listZK.setHasFixedSize(true);
        listJS.setHasFixedSize(true);
        listCJ.setHasFixedSize(true);
        listJoinus.setHasFixedSize(true);
        listFC.setHasFixedSize(true);
        dtDynamicList = new ArrayList<>();
        zkDynamicList = new ArrayList<>();
        jsDynamicList = new ArrayList<>();
        cjDynamicList = new ArrayList<>();
        joinusDynamicList = new ArrayList<>();
        fcDynamicList = new ArrayList<>();
        dtAdapter = new ZXListAdapter(this.getContext(), dtDynamicList);
        zkAdapter = new ZXListAdapter(this.getContext(), zkDynamicList);
        jsAdapter = new ZXListAdapter(this.getContext(), jsDynamicList);
        cjAdapter = new ZXListAdapter(this.getContext(), cjDynamicList);
        joinusAdapter = new ZXListAdapter(getContext(), joinusDynamicList);
        fcAdapter = new ZXListAdapter(this.getContext(), fcDynamicList);
        listDT.setAdapter(dtAdapter);
        listZK.setAdapter(zkAdapter);
        listJS.setAdapter(jsAdapter);
        listCJ.setAdapter(cjAdapter);
        listJoinus.setAdapter(joinusAdapter);
        listFC.setAdapter(fcAdapter);
        // Each handler reads its own list at click time. After a refresh, a position therefore
        // maps to whatever the list currently holds.
        dtAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(dtDynamicList.get(position).getTitle(), dtDynamicList.get(position).getLink_url());
            }
        });
        zkAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(zkDynamicList.get(position).getTitle(), zkDynamicList.get(position).getLink_url());
            }
        });
        jsAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(jsDynamicList.get(position).getTitle(), jsDynamicList.get(position).getLink_url());
            }
        });
        cjAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(cjDynamicList.get(position).getTitle(), cjDynamicList.get(position).getLink_url());
            }
        });
        joinusAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(joinusDynamicList.get(position).getTitle(), joinusDynamicList.get(position).getLink_url());
            }
        });
        fcAdapter.setOnItemClickLitener(new ZXListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                intoPage(fcDynamicList.get(position).getTitle(), fcDynamicList.get(position).getLink_url());
            }
        });
        requestDynamicList();
        initGrid();
        // Header links map to grid indices 0, 1, 2, 4, 5 and 6, and all of them open the list
        // activity. Indices 3 and 7 have no header link here and are reached only through the
        // grid. gridData is read at click time, so initGrid must already have filled it, which it
        // does before these listeners are set.
        view.findViewById(R.id.ll_zxdt).setOnClickListener(v -> intoListPage(gridData.get(0).getName(), 0));
        view.findViewById(R.id.ll_ljzk).setOnClickListener(v -> intoListPage(gridData.get(1).getName(), 1));
        view.findViewById(R.id.ll_zyjs).setOnClickListener(v -> intoListPage(gridData.get(2).getName(), 2));
        view.findViewById(R.id.ll_xycj).setOnClickListener(v -> intoListPage(gridData.get(4).getName(), 4));
        view.findViewById(R.id.ll_xyfc).setOnClickListener(v -> intoListPage(gridData.get(5).getName(), 5));
        view.findViewById(R.id.ll_jrwm).setOnClickListener(v -> intoListPage(gridData.get(6).getName(), 6));
    }

    /**
     * 请求轮播图
     */
    private void requestBanner() {
        // The token is read from the "Login" preferences under key "token". Type 2 is sent for the
        // banner request, while the list request sends type 0.
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString( mContext ,"Login","token"));
        params.put("type", 2);
        Post(Url.BANNERLIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                // The status field is compared as the string "true"; any other value leaves both
                // banner lists untouched.
                if (object.getString("status").equals("true")) {
                    bannerList.clear();
                    images.clear();
                    bannerList.addAll(JSON.parseArray(object.getString("data"), Banner.class));
                    for (Banner banner : bannerList) {
                        images.add(Url.HOST + banner.getImg());
                        // Called on every pass with the list built so far. With three banners it
                        // runs with 1, 2 and then 3 urls, so the last call carries them all. With
                        // zero banners it is never called, and the carousel keeps its previous
                        // urls even though bannerList is now empty.
                        mBanner.setViewUrls(images);
                    }
                }
            }
        });
    }

    /**
     * Used by all six lists. The relative link gets Url.HOST prefixed, and share is set to true,
     * which the banner and grid paths into the same web view never set.
     */
    private void intoPage(String title, String url) {
        Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", Url.HOST + url);
        intent.putExtra("share", true);
        startActivity(intent);
    }

    /**
     * Sends the same title and position extras as the list branch of the grid handler, so a header
     * link and a grid tap with the same index open the same page.
     */
    private void intoListPage(String title, int position) {
        Intent intent = new Intent(getActivity(), ZixunListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * 初始化gridView
     */
    private void initGrid() {
        // Appends eight entries without clearing gridData first. Their order defines the index
        // scheme used by the click handlers: 0 dt, 1 zk, 2 js, 3 youshi, 4 cj, 5 fc, 6 jiaru, 7
        // lianxi.
        ZXGridItem entity1 = new ZXGridItem();
        entity1.setName(mContext.getString(R.string.zx_dt));
        entity1.setResId(R.mipmap.btn_dongtai);
        gridData.add(entity1);
        ZXGridItem entity2 = new ZXGridItem();
        entity2.setName(mContext.getString(R.string.zx_zk));
        entity2.setResId(R.mipmap.btn_zikao);
        gridData.add(entity2);
        ZXGridItem entity3 = new ZXGridItem();
        entity3.setName(mContext.getString(R.string.zx_js));
        entity3.setResId(R.mipmap.btn_jieshao);
        gridData.add(entity3);
        ZXGridItem entity4 = new ZXGridItem();
        entity4.setName(mContext.getString(R.string.youshi));
        entity4.setResId(R.mipmap.btn_youshi);
        gridData.add(entity4);
        ZXGridItem entity5 = new ZXGridItem();
        entity5.setName(mContext.getString(R.string.zx_cj));
        entity5.setResId(R.mipmap.btn_chengji);
        gridData.add(entity5);
        ZXGridItem entity6 = new ZXGridItem();
        entity6.setName(mContext.getString(R.string.zx_fc));
        entity6.setResId(R.mipmap.btn_fengcai);
        gridData.add(entity6);
        ZXGridItem entity7 = new ZXGridItem();
        entity7.setName(mContext.getString(R.string.zx_jiaru));
        entity7.setResId(R.mipmap.btn_jiaruwomen);
        gridData.add(entity7);
        ZXGridItem entity8 = new ZXGridItem();
        entity8.setName(mContext.getString(R.string.zx_lianxi));
        entity8.setResId(R.mipmap.btn_lianxiwomen);
        gridData.add(entity8);
        ZXGridAdapter adapter = new ZXGridAdapter(getContext(), gridData);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(gridItemClick);
    }

    /**
     * 请求动态、自考、介绍、成绩、加入、风采
     */
    private void requestDynamicList() {
        // Same token lookup as requestBanner. A failure here, unlike a banner failure, shows a
        // short snackbar.
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString( mContext ,"Login","token"));
        params.put("type", 0);
        Post(Url.DYNAMICLIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar(mContext.getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("status").equals("true")) {
                    // data must be an array of at least six arrays, read by index: 0 dt, 1 zk, 2
                    // js, 3 cj, 4 joinus, 5 fc. These indices differ from grid positions; for
                    // example cj is data[3] but grid entry 4, and joinus is data[4] but grid entry
                    // 6.
                    JSONArray obj = JSON.parseArray(object.getString("data"));
                    // All six lists are emptied before any is refilled. The adapters are notified
                    // only after every list has been rebuilt.
                    dtDynamicList.clear();
                    zkDynamicList.clear();
                    jsDynamicList.clear();
                    cjDynamicList.clear();
                    joinusDynamicList.clear();
                    fcDynamicList.clear();
                    dtDynamicList.addAll(JSON.parseArray(obj.get(0).toString(), DynamicListItem.class));
                    zkDynamicList.addAll(JSON.parseArray(obj.get(1).toString(), DynamicListItem.class));
                    jsDynamicList.addAll(JSON.parseArray(obj.get(2).toString(), DynamicListItem.class));
                    cjDynamicList.addAll(JSON.parseArray(obj.get(3).toString(), DynamicListItem.class));
                    joinusDynamicList.addAll(JSON.parseArray(obj.get(4).toString(), DynamicListItem.class));
                    fcDynamicList.addAll(JSON.parseArray(obj.get(5).toString(), DynamicListItem.class));
                    dtAdapter.notifyDataSetChanged();
                    zkAdapter.notifyDataSetChanged();
                    jsAdapter.notifyDataSetChanged();
                    cjAdapter.notifyDataSetChanged();
                    joinusAdapter.notifyDataSetChanged();
                    fcAdapter.notifyDataSetChanged();
                } else {
                    // When status is not "true", the server's message field is shown, and the
                    // lists keep their previous contents.
                    showShortSnackBar(object.getString("message"));
                }
            }
        });

    }

    /**
     * Each call builds a new fragment and overwrites the static reference with it.
     */
    public static ZiXunFragment newInstance() {
        instance = new ZiXunFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference when this fragment is destroyed, even if a newer instance
        // has since replaced it there.
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startAutoPlay in onResume so the carousel only advances while the fragment
        // is resumed.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBanner.startAutoPlay();
    }

}
