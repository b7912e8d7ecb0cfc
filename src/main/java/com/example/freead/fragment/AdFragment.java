/*
 * Shows a paged list of ads that can be filtered by an ad class chosen in a horizontal strip, or
 * by a search keyword held in AppHolder. onCreateView reads the user identity from the "User"
 * preferences, stores the screen width in AppHolder.WIDTH, and then starts loadAdClass and
 * loadDate. loadDate sends the identity, class or keyword, position and page number. analysisJson
 * turns the returned JSON array into AdEntity items: page 1 replaces the list, and later pages are
 * appended. Each successful response is cached for thirty days, and that cached copy is shown when
 * the network fails. onResume reloads when AppHolder.RENOVATE is "0" or a keyword is set. Setup
 * errors send the user to SplashActivity.
 */
package com.example.freead.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.example.freead.adapter.AdListAdapter;
import com.example.freead.adapter.ResourceClassAdapter2;
import com.example.freead.entity.AdEntity;
import com.example.freead.entity.ResourceClass;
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

@SuppressLint("NewApi")
public class AdFragment extends Fragment {
    private String channelId;
    private String uid;
    private String username;
    private String publicId;
    /**
     * The application's shared HTTP client is used for both requests.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private SharedPreferences sp;
    private ListView listView;
    private List<AdEntity> adList;
    private AdListAdapter adapter;
    private List<ResourceClass> resourceClasses;
    private HorizontalListView horizontalListView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * One-based page counter. Load-more raises it before the request, and it is lowered again when
     * the request fails, returns status "0" or returns an empty page, so the next load-more asks
     * for the same page.
     */
    private int page = 1;
    /**
     * "-1" selects the field mapping in analysisJson that takes id from "id" and adId from "adId".
     * Any other class id maps id to "0" and adId from "id".
     */
    private String adClassId = "-1";
    private LinearLayout viewNoDatas;
    private ACache mCache;
    private ResourceClassAdapter2 resourceClassAdapter;
    private CustomProgressDialog dialog;
    /**
     * Static, so it is shared by every instance. It is set to the tapped class position, to 1 when
     * a keyword search runs on resume, and to 0 in onCreateView.
     */
    public static int select_item = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_ad, null);

        dialog = new CustomProgressDialog(getActivity(), "数据加载中...", R.anim.frame);
        // These four identity values are sent with every request in this fragment; missing keys
        // are sent as empty strings.
        sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        channelId = sp.getString("channelId", "");
        uid = sp.getString("uid", "");
        username = sp.getString("username", "");
        publicId = sp.getString("publicId", "");
        try {
            pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    page = 1;
                    // Starts a new list for the refresh; analysisJson also clears it, because page
                    // is now 1.
                    adList = new ArrayList<AdEntity>();
                    loadDate();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // Increments before the request, so a load-more from page 2 asks for page 3.
                    page++;
                    loadDate();

                }

            });
            horizontalListView = (HorizontalListView) view.findViewById(R.id.horizontallistview);
            listView = (ListView) view.findViewById(R.id.ad_list);
            viewNoDatas = (LinearLayout) view.findViewById(R.id.view_error);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            // Must be set before the adapter below is built. ShareDialog also reads this value for
            // its dialog width.
            AppHolder.WIDTH = display.getWidth();

            adList = new ArrayList<AdEntity>();
            // Image width is forty percent of the screen; for example, 1080 px gives 432 px.
            adapter = new AdListAdapter(getActivity(), (int) (AppHolder.WIDTH * 0.4));
            listView.setAdapter(adapter);
            mCache = ACache.get(getActivity());
            initListen();
            // Each new view starts unfiltered, with the first strip item selected.
            adClassId = "-1";
            select_item = 0;
            loadAdClass();
            loadDate();

        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // RENOVATE "0" means the class strip and the list should both be reloaded from page 1.
            // Setting it back to "1" makes this happen only once per signal.
            if (AppHolder.RENOVATE.equals("0") || AppHolder.RENOVATE == "0") {
                adList.clear();
                page = 1;
                loadAdClass();
                loadDate();
                AppHolder.RENOVATE = "1";
            }
            // A non-empty keyword reloads page 1 on every resume until a class tap clears it.
            // resourceClassAdapter already exists here because onCreateView ran loadAdClass.
            if (AppHolder.KEY_WORD.length() > 0) {
                adList.clear();
                page = 1;
                select_item = 1;
                horizontalListView.setSelection(1);
                resourceClassAdapter.notifyDataSetChanged();
                loadDate();
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }

    }

    private void initListen() {

    }

    private void loadAdClass() {
        // A new list and adapter are created on each call. The strip switches to the new adapter
        // only after a successful parse or a cache replay.
        resourceClasses = new ArrayList<>();
        resourceClassAdapter = new ResourceClassAdapter2(getActivity());
        try {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("username", username);
            params.put("publicId", publicId);
            params.put("channelId", channelId);
            mClient.get("http://api.freead.example/index.php?s=/Api/AdClass/get_class_list", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String res = new String(bytes);
                    LLog.v("ADDDDDD", res);
                    try {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Status "0" stops here without updating the strip or the cache. The
                            // class list itself is a JSON array, so the object parse throws, the
                            // exception is caught, and parsing continues as an array.
                            String status = jsonObject.optString("status");
                            if (status != null) {
                                if (status == "0") {
                                    return;
                                } else if (status.equals("0")) {
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        analysisadClassJson(res);
                        horizontalListView.setAdapter(resourceClassAdapter);
                        // Thirty days in seconds: 30 × 24 × 60 × 60 = 2,592,000.
                        mCache.put("adClass", res, 30 * 24 * 60 * 60);
                        // Only this success path installs the item-click handler; the cache replay
                        // on failure sets the adapter alone.
                        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                select_item = position;
                                page = 1;
                                // Clearing the keyword switches loadDate back to class mode for
                                // this tap.
                                AppHolder.KEY_WORD = "";
                                resourceClassAdapter.notifyDataSetChanged();
                                ResourceClass resourceClass = (ResourceClass) parent.getItemAtPosition(position);
                                adClassId = resourceClass.getId();
                                // Empties the visible list right away, so old ads do not show
                                // while the new class loads.
                                adList.clear();
                                if (adapter != null) {
                                    adapter.setData(adList);
                                    adapter.notifyDataSetChanged();
                                }
                                loadDate();
                            }
                        });
                    } catch (Exception e) {
                        LLog.d("zzz", e.toString());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (getActivity() != null) {
                        ToastUtils.ToastShortMessage(getActivity(), "网络链接失败，请检查网络!");
                        // Falls back to the last class list cached from a successful response.
                        String cacheString = mCache.getAsString("adClass");
                        try {
                            // the cached class list is a JSON array, so a failed object parse is not an error
                            String status = null;
                            try {
                                status = new JSONObject(cacheString).optString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A null status means the cached text was not a JSON object, which is
                            // the normal case for the array. The cache is parsed unless it holds a
                            // status "0" object.
                            if (status == null || status != "0" && !status.equals("0")) {
                                analysisadClassJson(cacheString);
                                horizontalListView.setAdapter(resourceClassAdapter);
                            }

                        } catch (Exception e) {
                            LLog.d("zzz33", e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }

    }

    /**
     * Appends one ResourceClass per array element to resourceClasses. An empty array leaves the
     * adapter data unchanged, and a parse failure sends the user to SplashActivity.
     */
    private void analysisadClassJson(String res) {
        try {
            LLog.d("zzz", res);
            JSONArray jsonArray = new JSONArray(res);
            if (jsonArray == null || jsonArray.length() <= 0) {
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ResourceClass resourceClass = new ResourceClass();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    resourceClass.setId(object.optString("id"));
                    resourceClass.setName(object.optString("name"));
                    resourceClasses.add(resourceClass);

                }
                resourceClassAdapter.setData(resourceClasses);
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }

    }

    private void loadDate() {
        try {
            // The progress dialog is closed on every callback path: success, status "0", failure
            // and parse error.
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("username", username);
            params.put("publicId", publicId);
            params.put("channelId", channelId);
            // A keyword longer than one character switches to search mode, with adClassId "0" and
            // the search position. Otherwise the selected class is sent, and position "1" is sent
            // as "3". The keywords field is sent either way, so a one-character keyword is still
            // sent, but with class-mode parameters.
            if (AppHolder.KEY_WORD.length() > 1) {
                params.put("position", AppHolder.SEACH_POSITION);
                params.put("adClassId", "0");
            } else {
                params.put("adClassId", adClassId);
                if (AppHolder.AD_POSITION.equals("1")) {
                    params.put("position", "3");
                } else {
                    params.put("position", AppHolder.AD_POSITION);
                }
            }
            // Each page asks for 20 items.
            params.put("pageSize", 20);
            params.put("pageNumber", page);
            params.put("keywords", AppHolder.KEY_WORD);
            mClient.get("http://api.freead.example/index.php?s=/Api/Ad/get_ad_list", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String res = new String(bytes);
                    dialog.dismiss();
                    LLog.d("广告列表", res);
                    try {
                        pullToRefreshLayout.setVisibility(View.VISIBLE);
                        viewNoDatas.setVisibility(View.GONE);
                        // Both pull indicators are finished with code 0 on success; the failure
                        // path passes 1.
                        pullToRefreshLayout.refreshFinish(0);
                        pullToRefreshLayout.loadmoreFinish(0);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            String status = jsonObject.optString("status");
                            if (status != null) {
                                if (status == "0") {
                                    ToastUtils.ToastShortMessage(getActivity(), jsonObject.optString("msg", ""));
                                    // A status "0" reply lowers the page, so a load-more from page
                                    // 2 to page 3 leaves the counter at 2; page 1 is never
                                    // lowered.
                                    if (page > 1) page--;
                                    return;
                                } else if (status.equals("0")) {
                                    ToastUtils.ToastShortMessage(getActivity(), jsonObject.optString("msg", ""));
                                    if (page > 1) page--;
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        analysisJson(res);
                        // One cache key holds only the latest successful page, so a failure
                        // replays that single page.
                        mCache.put("adFragment", res, 30 * 24 * 60 * 60);

                    } catch (Exception e) {
                        LLog.d("zzz", e.toString());
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (getActivity() != null) {
                        ToastUtils.ToastShortMessage(getActivity(), "网络链接失败，请检查网络!");
                    }
                    dialog.dismiss();
                    pullToRefreshLayout.refreshFinish(1);
                    pullToRefreshLayout.loadmoreFinish(1);
                    // The page asked for did not come: the next load-more asks for it again.
                    if (page > 1) page--;
                    // The visible list is cleared and then rebuilt from the cached page. Because
                    // page was already lowered, a failed load-more of page 2 becomes page 1, so
                    // analysisJson replaces the list instead of appending.
                    String cacheString = mCache.getAsString("adFragment");
                    adList.clear();
                    if (adapter != null) {
                        adapter.setData(adList);
                        adapter.notifyDataSetChanged();
                    }
                    analysisJson(cacheString);
                }
            });
        } catch (Exception e) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        }

    }

    /**
     * Expects a JSON array of ad objects. On page 1 it clears the list and creates a fresh
     * adapter; on later pages it appends to the current list. It then toggles between the list and
     * the empty view.
     */
    private void analysisJson(String res) {
        try {
            JSONArray jsonArray = new JSONArray(res);
            if (page == 1) {
                adList.clear();
                adapter = new AdListAdapter(getActivity(), (int) (AppHolder.WIDTH * 0.4));
                listView.setAdapter(adapter);
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdEntity adEntity = new AdEntity();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    LLog.d("adClassID", adClassId);
                    // In the unfiltered view, "adId" is a separate field. For a chosen class, the
                    // record's own "id" becomes adId and id is fixed at "0".
                    if (adClassId == "-1" || adClassId.equals("-1")) {
                        adEntity.setAdClassId("-1");
                        adEntity.setId(object.optString("id"));
                        adEntity.setAdId(object.optString("adId"));
                        adEntity.setFontName(object.optInt("fontName"));
                        adEntity.setFontSize(object.optInt("fontSize"));
                        adEntity.setFontColor(object.optInt("fontColor"));

                    } else {
                        adEntity.setId("0");
                        adEntity.setAdId(object.optString("id"));
                        adEntity.setAdClassId(object.optString("adClassId"));
                        adEntity.setFontName(object.optInt("fontName"));
                        adEntity.setFontSize(object.optInt("fontSize"));
                        adEntity.setFontColor(object.optInt("fontColor"));

                    }
                    adEntity.setPhone(object.optString("phone"));
                    adEntity.setAdContent(object.optString("content"));
                    // An image value shorter than two characters, such as "" or "0", is replaced
                    // by the "nopic" marker.
                    if (object.optString("img2").length() > 1) {
                        adEntity.setThumbnail(object.optString("img2"));
                    } else {
                        adEntity.setThumbnail("nopic");
                    }
                    if (object.optString("img").length() > 1) {
                        adEntity.setImg(object.optString("img"));
                    } else {
                        adEntity.setImg("nopic");
                    }
                    adEntity.setUrl(object.optString("url"));
                    adEntity.setUsername(object.optString("contact"));
                    adEntity.setClickNum(object.optString("click"));
                    adEntity.setTime(object.optString("time"));
                    adEntity.setUrlType(object.optString("urlType"));
                    adEntity.setAdType(object.optString("adType"));
                    adEntity.setPosition(object.optString("position"));
                    adEntity.setTitle(object.optString("text"));
                    adEntity.setIsDefault(object.optString("isDefault"));
                    adEntity.setTextLength(object.optString("textLength"));
                    adEntity.setCanEdit(object.optString("canEdit"));
                    LLog.d("textLength", object.optString("textLength") + "-------id=" + object.optString("adId"));
                    // optString returns a JSON null as the text "null", so that case, like a
                    // missing key, is stored as "0".
                    if (object.optString("favor") != null && object.optString("favor") != "null" && !object.optString("favor").equals("null")) {
                        adEntity.setCollection(object.optString("favor"));
                    } else {
                        adEntity.setCollection("0");
                    }
                    adList.add(adEntity);
                }
            } else {
                // An empty page lowers the counter, so after an empty page 3 the next load-more
                // asks for page 3 again.
                if (page > 1) page--;
            }
            LLog.d("zzz", "第" + page + "页");
            adapter.setData(adList);
            adapter.notifyDataSetChanged();
            // An empty list hides the pull layout and shows the no-data view instead.
            if (adList == null || adList.size() == 0) {
                pullToRefreshLayout.setVisibility(View.GONE);
                viewNoDatas.setVisibility(View.VISIBLE);
            } else {
                pullToRefreshLayout.setVisibility(View.VISIBLE);
                viewNoDatas.setVisibility(View.GONE);
            }

            // When AD_POSITION is "0", the adapter already bound to the list stays in place; any
            // other value binds it again.
            if (AppHolder.AD_POSITION == "0" || AppHolder.AD_POSITION.equals("0")) {
            } else {
                listView.setAdapter(adapter);
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            LLog.d("zzz", e.toString());
        }

    }

}
