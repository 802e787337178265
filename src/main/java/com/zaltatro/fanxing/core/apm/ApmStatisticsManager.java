/*
 * Singleton that keeps one bean per ApmDataEnum, keyed by ApmDataEnum.getBeanDefaultKey, and
 * forwards lifecycle calls to it. start, startRequest, setSuccess, addKeyValue and
 * checkAndSendStatic create the bean if absent, while end, endRequest and endLoadViews only look
 * it up and log an error when none exists. When a bean sends itself, sendBean drops it from the
 * map, applies sampling, builds device, app, user and timing parameters and passes them to
 * CsccReporter. Sampling is drawn once per process at construction unless ApmSampler is enabled,
 * which makes every check pass.
 */
package com.zaltatro.fanxing.core.apm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.apm.util.ApmSampler;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.CsccReporter;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.util.HashMap;

public class ApmStatisticsManager implements IApmStatistics {
    private static ApmStatisticsManager instance;

    private static final Object lock = new Object();
    /**
     * Result of the single sample drawn in the constructor; read through isPicked.
     */
    private static boolean picked = false;
    /**
     * Merged into every sent bean after buildParams, so a key here overrides a built or per-bean
     * key of the same name.
     */
    public HashMap<String, String> externalParams;

    /**
     * At most one live bean per key; entries leave on send or remove.
     */
    private final HashMap<String, ApmDataEnum.KeyedApmBean> beans = new HashMap<String, ApmDataEnum.KeyedApmBean>();

    /**
     * Lazily creates the instance, checking again under the lock so two racing callers do not both
     * construct one.
     */
    static ApmStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmStatisticsManager();
                }
            }
        }
        return instance;
    }

    protected ApmStatisticsManager() {
        // abs and min clamp the constant into 0..100; here it yields 20, passed to
        // ApmSampler.sample.
        final float percent = Math.min(Math.abs(20.0F), 100);
        FxLogger.error("vz-ApmStatisticsMgr", "picked percent : " + percent);
        picked = ApmSampler.sample(percent);
        FxLogger.error("vz-ApmStatisticsMgr", "isPickedUp : " + isPicked());
    }

    public static boolean isPicked() {
        return ApmSampler.isEnabled() ? true : picked;
    }

    public static boolean shouldPick(float percent) {

        return ApmSampler.isEnabled() ? true : ApmSampler.sample(percent);
    }

    private static boolean shouldReport(NetQualityEntity entity) {
        return ApmSampler.isEnabled() ? true : entity.isSampled();
    }

    /**
     * Returns null when the type has no default key; when the bean already exists the put
     * re-stores it under the same key, leaving the map unchanged.
     */
    synchronized ApmDataEnum.KeyedApmBean getOrCreateBean(ApmDataEnum type) {
        ApmDataEnum.KeyedApmBean bean = null;
        String key = ApmDataEnum.getBeanDefaultKey(type);
        if (!TextUtils.isEmpty(key)) {
            bean = beans.get(key);
            if (bean == null) {
                bean = ApmDataEnum.newApmBean(type, key);
            }
            beans.put(key, bean);
        }
        return bean;
    }

    synchronized ApmDataEnum.KeyedApmBean getBean(ApmDataEnum type) {
        String key = ApmDataEnum.getBeanDefaultKey(type);
        return !TextUtils.isEmpty(key) ? beans.get(key) : null;
    }

    @Override
    public synchronized void start(ApmDataEnum type, long currentTime) {
        // Reset first so values from an earlier unsent run do not mix into this one.
        ApmDataEnum.KeyedApmBean bean = getOrCreateBean(type);
        if (bean != null) {
            bean.reset();
            bean.start(currentTime);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onStart failed");
        }
    }

    @Override
    public synchronized void end(ApmDataEnum type, long currentTime) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        if (bean != null) {
            bean.end(currentTime);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onEnd failed");
        }
    }

    @Override
    public synchronized void startRequest(ApmDataEnum type, long currentTime) {
        ApmDataEnum.KeyedApmBean bean = getOrCreateBean(type);
        if (bean != null) {
            bean.startRequest(currentTime);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    @Override
    public synchronized void endRequest(ApmDataEnum type, long currentTime) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        if (bean != null) {
            bean.endRequest(currentTime);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onEndRequest failed");
        }
    }

    @Override
    public synchronized void endLoadViews(ApmDataEnum type, long currentTime) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        if (bean != null) {
            bean.endLoadViews(currentTime);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }

    @Override
    public boolean hasBean(ApmDataEnum type) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        return bean != null;
    }

    @Override
    public boolean isStarted(ApmDataEnum type) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        if (bean != null) {
            return bean.isStarted();
        } else {
            return false;
        }
    }

    @Override
    public boolean isRequestStarted(ApmDataEnum type) {
        ApmDataEnum.KeyedApmBean bean = getBean(type);
        if (bean != null) {
            return bean.isRequestStarted();
        } else {
            return false;
        }
    }

    @Override
    public synchronized void setSuccess(ApmDataEnum type, boolean successed) {
        // start resets state to 1, so setSuccess must come after start or its value is lost.
        ApmDataEnum.KeyedApmBean bean = getOrCreateBean(type);
        if (bean != null) {
            bean.state = successed ? 1 : 0;
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "successed failed");
        }
    }

    @Override
    public synchronized void addKeyValue(ApmDataEnum type, String key, String value) {
        // Empty keys and null values are rejected before any bean is created.
        if (TextUtils.isEmpty(key) || value == null) {
            FxLogger.error("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + key + ",value " + value);
            return;
        }

        ApmDataEnum.KeyedApmBean bean = getOrCreateBean(type);
        if (bean != null) {
            // start nulls externalParams, so values added before start are discarded.
            if (bean.externalParams == null) {
                bean.externalParams = new HashMap<String, String>();
            }
            bean.externalParams.put(key, value);
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + key + ",value " + value);
        }
    }

    @Override
    public synchronized void checkAndSendStatic(ApmDataEnum type) {
        // If the bean is created here and was never started, durationMs stays unset and no
        // datetime is reported.
        ApmDataEnum.KeyedApmBean bean = getOrCreateBean(type);
        if (bean != null) {
            bean.checkAndSendStatic();
        } else {
            FxLogger.error("vz-ApmStatisticsMgr", "checkStaticOverAndSend failed");
        }
    }

    @Override
    public synchronized void remove(ApmDataEnum type) {
        // Discards the bean without sending it.
        String key = ApmDataEnum.getBeanDefaultKey(type);
        if (!TextUtils.isEmpty(key)) {
            ApmDataEnum.KeyedApmBean bean = beans.remove(key);
        }
    }

    @Override
    public void reportNetQuality(NetQualityEntity entity) {
        // Sampled per entity, not through the process-wide pick used for beans.
        if (!shouldReport(entity)) {
            return;
        }
        FxLogger.debug("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + entity.getParams());
        CsccReporter.report(new CsccEntity(14, null, entity.getParams(), true, 1), false);
    }

    static void sendBean(ApmBean bean) {
        FxLogger.error("vz-ApmStatisticsMgr", "*********begin************");

        // The cast requires every bean sent here to be a KeyedApmBean.
        ApmDataEnum.KeyedApmBean apmBean = (ApmDataEnum.KeyedApmBean) bean;
        // Removed before sampling, so an unpicked bean is still dropped and its data lost.
        getInstance().beans.remove(apmBean.getKey());

        boolean pick = false;
        // Example: pickupPercent 50 draws a fresh sample for this bean; the default -1 uses the
        // process-wide pick.
        if (apmBean.pickupPercent >= 0) {
            pick = shouldPick(apmBean.pickupPercent);
        } else {
            pick = isPicked();
        }

        if (pick) {
            Context applicationContext = SdkFacade.getApplication() ;
            HashMap<String, Object> params = buildParams(applicationContext, apmBean);
            if (getInstance().externalParams != null) {
                params.putAll(getInstance().externalParams);
            }
            CsccEntity entity = new CsccEntity(10, null, params, true, 1);

            FxLogger.info("vz-ApmStatisticsMgr", "发送统计: " + bean.toString());
            CsccReporter.report(entity, false);

            FxLogger.error("vz-ApmStatisticsMgr", "**********end***********");
        }
    }

    private static HashMap<String, Object> buildParams(Context context, ApmDataEnum.KeyedApmBean bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("net", NetworkUtils.getNetworkType(context) + "");
        params.put("sdk", Build.VERSION.SDK_INT + "");
        params.put("sys", ApmSampler.encode(AndroidUtils.getSystemVersion()));
        final String appVer = SdkFacade.getVersionCode() + "";
        params.put("ver", appVer);
        params.put("os", "2899");
        params.put("mod", ApmSampler.encode(Build.MODEL));
        params.put("imei", SdkFacade.getSerialNumber());
        params.put("uuid", SdkFacade.getMacAddress());
        params.put("uid", UserSession.getUserId());
        params.put("vip_type", UserSession.getCurrentUserVip());
        params.put("channelid", SdkFacade.getChannelId());

        // The same hash is both sent as "md5" and appended to the signature input below.
        final String kgSignMd5 = Md5Util.md5("SIGN_SALT_PLACEHOLDER");
        params.put("md5", kgSignMd5);

        // Example: type 3, state 1, appVer "120" gives "31120" followed by the hash, and its MD5
        // becomes Kgsign.
        final String sign = bean.type + "" + bean.state + appVer + kgSignMd5;
        final String fxsign = Md5Util.md5(sign);
        params.put("Kgsign", fxsign);

        params.put("type", bean.type + "");
        params.put("state", bean.state + "");
        // datetime is left out for beans sent before end recorded a duration.
        if (ApmBean.isTimeSet(bean.durationMs)) {
            params.put("datetime", bean.durationMs + "");
        }
        // A measured loadViewsTime is reported only for beans that wait for it; the same rule
        // applies to delay below.
        if (bean.waitForLoadViews && ApmBean.isTimeSet(bean.loadViewsTime)) {
            params.put("loadtime", bean.loadViewsTime + "");
        }
        if (bean.waitForRequest && ApmBean.isTimeSet(bean.requestTime)) {
            params.put("delay", bean.requestTime + "");
        }
        // Added last, so bean values override built keys of the same name.
        if (bean.externalParams != null) {
            params.putAll(bean.externalParams);
        }
        return params;
    }
}
