/*
 * Queries the photo album of user idOther, optionally narrowed to one photo. It uses the address
 * configured under shortvideoPhotoAlbum and the base request call.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStatusRequest extends HttpProtocol {

    public PhotoStatusRequest() {
        super(FxApplication.appContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoPhotoAlbum;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void loadPhotoStatus(int photoId,long idOther, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            // The token and looker id are added only for a logged-in viewer, so an anonymous
            // request carries just the owner and photo fields.
            if (UserSession.isLoggedIn()){
                params.put("token", UserSession.getToken());
                params.put("looker", UserSession.getKugouId());
            }
            // userid is sent as a decimal string, so 123456 becomes "123456".
            params.put("userid", Long.toString(idOther));
            // photo_id is sent only when it is positive. An id of 0 or below omits the field
            // entirely.
            if (photoId > 0){
                params.put("photo_id", photoId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }
}
