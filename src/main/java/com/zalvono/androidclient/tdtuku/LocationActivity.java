/*
 * Shows an AMap 2D map, turns each location fix into a POI search within 200 m of the device, and
 * lists the results ten per page, loading further pages on pull-up. Map setup is deferred through
 * a Handler message sent 100 ms after onCreate, which carries the saved state for
 * MapView.onCreate. Enabling my-location then makes the map call activate, which starts location
 * updates. Each non-empty result page also takes a map screenshot saved as PNG. Sending returns
 * either the tapped POI title (type 2) or the compressed screenshot's path and title with result
 * code 1.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvono.androidclient.tdtuku.adapter.LocationAdapter;
import com.zalvono.androidclient.tdtuku.service.ServiceHelper;
import com.zalvono.androidclient.tdtuku.utils.FileUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource,
        PoiSearch.OnPoiSearchListener, AMap.OnMapScreenShotListener {

    private static final String TAG = "LocationActivity";
    private MapView mapView;
    private View mLoaddingLayout;
    private View mRefreshLayout;
    private AMap aMap;
    /**
     * Page of the current query; doSearchQuery resets it to 0 and nextSearch advances it.
     */
    private int currentPage = 0;
    /**
     * Null until the first fix; doSearchQuery sends nothing while it is null.
     */
    private LatLonPoint mCurrentPoint;
    /**
     * The latest query, kept so nextSearch can re-run it for another page and onPoiSearched can
     * ignore answers to any other query.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Last accepted result; its page count bounds nextSearch.
     */
    private PoiResult poiResult;
    private List<PoiItem> poiItems;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private LocationAdapter mAdapter;
    private LocationManagerProxy aMapManager;
    private LocationSource.OnLocationChangedListener mListener;
    private UiSettings mUiSettings;
    private static final int INIT_MAP = 0;
    /**
     * Empty until onMapScreenShot saves a file; sending other than type 2 fails with a toast while
     * it is empty or the file is missing.
     */
    private String mLocationPicPath = "";
    /**
     * From the "type" extra; 2 returns only the POI title, and any other value sends the
     * screenshot.
     */
    private int mFromType = 0;
    /**
     * Adapter position of the tapped send button, read later by CompressTask for the title.
     */
    private int currentPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Bound here so CompressTask can use the service; the task checks isBinded and compresses
        // locally otherwise.
        ServiceHelper.bind(this);
        initViews();
        // MapView.onCreate runs from mHandler 100 ms later, with the saved state as the message
        // object. initMap has to follow it, because getMap needs the created view.
        Message msg = mHandler.obtainMessage();
        msg.what = INIT_MAP;
        msg.obj = savedInstanceState;
        mHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mFromType = getIntent().getIntExtra("type", 0);
        mLoaddingLayout = findViewById(R.id.progressing);
        mRefreshLayout = findViewById(R.id.refresh);
        mRefreshLayout.setOnClickListener(this);
        // Starts in the loading state until the first search answer arrives.
        loadding();
        mapView = (MapView)findViewById(R.id.amap_view);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.location_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Pull-down only logs; pull-up asks for the next page of the same query.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                MLog.d("onPullDownToRefresh");
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                MLog.d("onPullUpToRefresh");
                nextSearch();
            }
        });
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Only the first call sets up aMap: zoom 14, the custom marker and this activity as
        // location source. Turning on my-location makes the map call activate with its listener,
        // which starts the fix-and-search loop.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

        if (aMap == null) {
            aMap = mapView.getMap();
            CameraUpdate update = CameraUpdateFactory.zoomTo(14);
            aMap.moveCamera(update);// 调整缩放比
            mUiSettings = aMap.getUiSettings();
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(true);
            mUiSettings.setCompassEnabled(true);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    MLog.d(TAG, "zoom level is:" + cameraPosition.zoom);
                }

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    MLog.d(TAG, "onCameraChange");
                }
            });

        }
    }

    /**
     * These three methods switch between exclusive states: retry view, progress view, or neither.
     */
    public void refresh() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    public void loadding() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.VISIBLE);
    }

    public void success() {
        mRefreshLayout.setVisibility(View.GONE);
        mLoaddingLayout.setVisibility(View.GONE);
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // Resetting to page 0 makes onPoiSearched replace the adapter instead of appending to it.
        currentPage = 0;

        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query("", "地名地址信息|风景名胜|交通设施服务|公共设施|道路附属设施|住宿服务|商务住宅|政府机构及社会团体|金融保险服务|科教文化服务|医疗保健服务|体育休闲服务|生活服务|购物服务|餐饮服务|汽车服务|汽车维修", "");
        query.setPageSize(10);// 设置每页最多返回多少条POI
        query.setPageNum(currentPage);// 设置查第一页

        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);

        // Without a fix no search is sent, so the list stays in the loading state. Each run builds
        // a new PoiSearch limited to a 200 m circle around the current point.
        if (mCurrentPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(mCurrentPoint, 200, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }

    }

    public void nextSearch() {
        MLog.d(TAG, "nextSearch");
        if (query != null && poiSearch != null && poiResult != null) {
            // Pages start at 0, so with pageCount 3 the pages are 0 to 2. From page 1 it loads
            // page 2; from page 2 it shows the no-more-data toast.
            if (poiResult.getPageCount() - 1 > currentPage) {
                currentPage++;
                // The same query object is reused, so the answer still passes the equals check in
                // onPoiSearched.
                query.setPageNum(currentPage);// 设置查后一页
                poiSearch.searchPOIAsyn();
            } else {
                ToastUtils.show(this, R.string.no_more_data);
                mPullToRefreshListView.onRefreshComplete();
            }
        } else {
            // Before any accepted result exists, the pull-up spinner is just stopped.
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loc_send:

            // The tapped button's tag is read as the item's adapter position and kept for
            // CompressTask.
            currentPos = (Integer)v.getTag();
            MLog.d(TAG, mLocationPicPath);
            // Type 2 needs no picture: the POI title goes back with RESULT_OK.
            if (mFromType == 2) {
                Intent data = new Intent();
                data.putExtra("location", mAdapter.getItem(currentPos).getTitle());
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Other types need the saved screenshot; compression and the result are handled in
                // CompressTask.
                if (!StringUtils.isEmpty(mLocationPicPath)) {
                    File file = new File(mLocationPicPath);
                    if (file != null && file.exists()) {
                        new CompressTask(new File(mLocationPicPath)).execute();
                    } else {
                        ToastUtils.show(this, R.string.location_send_failed);
                    }
                } else {
                    ToastUtils.show(this, R.string.location_send_failed);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity lifecycle calls forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView's own state goes into the bundle that the deferred MapView.onCreate receives
        // on recreation.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops location updates, so no fix arrives after the map is destroyed.
        deactivate();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        MLog.d(TAG, "activate");
        // The map's listener gets each fix so the map can draw the position.
        mListener = listener;
        if (aMapManager == null) {
            aMapManager = LocationManagerProxy.getInstance(this);
            // Created once; asks the "lbs" provider for updates at least 600000 ms (ten minutes)
            // and 10 m apart, in the LocationManager-style argument order.
            aMapManager.requestLocationUpdates("lbs", 600000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        MLog.d(TAG, "deactivate");
        // Clearing the listener and the proxy lets a later activate start fresh.
        mListener = null;
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destory();
        }
        aMapManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The plain Location callbacks of the listener interface only log; the AMapLocation
        // overload handles fixes.
        MLog.d(TAG, "onLocationChanged-location");
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        MLog.d(TAG, "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) {
        MLog.d(TAG, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        MLog.d(TAG, "onProviderDisabled");
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Each fix is passed to the map, stored, and starts a new search from page 0, so a new fix
        // replaces the list.
        if (mListener != null) {
            mListener.onLocationChanged(aLocation);
        }
        mCurrentPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
        MLog.d(TAG, "current point : " + mCurrentPoint.getLatitude() + "--" + mCurrentPoint.getLongitude());
        doSearchQuery();
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
        MLog.d(TAG, "onPoiItemDetailSearched");
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any answer stops the pull spinner and hides both the progress and retry views.
        mPullToRefreshListView.onRefreshComplete();
        success();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                // Answers to a query other than the current one are ignored, such as a page
                // requested before a newer doSearchQuery.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();

                    if (poiItems != null && poiItems.size() > 0) {
                        if (aMap != null) {
                            // 对amap添加截屏监听器
                            aMap.getMapScreenShot(this);
                            aMap.invalidate();// 刷新地图
                        }

                        // With no adapter yet, or on page 0, a fresh list is set; later pages are
                        // appended.
                        if (mAdapter == null || currentPage == 0) {
                            mAdapter = new LocationAdapter(this, poiItems, mFromType, this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addItems(poiItems);
                        }
                        mAdapter.notifyDataSetChanged();

                    } else if (suggestionCities == null || suggestionCities.size() <= 0) {
                        // An empty result with no suggested cities gets a toast; an empty result
                        // with suggestions shows nothing.
                        ToastUtils.show(this, R.string.no_get_data);
                    }
                }
            } else {
                ToastUtils.show(this, R.string.no_get_data);
            }
        } else if (rCode == 27) {
            // Code 27 shows the retry view instead of a toast.
            refresh();
        } else if (rCode == 32) {
            ToastUtils.show(this, R.string.error_key);
        } else {
            // Any other code is shown appended to the generic error text.
            ToastUtils.show(this, getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Names the file by the current time to the second, so two shots in the same second share
        // one name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Uses the DCIM directory when StorageUtil returns one, else the external storage root.
        File file = StorageUtil.getDcimDir();
        String fileName = "/sinoimage_" + sdf.format(new Date()) + ".png";
        // Kept local and copied to the field only when compression succeeds, so a failed write
        // keeps the previous path.
        String mLocationPicPath = null;
        if (file != null) {
            mLocationPicPath = file.getAbsolutePath() + fileName;
        } else {
            mLocationPicPath = Environment.getExternalStorageDirectory() + fileName;
        }
        try {
            FileOutputStream fos = new FileOutputStream(mLocationPicPath);
            boolean compressResult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            try {
                // Flush and close are tried separately, so a flush failure doesn't skip closing.
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (compressResult) {
                MLog.d(TAG, "截屏成功");
                this.mLocationPicPath = mLocationPicPath;
            } else {
                MLog.d(TAG, "截屏失败");
            }
        } catch (FileNotFoundException e) {
            // If the file can't be opened, the field keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * 上传图片文件前的压缩操作
     */
    class CompressTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * The screenshot to compress; it is deleted after compression.
         */
        File mSourcePictureFile;
        /**
         * Destination built by FileUtils.getDuplicateFile from the source URI; its path is what
         * the caller receives.
         */
        File mPictureFile;

        /**
         * 构造方法
         * 
         * @param sourcePictureFile 原图片
         */
        public CompressTask(File sourcePictureFile) {
            this.mSourcePictureFile = sourcePictureFile;
            mPictureFile = FileUtils.getDuplicateFile(LocationActivity.this, Uri.fromFile(sourcePictureFile));
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up for the whole compression and is closed in
            // onPostExecute.
            ProgressDialogUtil.showDialog(LocationActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ProgressDialogUtil.closeDialog();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // Tries the bound service first. A missing binding, a RemoteException or a null bitmap
            // all fall back to ImageUtils.compressImage.
            if (ServiceHelper.isBinded()) {
                try {
                    bitmap = ServiceHelper.handleService.compressBitmap(mSourcePictureFile.getPath(),
                            mPictureFile.getPath());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("service not bindle");
            }
            if (bitmap == null) {
                bitmap = ImageUtils.compressImage(LocationActivity.this, mSourcePictureFile, mPictureFile);
            }
            // 删除原图
            if (mSourcePictureFile != null && mSourcePictureFile.exists()) {
                // The source screenshot is removed after either compression path, so only the
                // compressed copy remains.
                mSourcePictureFile.delete();
            }

            // Result code 1 carries "path" and "title"; the title is the adapter item at
            // currentPos, set by onClick.
            Intent in = new Intent();
            in.putExtra("path", mPictureFile.getAbsolutePath());
            String title = mAdapter.getmPoiItem().get(currentPos).getTitle();
            in.putExtra("title", title);
            setResult(1, in);
            finish();
            return bitmap;
        }

    }

    /**
     * Created on the UI thread as a field, so its messages run there. The INIT_MAP message carries
     * the saved Bundle, or null on a fresh start.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case INIT_MAP:
                Bundle bundle = null;
                if (msg.obj != null) {
                    bundle = (Bundle)msg.obj;
                }
                // mapView.onCreate must come before initMap, which calls getMap.
                mapView.onCreate(bundle);
                initMap();
                break;
            default:
                break;
            }
        };
    };
}
