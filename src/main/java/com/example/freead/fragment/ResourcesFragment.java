/*
 * Shows a paged, pull-to-refresh list of articles, filtered by a class chosen in a horizontal bar
 * and optionally by a search keyword held in AppHolder. onCreateView builds the views and starts
 * the class request through initView, then reads user fields from the "User" preferences and loads
 * page one through getDatas. onResume reloads when AppHolder flags ask for it. getDatas posts the
 * class id, page and keyword, and getResources parses the reply into list_resource, the list the
 * adapter shows, which later pages append to. Both lists are cached as raw JSON in ACache and
 * replayed from there when their request fails.
 */
package com.example.freead.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.freead.R;
import com.example.freead.adapter.ResourceAdapter;
import com.example.freead.adapter.ResourceClassAdapter;
import com.example.freead.entity.ResourceClass;
import com.example.freead.entity.ResourcesEntity;
import com.example.freead.ui.SplashActivity;
import com.example.freead.ui.ZApplication;
import com.example.freead.util.ACache;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;
import com.example.freead.view.HorizontalListView;
import com.example.freead.view.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ResourcesFragment extends Fragment {

    /**
     * Shared client taken from ZApplication in the constructor; getDatas posts through it and
     * loadResourcesClass gets through it.
     */
    private AsyncHttpClient mClient;
    private View view;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView mListView;

    private LinearLayout viewNoDatas;

    private CustomProgressDialog dialog;
    private SharedPreferences sharedPreferences;
    private HorizontalListView horizontalListView;

    private ResourceAdapter resourceAdapter;
    /**
     * Current rows. getResources appends to this list and returns it, so the assignment in
     * onSuccess keeps the same object; page 1 empties it and pull-to-refresh replaces it.
     */
    private List<ResourcesEntity> list_resource;

    private List<ResourceClass> resourceClasses;
    private ResourceClassAdapter resourceClassAdapter;
    /**
     * Static, so it outlives this instance; it holds the clicked position in the class bar and is
     * set to 1 when the view is built or a keyword search starts.
     */
    public static int select_item = 0;
    /**
     * Holds the "User" preferences read in onCreateView, while sharedPreferences above holds
     * "freeAd", which feeds the class request.
     */
    private SharedPreferences sp;

    public ResourcesFragment() {
        mClient = ZApplication.getHttpClient();
    }

    /**
     * Starts at "-1", which getResources stamps onto every row in place of the server's class;
     * onCreateView switches it to "0" before the first request.
     */
    private String articleClassId = "-1";
    private String share, username, uid, channelId, publicId;
    /**
     * pageNumber is 1-based. Load-more raises it before a request and the failure paths lower it
     * back, so the same page is asked for again; each request asks for pageSize rows.
     */
    private int pageNumber = 1, pageSize = 20;
    private ACache mCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_resources, null);
        // initView must run first: it creates list_resource, the adapter and the views that
        // getDatas touches, and it starts the class request.
        initView();
        articleClassId = "0";
        select_item = 1;
        // getDatas shows this dialog at once, so it has to exist before the call below.
        dialog = new CustomProgressDialog(getActivity(), "数据加载中...",
                R.anim.frame);
        sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        channelId = sp.getString("channelId", "");
        uid = sp.getString("uid", "");
        username = sp.getString("username", "");
        publicId = sp.getString("publicId", "");

        getDatas();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView. Any exception, such as a null RENOVATE or KEY_WORD
        // reaching equals or length, is caught below and opens SplashActivity.
        try {

            // RENOVATE "0" asks for a full reload: classes and page 1 are fetched again and the
            // flag is set to "1" so later resumes skip this.
            if (AppHolder.RENOVATE == "0" || AppHolder.RENOVATE.equals("0")) {
                list_resource.clear();
                pageNumber = 1;
                loadResourcesClass();
                getDatas();
                AppHolder.RENOVATE = "1";
            }
            // A pending keyword restarts the list at class "0" with position 1 marked in the bar;
            // getDatas sends the keyword with the request.
            if (AppHolder.KEY_WORD.length() > 0) {
                list_resource.clear();
                pageNumber = 1;
                select_item = 1;
                articleClassId = "0";
                horizontalListView.setSelection(1);
                resourceClassAdapter.notifyDataSetChanged();
                getDatas();
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
            }

        }
    }

    private void getDatas() {
        dialog.show();
        // Page 1 empties the list and reattaches the adapter before the request, so old rows
        // vanish while loading; later pages keep them.
        if (pageNumber == 1) {
            list_resource.clear();
            mListView.setAdapter(resourceAdapter);
        }
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("username", username);
        params.put("publicId", publicId);
        params.put("channelId", channelId);
        params.put("articleClassId", articleClassId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("keywords", AppHolder.KEY_WORD);
        mClient.post("http://app3.api.example/index.php?s=/Api/Article/get_article_list",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            ToastUtils.ToastShortMessage(getActivity(),
                                    "网络链接失败，请检查网络!");
                            // Code 1 tells both pull gestures that they failed.
                            pullToRefreshLayout.refreshFinish(1);
                            pullToRefreshLayout.loadmoreFinish(1);
                            // The page asked for did not come: the next load-more asks for it again.
                            if (pageNumber > 1) pageNumber--;
                            String result = mCache.getAsString("resource");
                            // No cache yet (first start offline) shows an empty list.
                            if (result == null) result = "[]";
                            list_resource.clear();
                            // getResources sees the page number already lowered: from page 2 it
                            // drops to 1, so the cached reply replaces the list; from page 3 it is
                            // 2, and the cached rows are appended.
                            resourceAdapter.setData(getResources(result));
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        dialog.dismiss();
                        String result = new String(arg2);
                        LLog.d("data", result);
                        try {
                            // An object with status "0" is an error reply: its msg is shown and
                            // the page counter rolled back. A plain array makes this constructor
                            // throw, which is caught, and parsing of the rows follows.
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            if (status != null) {
                                if (status == "0" || status.equals("0")) {
                                    ToastUtils.ToastShortMessage(getActivity(),
                                            jsonObject.optString("msg", ""));
                                    pullToRefreshLayout.refreshFinish(1);
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    if (pageNumber > 1) pageNumber--;
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Because the returned list is list_resource itself, on later pages the
                        // size check covers all rows so far; an empty page 1 swaps the list for
                        // the no-data view.
                        list_resource = getResources(result);
                        if (list_resource == null || list_resource.size() == 0) {
                            pullToRefreshLayout.setVisibility(View.GONE);
                            viewNoDatas.setVisibility(View.VISIBLE);
                        } else {
                            pullToRefreshLayout.setVisibility(View.VISIBLE);
                            viewNoDatas.setVisibility(View.GONE);
                            pullToRefreshLayout.refreshFinish(0);
                            pullToRefreshLayout.loadmoreFinish(0);
                            // Only a non-empty reply is cached, as the raw text of the latest
                            // page; 60*60*24*30 = 2,592,000, the seconds in 30 days.
                            mCache.put("resource", result, 60 * 60 * 24 * 30);
                        }
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mCache = ACache.get(getActivity());
        horizontalListView = (HorizontalListView) view
                .findViewById(R.id.horizontallistview);
        sharedPreferences = getActivity().getSharedPreferences("freeAd",
                Context.MODE_PRIVATE);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Screen width in pixels, stored for the adapters; row images get 40% of it, so 1080 gives
        // 432.
        AppHolder.WIDTH = display.getWidth();

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        viewNoDatas = (LinearLayout) view.findViewById(R.id.view_error);
        list_resource = new ArrayList<ResourcesEntity>();
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageNumber = 1;
                // Refresh replaces the list object rather than clearing it; getDatas and
                // getResources then work on the new one.
                list_resource = new ArrayList<ResourcesEntity>();
                getDatas();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pageNumber++;
                getDatas();
            }
        });
        mListView = (ListView) view.findViewById(R.id.content_view);
        resourceAdapter = new ResourceAdapter(getActivity(), (int) (AppHolder.WIDTH * 0.4));
        mListView.setAdapter(resourceAdapter);
        // Started before getDatas runs, so the class bar and the list are requested side by side.
        loadResourcesClass();
    }

    /**
     * 加载资源分类
     */

    private void loadResourcesClass() {
        // Each call builds a fresh list and adapter; the bar only gets the new adapter once the
        // response arrives.
        resourceClasses = new ArrayList<ResourceClass>();
        resourceClassAdapter = new ResourceClassAdapter(getActivity());
        RequestParams params = new RequestParams();
        // These fields come from the "freeAd" preferences, unlike the list request, which uses the
        // "User" values.
        params.put("uid", sharedPreferences.getString("uid", ""));
        params.put("username", sharedPreferences.getString("username", ""));
        params.put("publicId", sharedPreferences.getString("publicId", ""));
        params.put("channelId", sharedPreferences.getString("channelId", ""));
        mClient.get("http://app3.api.example/index.php?s=/Api/ArticleClass/get_class_list",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        if (getActivity() != null) {
                            ToastUtils.ToastShortMessage(getActivity(),
                                    "网络链接失败，请检查网络!");
                        }
                        String result = mCache.getAsString("resourceClass");
                        // No cache yet (first start offline) shows no classes.
                        if (result == null) result = "[]";
                        // On this path no item click listener is attached; that happens only in
                        // onSuccess.
                        resourceClasses = getResourcesClass(result);
                        resourceClassAdapter.setData(resourceClasses);
                        horizontalListView
                                .setAdapter(resourceClassAdapter);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String result = new String(arg2);
                        // The raw text is cached for 30 days before parsing, whether or not it
                        // parses as an array.
                        mCache.put("resourceClass", result, 60 * 60 * 24 * 30);
                        LLog.d("ResourcesFragment", result);
                        resourceClasses = getResourcesClass(result);
                        resourceClassAdapter.setData(resourceClasses);
                        horizontalListView
                                .setAdapter(resourceClassAdapter);

                        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // Choosing a class ends any keyword search and restarts paging at
                                // page 1 for that class id.
                                AppHolder.KEY_WORD = "";
                                select_item = position;
                                pageNumber = 1;
                                resourceClassAdapter.notifyDataSetChanged();
                                ResourceClass resourceClass = (ResourceClass) adapterView.getItemAtPosition(position);
                                articleClassId = resourceClass.getId();
                                list_resource.clear();
                                getDatas();
                            }
                        });
                    }
                });
    }

    /**
     * Reads a JSON array of objects with name and id. A parse failure stops the loop and returns
     * what was read so far: if the third object lacks name, two classes come back; a non-array
     * gives an empty list.
     */
    private List<ResourceClass> getResourcesClass(String result) {
        List<ResourceClass> list = new ArrayList<ResourceClass>();
        JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(result);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                ResourceClass resourceClass = new ResourceClass();
                resourceClass.setName(jsonobject.getString("name"));
                resourceClass.setId(jsonobject.getString("id"));
                list.add(resourceClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private List<ResourcesEntity> getResources(String result) {
        // Page 1 gets a fresh adapter sized like the one in initView, so adapter state from an
        // earlier class or search is dropped.
        if (pageNumber == 1) {
            list_resource.clear();
            resourceAdapter = new ResourceAdapter(getActivity(), (int) (AppHolder.WIDTH * 0.4));
            mListView.setAdapter(resourceAdapter);
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ResourcesEntity resourcesEntity = new ResourcesEntity();
                // id, title, time, about, share, contentCanEdit and click are required: a missing
                // one throws, ends the loop and keeps only the earlier rows.
                resourcesEntity.setId(jsonObject.getString("id"));
                resourcesEntity.setTitle(jsonObject.getString("title"));
                resourcesEntity.setTime(jsonObject.getString("time"));
                resourcesEntity.setAbout(jsonObject.getString("about"));

                // Short values count as no picture: a JSON null reads as "null", 4 chars, and
                // becomes "nopic". An absent key gives the fallback "nopic", 5 chars, so the else
                // branch runs getString, which throws and ends the loop.
                if (jsonObject.optString("img", "nopic").length() < 5) {
                    resourcesEntity.setImg("nopic");
                } else {
                    resourcesEntity.setImg(jsonObject.getString("img"));
                }

                // favor is optional: any failure stores the string "null".
                try {
                    resourcesEntity.setIsCollect(jsonObject.getString("favor"));
                } catch (Exception e) {
                    resourcesEntity.setIsCollect("null");
                }
                resourcesEntity.setShare(jsonObject.getString("share"));
                resourcesEntity.setContentCanEdit(jsonObject.getString("contentCanEdit"));

                // While the id is still "-1", rows get "-1" and the server's articleClassId key is
                // not read.
                if (articleClassId == "-1" || articleClassId.equals("-1")) {
                    resourcesEntity.setArticleClassId("-1");
                } else {
                    resourcesEntity.setArticleClassId(jsonObject.getString("articleClassId"));
                }
                // After the loop, share holds the last row's value.
                share = jsonObject.getString("share");
                resourcesEntity.setClick(jsonObject.getString("click"));
                LLog.d("share", share);
                String img1 = jsonObject.optString("img");
                LLog.d("img1", img1);

                list_resource.add(resourcesEntity);
                // The adapter receives the same list after every row, and the notify after the
                // loop redraws once for the whole page.
                resourceAdapter.setData(list_resource);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resourceAdapter.notifyDataSetChanged();
        return list_resource;
    }

}
