/*
 * Adds sensor readings and page navigation to the base web fragment. onCreate records whether the
 * device has a gyroscope and an accelerometer. onResume registers this fragment for whichever
 * sensors exist, and onPause unregisters it. onSensorChanged caches the latest readings in fields
 * that getGyroscopInfo and getAccelerometerInfo turn into JSON strings on request. The open-URL
 * methods pass their JSON arguments straight to WebCommandDispatcher, and loadUrl posts page loads
 * to the UI thread.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.flexowebview.web.safe.InjectedChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsFlexoLogicFragment extends AbsBaseFlexoWebFragment implements SensorEventListener {
    private String TAG = "AbsFlexoLogicFragment";
    /**
     * Both support flags stay false when no sensor manager is available, so the info methods then
     * report status 0.
     */
    private boolean isSupportGyorscope;//是否支持陀螺仪
    private boolean isSupportAccelerometer;//是否支持加速计
    private SensorManager mSensorManager;
    /**
     * Latest gyroscope reading per axis; each stays 0 until the first event arrives.
     */
    private float mGamma;
    private float mBeta;
    private float mAlpha;


    /**
     * Latest accelerometer reading per axis as Android reports it, which includes gravity.
     */
    private float mGravityX;
    private float mGravityY;
    private float mGravityZ;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            isSupportGyorscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
            isSupportAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        }
    }


    @Override
    public void openInnerTab(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // "tab" is read with getString and then parsed, so both 2 and "2" give 2, while a
                // non-numeric value throws and is caught below.
                int tabIndex = Integer.parseInt(jsonObj.getString("tab"));
                // Falls back to true when "isBackReload" is absent or not a boolean.
                boolean isBackReLoad = jsonObj.optBoolean("isBackReload", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void openUrlByInner(String jsonStr) {

        // The inner and outer-framework opens pass the activity, while the outer and VIP-inner
        // opens below pass getContext().
        WebCommandDispatcher.openUrlByInner(getActivity(),jsonStr);
    }


    @Override
    public void openUrlByOuterFramework(String jsonStr) {


        WebCommandDispatcher.openUrlByOuterFramework(getActivity(),jsonStr);

    }

    @Override
    public void openUrlByOuter(String jsonStr) {
        WebCommandDispatcher.openUrlByOuter(getContext(),jsonStr);
    }

    public void openUrlByVipInner(String jsonStr) {
        WebCommandDispatcher.openUrlByVipInner(getContext(),jsonStr);
    }
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Both sensors are registered on this same listener, so events are told apart by sensor
        // type.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
        {
            // 获得x轴上的变化弧度
            mGamma = event.values[0];
            // 获得y轴上的变化弧度
            mBeta = event.values[1];
            // 获得z轴上的变化弧度
            mAlpha = event.values[2];
        }
        // 如果传感器的类型为加速度传感器
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            mGravityX = event.values[0];

            mGravityY = event.values[1];

            mGravityZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    public String inOrQuitTheWebView(int where) {
        return WebCommandDispatcher.inOrQuitTheWebView(where);
    }

    @Override
    public String getAccelerometerInfo() {
        // Stays empty if building the JSON fails, so callers then get "" rather than an object.
        String statusStr = "";
        JSONObject jsonObj = new JSONObject();

        try {


            // status and isSupport always carry the same value. Example: without an accelerometer
            // the cached values never change, giving {"status":0,"isSupport":0,"x":0,"y":0,"z":0}.
            if (isSupportAccelerometer) {
                jsonObj.put("status", 1);
                jsonObj.put("isSupport", 1);
            } else {
                jsonObj.put("status", 0);
                jsonObj.put("isSupport", 0);
            }
            jsonObj.put("x",mGravityX);
            jsonObj.put("y",mGravityY);
            jsonObj.put("z",mGravityZ);

            //isSupport	:0：不支持 1：支持
            statusStr = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusStr;
    }


    @Override
    public String getGyroscopInfo() {
        String statusStr = "";
        JSONObject jsonObj = new JSONObject();

        try {


            if (isSupportGyorscope) {
                jsonObj.put("status", 1);
                jsonObj.put("isSupport", 1);
            } else {
                jsonObj.put("status", 0);
                jsonObj.put("isSupport", 0);
            }
            // The gyroscope's x, y and z readings are sent under the keys gamma, beta and alpha
            // respectively.
            jsonObj.put("gamma",mGamma);
            jsonObj.put("beta",mBeta);
            jsonObj.put("alpha",mAlpha);

            //isSupport	:0：不支持 1：支持
            statusStr = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusStr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each available sensor is sampled at SENSOR_DELAY_NORMAL; a sensor the device lacks is
        // simply not registered.
        if (mSensorManager != null) {
            if (isSupportGyorscope) {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (isSupportAccelerometer) {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void loadUrl(final String url) {
        // An empty url or a missing web view is ignored without posting anything.
        if (!TextUtils.isEmpty(url) && null != mWebView) {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    // The JavaScript interface removal runs on the UI thread immediately before
                    // each load.
                    InjectedChromeClient.removeJavascriptInterface(mWebView);
                    try {
                        mWebView.loadUrl(url);
                    } catch (NullPointerException npe) {
                        if (DebugLog.debug) {
                            DebugLog.error(Log.getStackTraceString(npe));
                        }
                    }
                }
            });

        }
    }
    /**
     * Builds {"status":1,"renewType":1} and, when debug logging is on, logs it; the string is
     * neither returned nor sent anywhere from here.
     */
    protected void callRechargeSuccessed()
    {
        String resultStr = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", 1);
            jsonObj.put("renewType", 1);
            resultStr = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, TAG+" callRechargeSuccessed!, resultStr@" + resultStr);
        }
    }


}
