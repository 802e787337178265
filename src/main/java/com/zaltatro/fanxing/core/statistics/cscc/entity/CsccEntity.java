/*
 * Builds one statistics record as bytes: a tab-separated header line followed by a body that is
 * either a JSON object made from params (dataType 3) or a tab-separated prefix and suffix plus raw
 * postBody bytes (dataType 4). The constructor captures the creation time, the connection type and
 * the UserSession.getUserId() value up front, while toBytes encodes lazily and asks CsccManager
 * for adjusted seconds only then. The entity is Parcelable, so writeToParcel and CREATOR must keep
 * the same field order. The callback is not carried across a parcel.
 */
package com.zaltatro.fanxing.core.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.cscc.CsccCallback;
import com.zaltatro.fanxing.core.statistics.cscc.CsccManager;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity implements Parcelable {

    // 4: tab separated record, 3: json record
    protected int dataType = 4;

    /**
     * Receives reportInfo messages. It is not written to the parcel, so an entity rebuilt by
     * CREATOR has a null callback and reportInfo does nothing.
     */
    private CsccCallback callback;
    private int configId;
    private Map<String, Object> params;
    private int networkType;
    /**
     * Creation time in milliseconds. buildHeader converts it through
     * CsccManager.getAdjustedSeconds when the record is encoded, not when it is created.
     */
    private long timestamp;
    /**
     * Holds the value from UserSession.getUserId() and is written into the header unchanged.
     */
    private long timeBase;

    private String logPrefix;
    private String logSuffix;

    /**
     * Raw bytes appended after the tab-separated prefix and suffix in type 4 records. Null means
     * no body and is written to the parcel as length -1.
     */
    private byte[] postBody;

    private boolean enabled;
    private boolean ignoreNetmode;
    private int domainType = 0;

    /**
     * The bound forces params to be Serializable so writeToParcel can store it in the Bundle.
     * Records built here always use the JSON encoding (type 3).
     */
    public <T extends Map<String, Object> & Serializable>
    CsccEntity(int configId, CsccCallback callback, T params, boolean ignoreNetMode, int domainType) {
        this(callback);
        dataType = 3;
        this.configId = configId;
        this.params = params;
        this.ignoreNetmode = ignoreNetMode;
        this.domainType = domainType;
    }

    /**
     * Shared setup: stamps the creation time and maps the current connection to the header code:
     * wifi 1, 4G 4, 3G 3, 2G 2, anything else 0.
     */
    private CsccEntity(CsccCallback callback) {
        this.callback = callback;
        enabled = true;
        timestamp = System.currentTimeMillis();
        // map the connection type to the code sent in the record header
        int type = NetworkUtils.getNetworkType(SdkFacade.getApplication());
        if (type == NetworkUtils.TYPE_WIFI) {
            networkType = 1;
        } else if (type == NetworkUtils.TYPE_4G) {
            networkType = 4;
        } else if (type == NetworkUtils.TYPE_3G) {
            networkType = 3;
        } else if (type == NetworkUtils.TYPE_2G) {
            networkType = 2;
        } else {
            networkType = 0;
        }
        timeBase = UserSession.getUserId();
    }

    /**
     * Used by CREATOR, which fills the fields from the parcel.
     */
    private CsccEntity() {
    }

    public int getConfigId() {
        return configId;
    }

    public void reportInfo(String info) {
        if (callback != null)
            callback.onInfo(info);
    }

    /**
     * Picks the encoder by dataType. Any value other than 3 or 4 yields null.
     */
    public byte[] toBytes() {

        byte[] log = null;
        switch (dataType) {
            case 3:
                log = encodeJsonRecord();
                break;
            case 4:
                log = encodeTabRecord();
                break;
        }
        return log;
    }

    /**
     * tab分隔数据格式编码
     */
    private byte[] encodeTabRecord() {

        // The body starts as prefix, tab, suffix, tab, and a null prefix or suffix leaves its
        // field empty. Example: prefix "a", no suffix and a 3-byte postBody give "a\t\t" (3 bytes)
        // plus 3, a 6-byte body.
        StringBuilder log = new StringBuilder();
        if (logPrefix != null)
            log.append(logPrefix);
        log.append("\t");
        if (logSuffix != null)
            log.append(logSuffix);
        log.append("\t");


        byte[] buf = null;
        try {
            buf = log.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //日志正文
        byte[] body;
        if (postBody == null) {
            body = buf;
        } else {
            body = new byte[buf.length + postBody.length];
            System.arraycopy(buf, 0, body, 0, buf.length);
            System.arraycopy(postBody, 0, body, buf.length, postBody.length);
        }
        //日志记录头
        String header = buildHeader(body.length);
        byte[] headerByte = null;

        try {
            headerByte = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The header comes first, and its length field counts only the body bytes, not the header
        // itself.
        byte[] data = new byte[body.length + headerByte.length];
        System.arraycopy(headerByte, 0, data, 0, headerByte.length);
        System.arraycopy(body, 0, data, header.length(), body.length);

        return data;
    }

    /**
     * json格式数据编码
     */
    private byte[] encodeJsonRecord() {

        JSONObject json = new JSONObject();
        // Entries with empty keys or null values are left out. An entry that JSONObject rejects,
        // such as a NaN number, is logged and skipped without stopping the rest.
        if (params != null) {
            for (Map.Entry<String, Object> thisEntry : params.entrySet()) {
                String key = thisEntry.getKey();
                Object value = thisEntry.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    try {
                        json.put(thisEntry.getKey(), value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String jsonData = json.toString();
        byte[] jsonDataByte = new byte[0];

        try {
            jsonDataByte = jsonData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //日志记录头
        String header = buildHeader(jsonDataByte.length);
        byte[] headerByte = new byte[0];

        try {
            headerByte = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] data = new byte[jsonDataByte.length + headerByte.length];
        System.arraycopy(headerByte, 0, data, 0, headerByte.length);
        System.arraycopy(jsonDataByte, 0, data, header.length(), jsonDataByte.length);

        return data;
    }

    /**
     * 构造包头
     */
    private String buildHeader(int dataLength) {

        // Fields are tab separated and the line ends with CRLF. Example: a 42-byte body, configId
        // 7, type 3, 1000 adjusted seconds on wifi gives "42\t7\t3\t1000\t1\t<timeBase>\t0\t0\r\n"
        // for domainType 0. Other domain types end right after timeBase.
        StringBuilder builder = new StringBuilder();
        builder.append(dataLength).append("\t");
        builder.append(configId).append("\t");
        builder.append(dataType).append("\t");
        long secs = CsccManager.getInstance().getAdjustedSeconds(timestamp);
        builder.append(secs).append("\t");
        builder.append(networkType).append("\t");
        if (domainType == 0) {
            builder.append(timeBase).append("\t");
            builder.append(0).append("\t");
            builder.append(0).append("\r\n");
        } else
            builder.append(timeBase).append("\r\n");

        return builder.toString();
    }

    /**
     * 是否忽略网络模式
     */
    public boolean isIgnoreNetmode() {
        return ignoreNetmode;
    }

    /**
     * 获取域名类型
     */
    public int getDomainType() {
        return domainType;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        @Override
        public CsccEntity createFromParcel(Parcel source) {
            // Reads the fields in exactly the order writeToParcel writes them. Changing one side
            // without the other misaligns every later field.
            CsccEntity entity = new CsccEntity();
            entity.dataType = source.readInt();
            entity.configId = source.readInt();
            entity.timestamp = source.readLong();
            entity.networkType = source.readInt();
            entity.timeBase = source.readLong();
            entity.domainType = source.readInt();
            entity.logPrefix = source.readString();
            entity.logSuffix = source.readString();
            int size = source.readInt();
            // A negative size is the marker written for a null postBody, so the body stays null.
            if (size >= 0) {
                entity.postBody = new byte[size];
                source.readByteArray(entity.postBody);
            }
            entity.ignoreNetmode = source.readInt() == 1;
            entity.enabled = source.readInt() == 1 ? true : false;
            // params comes back from the Bundle and is null if it was not Serializable when
            // written.
            Bundle bundle = source.readBundle();
            Map<String, Object> map = (Map<String, Object>) bundle.getSerializable("param");

            entity.params = map;

            return entity;
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType);
        dest.writeInt(configId);
        dest.writeLong(timestamp);
        dest.writeInt(networkType);
        dest.writeLong(timeBase);
        dest.writeInt(domainType);
        dest.writeString(logPrefix);
        dest.writeString(logSuffix);
        // Length -1 stands for null, so the reader can tell an absent body from an empty one.
        if (postBody == null) dest.writeInt(-1);
        else {
            dest.writeInt(postBody.length);
            dest.writeByteArray(postBody);
        }
        dest.writeInt(ignoreNetmode ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        Bundle bundle = new Bundle();
        if (this.params instanceof Serializable)
            bundle.putSerializable("param", (Serializable) this.params);
        dest.writeBundle(bundle);
    }
}
