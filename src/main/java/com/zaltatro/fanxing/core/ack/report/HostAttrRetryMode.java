/*
 * Records whether an ack host worked and reports network-quality statistics for a retry attempt.
 * reportRequestResult passes each request outcome to AckHostManager. reportNetQuality reads the
 * host and scheme from the retry URL and maps the exception class to a numeric error type. Off the
 * main thread it also resolves the host's IP, then sends a STATISTICS entity to ApmManager. The
 * stored host key is only set and returned here; reportRequestResult uses its own key argument.
 */
package com.zaltatro.fanxing.core.ack.report;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.AckHostManager;
import com.zaltatro.fanxing.core.ack.entity.RetryParam;
import com.zaltatro.fanxing.core.apm.ApmManager;
import com.zaltatro.fanxing.core.apm.NetQualityData;
import com.zaltatro.fanxing.core.apm.NetQualityEntity;
import com.zaltatro.fanxing.core.apm.NetQualityEnum;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

public abstract class HostAttrRetryMode extends BaseRetryMode {

    /**
     * Held only for callers through setHostKey and getHostKey; no other method in this class reads
     * it.
     */
    private String hostKey;

    protected HostAttrRetryMode(RetryParam param, AckRetryMode lastMode) {
        super(param, lastMode);
    }

    @Override
    public int reportRequestResult(String hostKey, String host, boolean isSuccess) {
        // Always returns 0 whatever the update reports; the boolean from setAckHostAvailable is
        // only logged.
        boolean success = AckHostManager.getInstance().setAckHostAvailable(hostKey, host, isSuccess);

        FxLogger.debug("AckHostAttrRetryMode", "onRequestResult setAckHostAvailable=" + success);
        return 0;
    }

    @Override
    public void setHostKey(String hostKey) {
        this.hostKey = hostKey;
    }

    @Override
    public String getHostKey() {
        return hostKey;
    }

    @Override
    public void reportNetQuality(Exception e) {
        RetryParam retryParam = getRetryParam();
        // Without the retry parameters there is no URL, retry count or cost time to report, so
        // nothing is sent.
        if (retryParam == null) {
            return;
        }

        String host = "";
        String httpUrl = retryParam.url;
        boolean isHttps = false;
        // If the URL does not parse, host stays "" and isHttps stays false, and the report still
        // goes out with those values.
        try {
            URI uri = new URI(httpUrl);
            host = uri.getHost();
            isHttps = "https".equals(uri.getScheme());
        } catch (URISyntaxException e2) {
            e2.printStackTrace();
        }

        String errorDescription = "";//错误描述
        int netSuccess = 1; //网络是否可用 1：可用  0：不可用
        int netErrorType = 0;//错误类型
        // A null exception is reported as a success with error type 0. ConnectException is a
        // SocketException, so it must be tested first; for example it yields 3 rather than 4.
        // IOException comes last as the catch-all. Other exception types still mark the network
        // unavailable but keep error type 0.
        if (e != null) {
            netSuccess = 0;
            if (e instanceof UnknownHostException) {
                netErrorType = 1;
            } else if (e instanceof SocketTimeoutException) {
                netErrorType = 5;
            } else if (e instanceof ConnectTimeoutException) {
                netErrorType = 2;
                if (isHttps) {
                    String errorMessage = e.getMessage();
                    // looks for an IPv4 address in the message; the result is not reported
                    try {
                        String[] strings = !TextUtils.isEmpty(errorMessage) ? errorMessage.split(" ") : null;
                        for (int y = 0; strings != null && y < strings.length; y++) {
                            if (InetAddressUtils.isIPv4Address(strings[y])) {
                                String ip = strings[y];
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (e instanceof ConnectException) {
                netErrorType = 3;
            } else if (e instanceof SocketException) {
                netErrorType = 4;
            } else if (e instanceof IOException) {
                netErrorType = 7;
            }
        }


        String retryIp = "";
        NetQualityEnum type = NetQualityEnum.STATISTICS;
        String clientIp = "";
        int netType = 0;

        // The DNS lookup blocks, so it runs only off the main thread; on the main thread retryIp
        // stays "".
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // For error type 1 no lookup is made, and the marker "UnknownHost" is recorded
            // instead.
            if (netErrorType != 1) { //1 没有ip信息，并且ip为unknowhost。
                try {

                    String ipStr = InetAddress.getByName(host).getHostAddress();
                    retryIp = ipStr;
                } catch (UnknownHostException e2) {
                    e2.printStackTrace();
                    FxLogger.info("AckHostAttrRetryMode", "网络质量上报服务端域名UnknownHost");
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                }

            } else {
                //unknowhost的错误。
                retryIp = "UnknownHost";
            }

        }

        // costTime is divided with integer division, so 2500 becomes 2. errorDescription, clientIp
        // and netType keep their default values.
        NetQualityData data = NetQualityData.create(host, netSuccess, retryParam.retryTimes, netType, retryIp, retryParam.costTime / 1000L, netErrorType
                , errorDescription, clientIp, 2899, SdkFacade.getVersionCode());
        // If create returns null, nothing is reported.
        if (data != null) {
            NetQualityEntity entity = new NetQualityEntity(type, data);
            ApmManager.getInstance().report(entity);
        }


    }
}
