/*
 * Shows the weather for the device's location. onCreate sets up a location manager, and the first
 * location fix stops locating and starts a weather request for those coordinates. Every JSON body,
 * from the network or from the database cache, goes through setWeatherData. It parses the body
 * with Gson and, when the error code is zero, keeps the raw text and the time and fills the views
 * through setWeatherInfo. onDestroy writes the last good JSON under the "weather" tag, and it is
 * read back once the activity is created. refreshData restarts the cycle once the last result is
 * more than 30 minutes old.
 */
package com.zalvono.androidclient.tdtuku.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.db.DBMgr;
import com.zalvono.androidclient.tdtuku.entity.WeatherEntity;
import com.zalvono.androidclient.tdtuku.entity.WeatherInfo;
import com.zalvono.androidclient.tdtuku.location.GDLocationManager;
import com.zalvono.androidclient.tdtuku.location.OnLocationReceive;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WeatherFragment extends Fragment implements OnLocationReceive {


    private Activity activity;
    private RelativeLayout mTopLayout;
    private TextView mTemperature;
    private TextView mCityLocation;
    private TextView mWeatherDes;
    private TextView mWeatherStatus;
    private ImageView mWeatherStatusIc;
    private ImageView mWeatherCelcius;
    private TextView mTip;
    private WeatherEntity tempentity;

    public void upDataRefresh() {
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    private GDLocationManager mGdLocationManager;
    private Handler mHandler = new Handler();
    /**
     * Raw JSON of the latest response with error code 0. onDestroy stores this value, so a session
     * in which nothing parses stores its initial value.
     */
    private String mLastJsonData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is built with the application context, and this fragment registers as its
        // receiver, so fixes arrive in onLocationChanaged.
        mGdLocationManager = new GDLocationManager(MyApplication.getInstance(), mHandler);
        mGdLocationManager.setGdOnLocationReceive(this);
        mGdLocationManager.setWaitting(30 * 1000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_weather, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are bound here, before onActivityCreated runs initData and loadCacheData,
        // which may write to them.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        // The cache is read right after the location request is made. Whichever JSON parses later
        // overwrites the other, because setWeatherInfo writes the same views each time.
        loadCacheData();
    }

    private void initView(View v) {

        mTopLayout = (RelativeLayout) v.findViewById(R.id.center_top);
        mTemperature = (TextView) v.findViewById(R.id.weather_temperature);
        mCityLocation = (TextView) v.findViewById(R.id.weather_city_location);
        mWeatherDes = (TextView) v.findViewById(R.id.weather_description);
        mWeatherStatus = (TextView) v.findViewById(R.id.weather_status);
        mWeatherStatusIc = (ImageView) v.findViewById(R.id.weather_status_ic);
        mWeatherCelcius = (ImageView) v.findViewById(R.id.weather_celcius);
        mTip = (TextView) v.findViewById(R.id.weather_tip);
    }

    private void initData() {
        // mGdLocationManager is only assigned in onCreate, so a refreshData call before then does
        // nothing.
        if (mGdLocationManager != null) {
            mGdLocationManager.requsetLocation();
        }
    }
    private long mFirstResultTime;
    public void refreshData() {
        // Elapsed milliseconds are divided down to whole minutes, so a refresh needs 31 full
        // minutes. 1 860 000 ms gives 31 > 30 and refreshes, while 1 859 000 ms gives 30 and does
        // not. A zero time means nothing has parsed yet.
        if ((System.currentTimeMillis() - mFirstResultTime) / 1000 / 60 > 30  || mFirstResultTime == 0) {
            initData();
        }
    }

    private final String CACHE_TAG = "weather";
    private void loadCacheData() {
        String json = DBMgr.getInstance().getRecommendData(CACHE_TAG);
        if (!StringUtils.isEmpty(json)) {
            setWeatherData(json);
        }
    }

    private void requestWeatherData(double geoLat ,double geoLng ) {

        // With no network the fix is already used up, so a new try needs another initData call,
        // for example through refreshData.
        if (!PhoneInfoUtils.isNetworkOpen(MyApplication.getInstance())) {
            ToastUtils.show(MyApplication.getInstance(), R.string.none_network_info);
            return;
        }
        // The reply can arrive after the fragment is detached, which is why setWeatherData checks
        // isAdded itself.
        ProtocolService.weatherInfo(geoLat, geoLng, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                setWeatherData(responseInfo.result);
            }
        });
    }

    /**
     * A syntax error or a null result is dropped silently, and nothing changes once the fragment
     * is no longer added. A non-zero error code shows a toast and keeps the previous views, JSON
     * and timestamp.
     */
    private void setWeatherData(String jsonResult) {

        Gson gson = new Gson();
        Type type = new TypeToken<WeatherEntity>() {
        }.getType();
        WeatherEntity entity;
        try {
            entity = gson.fromJson(jsonResult, type);
        } catch (JsonSyntaxException e) {
            entity = null;
        }
        if (entity == null || !isAdded()) {
            return;
        }
        if (entity.getError() == 0) {
            mLastJsonData = jsonResult;

            // Cached data is stamped too, so after loadCacheData, refreshData requests no new
            // location for 30 minutes.
            mFirstResultTime = System.currentTimeMillis();
            setWeatherInfo(entity);
        } else {
            ToastUtils.show(MyApplication.getInstance(), R.string.weather_fail);
        }

    }

    /**
     * Uses the first forecast entry. The PM line is written even when the forecast list is empty,
     * but visibility, tempentity and the other fields change only when at least one entry exists.
     */
    private void setWeatherInfo(WeatherEntity entity) {
        if (!isAdded()) {
            return;
        }
        WeatherEntity.PM pm = entity.getPm();
        if (pm != null) {
            mWeatherDes.setText(pm.getQuality() + String.format(getString(R.string.PM2_5), pm.getPm2_5()));
        }

        ArrayList<WeatherInfo> weatherList = entity.getWeather_data();
        if (weatherList == null || weatherList.size() <= 0) {
            return;
        }
        setShowWeather();
        tempentity = entity;
        WeatherInfo weatherInfo = weatherList.get(0);
        // 温度
        String temp = weatherInfo.getTemperature().replace(" ~ ", "/");
        if (temp.length() > 1) {
            temp = temp.substring(0, temp.length() - 1);
        }

        String cd = weatherInfo.getDate();
        String cityDate = cd.substring(cd.indexOf("：") + 1, cd.length() - 2);

        mTemperature.setText(temp);
        int resM = getWeatherMiddleIcon(weatherInfo.getWeather());
        // 天气图标
        mWeatherStatusIc.setBackgroundResource(resM);
        mWeatherStatus.setText(weatherInfo.getWeather());
        // 定位城市
        mCityLocation.setText(entity.getCity());
        // 温馨提示
        mTip.setText(entity.getTips());

    }

    private void setShowWeather() {
        mTopLayout.setVisibility(View.VISIBLE);
        mTip.setVisibility(View.VISIBLE);
        mCityLocation.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a weather text to a drawable id by substring tests and returns 0 for empty input or no
     * match. When the change marker is present, only the text before it is tested. The first test
     * that matches wins, so the keyword for tabh_m, which contains the one for thunderstorms_m, is
     * tested first, and that one comes before the keyword for shower_m, which it contains.
     */
    private int getWeatherMiddleIcon(String weather) {
        if (StringUtils.isEmpty(weather)) {
            return 0;
        }
        if (weather.contains("转")) {
            weather = weather.substring(0, weather.indexOf("转"));
        }
        int resId = 0;
        if (weather.contains("晴")) {
            resId = R.drawable.sunny_m;
        } else if (weather.contains("多云")) {
            resId = R.drawable.cloudy_m;
        } else if (weather.contains("阴")) {
            resId = R.drawable.overcast_m;
        } else if (weather.contains("雷阵雨伴有冰雹")) {
            resId = R.drawable.tabh_m;
        } else if (weather.contains("雷阵雨")) {
            resId = R.drawable.thunderstorms_m;
        } else if (weather.contains("阵雨")) {
            resId = R.drawable.shower_m;
        } else if (weather.contains("雨夹雪")) {
            resId = R.drawable.sleet_m;
        } else if (weather.contains("小雨")) {
            resId = R.drawable.drizzle_m;
        } else if (weather.contains("中雨") || weather.contains("小雨转中雨")) {
            resId = R.drawable.rain_m;
        } else if (weather.contains("大雨") || weather.contains("中雨转大雨")) {
            resId = R.drawable.heavy_rain_m;
        } else if (weather.contains("大暴雨") || weather.contains("特大暴雨")
                || weather.contains("暴雨转大暴雨") || weather.contains("大暴雨转特大暴雨")) {
            resId = R.drawable.heavyrain_m;
        } else if (weather.contains("暴雨") || weather.contains("大雨转暴雨")) {
            resId = R.drawable.rainstorm_m;
        } else if (weather.contains("阵雪")) {
            resId = R.drawable.snow_shower_m;
        } else if (weather.contains("小雪")) {
            resId = R.drawable.snow_m;
        } else if (weather.contains("中雪") || weather.contains("小雪转中雪")) {
            resId = R.drawable.with_snow_m;
        } else if (weather.contains("大雪") || weather.contains("中雪转大雪")) {
            resId = R.drawable.heavy_snow_m;
        } else if (weather.contains("暴雪") || weather.contains("大雪转暴雪")) {
            resId = R.drawable.heavysnow_m;
        } else if (weather.contains("雾")) {
            resId = R.drawable.fog_m;
        } else if (weather.contains("冻雨")) {
            resId = R.drawable.blizzard_m;
        } else if (weather.contains("晴")) {
            resId = R.drawable.thunderstorms_m;
        } else if (weather.contains("沙尘暴") || weather.contains("浮尘")
                || weather.contains("扬沙") || weather.contains("强沙尘暴")) {
            resId = R.drawable.sandstorm_m;
        } else if (weather.contains("霾")) {
            resId = R.drawable.haze_m;
        }
        return resId;
    }

    @Override
    public void onLocationChanaged(String message, double geoLat, double geoLng) {
        mGdLocationManager.stopLocation();
        requestWeatherData( geoLat,  geoLng);
    }

    @Override
    public void onLocationFailed() {
    }

    @Override
    public void onDestroy() {
        mGdLocationManager.stopLocation();
        // The tag's entry is deleted and then rewritten. If no newer response parsed,
        // mLastJsonData holds the restored cached JSON, so that same JSON is written back.
        DBMgr.getInstance().delCache(CACHE_TAG);
        DBMgr.getInstance().addCacheData(mLastJsonData, CACHE_TAG);
        super.onDestroy();
    }
}
