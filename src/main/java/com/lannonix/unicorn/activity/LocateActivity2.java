/*
 * Lets the user pick a place and returns it to the caller. The AMap location client is started in
 * initAmap, and a successful fix records the city and coordinates. It may add the current area as
 * the first entry, then runs a paged POI search around that point. Results are appended to one
 * shared list that the adapter renders. Typing replaces that list with input tips for the city,
 * and clearing the text goes back to the nearby search from page 0. A tap puts "city·name" into
 * the launching intent and finishes with RESULT_OK.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lannonix.unicorn.adapter.LocateListAdapter;
import com.lannonix.unicorn.bean.LocateItemBean;
import com.lannonix.unicorn.tools.LogUtil;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.recyclerview.LRecyclerView;
import com.lannonix.unicorn.widget.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_locate_use_list_layout")
public class LocateActivity2 extends RyBaseActivity implements Inputtips.InputtipsListener {

    private static final String TAG = "LocateActivity2";

    private LRecyclerView mRecyclerView;
    private LocateListAdapter adapter;

    /**
     * Shared by the location listener, POI results, input tips and the clear actions; the adapter
     * holds this same instance, so changes appear after a notify call.
     */
    private ArrayList<LocateItemBean> mLocationsDataList = new ArrayList<LocateItemBean>();
    /**
     * Created in initDataList and filled from the first successful fix; it is added to the list
     * only when that fix has an AOI name.
     */
    private LocateItemBean localPosition;

    public static final String SIMPLE_ADDRESS = "SimpleAddress";

    private String city;
    private String searchString;

    private PoiResult poiResult;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private GeocodeSearch mGeocodeSearch;
    private RegeocodeResult mRegeocodeResult;
    private AMapLocationClient mLocationClient;

    /**
     * Page size of every POI query.
     */
    private int positionCount = 15;
    private int radius = 5000;// 查询范围半径，单位是米
    private int currentPage = 0;// 当前页码
    private double latitude;// 纬度
    private double longitude;// 经度
    /**
     * Adapter position of the tapped row, one greater than its index in mLocationsDataList.
     */
    private int returnLocatonPosition;

    @ViewById(resName = "search")
    EditText mSearchText;

    @ViewById(resName = "clear")
    ImageButton mClearSearch;

    @AfterViews()
    void afterViews() {
        // Order matters: initDataList uses the adapter created in initViews, and initAmap can lead
        // to doSearchQuery, which needs both the recycler view and the adapter.
        initViews();
        initDataList();
        initAmap();
    }

    private void initViews() {
        mRecyclerView = (LRecyclerView) findViewById(R.id.locations_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        SimpleDividerItemDecoration decoration = new SimpleDividerItemDecoration(mContext);
        mRecyclerView.addItemDecoration(decoration);
        adapter = new LocateListAdapter(getApplicationContext());
        adapter.setOnItemClickListener(new LocateListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int data) {
                // Taps are ignored while the list is empty.
                if (mLocationsDataList.size() != 0) {
                    // Position 0 maps to no list entry, so nothing is marked and sendLocation
                    // returns an empty address.
                    if (data > 0) {
                        mLocationsDataList.get(data - 1).setLocationSelected(true);
                    }
                    returnLocatonPosition = data;
                    adapter.notifyItemChanged(data);
                    sendLocation();


                }
            }
        });

        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLoadMoreListener(new LRecyclerView.LoadMoreListener() {
            @Override
            public void loadMore() {
                //pager load
                if (TextUtils.isEmpty(searchString)) {
                    // For example, the first nearby search asks for page 0, and the next load-more
                    // asks for page 1 within the same circle.
                    currentPage++;
                    doSearchQuery();
                }
            }
        });
        mRecyclerView.requestFocus();
    }

    private void initDataList() {
        localPosition = new LocateItemBean();
        // Hands over the list reference itself, so later additions only need a notify call.
        adapter.setDataList(mLocationsDataList);
        adapter.notifyDataSetChanged();
        adapter.showLoading(); //加载更多的位置
    }

    private void initAmap() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationListener locationListener = new AMapLocationListenerImpl();
        mLocationClient.setLocationListener(locationListener);

        //设置定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setGpsFirst(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // Repeats every 30 s, but the listener stops the client after its first successful fix, so
        // repeats happen only while fixes fail.
        mLocationOption.setInterval(30 * 1000);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationOption(mLocationOption);
        // 开始定位
        mLocationClient.startLocation();
    }

    @Click(resName = "clear")
    void clickClearSearch() {
        // Setting empty text also fires afterTextChange, whose empty branch resets the page and
        // starts a nearby search; the next two lines then reset the page and list again.
        mSearchText.setText("");
        currentPage = 0;
        mLocationsDataList.clear();
    }

    @AfterTextChange(resName = "search")
    void afterTextChange(Editable s) {
        // Non-empty text switches the list to input tips; empty text returns to the nearby search
        // from page 0.
        if (!TextUtils.isEmpty(s)) {
            searchString = s.toString();
            doInputSearch();
            mClearSearch.setVisibility(View.VISIBLE);
        } else {
            currentPage = 0;
            mLocationsDataList.clear();
            searchString = "";
            doSearchQuery();
            mClearSearch.setVisibility(View.GONE);
        }
    }

    private void doInputSearch() {
        // Uses the city from the last successful fix, which is still null before any fix arrives.
        InputtipsQuery inputquery = new InputtipsQuery(searchString, city);
        // Limits tips to that city.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    void sendLocation() {
        Intent intent = getIntent();
        String simpleAddress = "";
        if (returnLocatonPosition > 0) {
            // E.g. tapping position 3 reads list index 2, giving the city, "·", then that entry's
            // name.
            simpleAddress = city + "·" + mLocationsDataList.get(returnLocatonPosition - 1).getLocationName();
        }
        // Reuses the intent that started this activity as the result carrier.
        intent.putExtra(SIMPLE_ADDRESS, simpleAddress);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {//输入数据matcher显示
        // Only code 0 updates the list; any other code is logged and the list is left as it was.
        if (rCode == 0) {
            // Replaces everything, including the current place and nearby results.
            mLocationsDataList.clear();
            for (int i = 0; i < list.size(); i++) {
                LocateItemBean temp = new LocateItemBean();
                temp.setLocationName(list.get(i).getName());
                temp.setLocationAddress(list.get(i).getDistrict());
                temp.setLocationSelected(false);
                // Entries that LocateItemBean.equals finds already present are skipped and logged.
                if (!mLocationsDataList.contains(temp)) {
                    mLocationsDataList.add(temp);
                } else {
                    Log.e(TAG, "same temp");
                }

            }
            adapter.setDataList(mLocationsDataList);
            adapter.hideLoading();
            adapter.notifyDataSetChanged();
            mRecyclerView.setStatus(0);
        } else {
            LogUtil.e("error code = " + rCode);
        }
    }

    private class AMapLocationListenerImpl implements AMapLocationListener {


        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            if (aMapLocation != null) {
                // On failure the client is not stopped, so another fix is tried after the
                // interval.
                if (aMapLocation.getErrorCode() == 0) {

                    city = aMapLocation.getCity();
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();

                    // The current place is added only when the list is still empty and
                    // the fix has a non-empty AOI name.
                    if (mLocationsDataList.size() == 0) {
                        localPosition.setLocationName(aMapLocation.getAoiName());
                        localPosition.setLocationAddress(aMapLocation.getAddress());
                        localPosition.setLocationSelected(false);
                        if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                            mLocationsDataList.add(localPosition);
                        }
                    }
                    // Searches with whatever currentPage holds at this moment.
                    doSearchQuery();

                    // Stops after the first good fix, so the list is filled from a single
                    // position.
                    mLocationClient.stopLocation();

                } else {
                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                    LogUtil.e("AmapErr," + errText);
                }
            }
        }
    }

    /*-----------------------------poi search function----------------------------------*/
    protected void doSearchQuery() {

        mRecyclerView.setStatus(3);

        // Avoids adding the loading row twice.
        if(!adapter.isLoading()) {
            adapter.showLoading(); //加载更多的位置
        }
        // POI categories joined with "|"; the keyword is empty, so every POI of these types can
        // match.
        String deepType = "商务住宅|住宿服务|生活服务|风景名胜|购物服务|地名地址信息|餐饮服务";
        query = new PoiSearch.Query("", deepType, city);
        query.setPageSize(positionCount);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码

        LatLonPoint lp = new LatLonPoint(latitude, longitude);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new onPoiSearchListenerImpl());
        // Restricts results to a circle of radius metres around the last fix.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, radius, true));
        // 设置搜索区域为以lp点为圆心，其周围5000米范围
        poiSearch.searchPOIAsyn();// 异步搜索

    }



    private class onPoiSearchListenerImpl implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            if (rCode == 0) {
                if (result != null && result.getQuery() != null) {
                    // Each doSearchQuery replaces query, so a late reply to an older query fails
                    // this check and is dropped.
                    if (result.getQuery().equals(query)) {
                        poiResult = result;
                        ArrayList<PoiItem> poiItems = poiResult.getPois();
                        if (poiItems != null && poiItems.size() > 0) {
                            for (PoiItem p : poiItems) {
                                LocateItemBean temp = new LocateItemBean();
                                temp.setLocationName(p.getTitle());
                                // The address is the province, city, district and snippet joined
                                // with no separator.
                                temp.setLocationAddress(p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet());
                                temp.setLocationSelected(false);
                                if (!mLocationsDataList.contains(temp)) {
                                    mLocationsDataList.add(temp);
                                } else {
                                    Log.e(TAG, "same temp");
                                }
                            }
                            adapter.setDataList(mLocationsDataList);
                            adapter.hideLoading();
                            adapter.notifyDataSetChanged();
                            // An empty page adds nothing, and the loading row is still hidden at
                            // the end of this method.
                            mRecyclerView.setStatus(0);
                        }
                    } else {
                        Log.e(TAG, "无结果");
                        mRecyclerView.setStatus(3);
                    }
                }
            } else if (rCode == 27) {
                Log.e(TAG, "error_network");
                adapter.hideLoading();
                Toast.makeText(mContext, getResources().getString(R.string.tip_net_is_unavailable), Toast.LENGTH_SHORT).show();
            } else if (rCode == 32) {
                Log.e(TAG, "error_key");
            } else {
                Log.e(TAG, "error_other：" + rCode);
            }
            // Runs for every outcome, so a failed or empty search never leaves the loading row
            // showing.
            if (adapter.isLoading()) {
                adapter.hideLoading();
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates if no fix ever arrived, so the listener cannot fire after the activity is
        // gone, and releases the client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

}
