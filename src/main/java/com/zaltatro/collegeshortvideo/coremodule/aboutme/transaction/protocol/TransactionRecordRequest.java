/*
 * Sends paged queries for transaction records to a URL taken from configuration, picking the
 * income-award key or the other key by the type given at construction. Each request posts the page
 * number, plus userid and token when a user is logged in. requestPage and requestRecords build
 * identical parameters, and request2 delegates to requestPage.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.protocol;

import android.content.Context;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordItemFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordRequest extends HttpProtocol implements PagedProtocolRequest {

  /**
   * Compared only against TYPE_INCOME; any other value selects the other config key.
   */
  private int type = 0;

  public TransactionRecordRequest(Context context, int type) {
    super(context);
    this.type = type;
  }

  /**
   * pullToRefresh and firstPageSize are ignored; only the page number reaches the server.
   */
  @Override
  public void request2(boolean pullToRefresh, int firstPage, int firstPageSize,
      ResponseCallback callback) {
    requestPage(firstPage, callback);
  }

  public void requestPage(int pageNo, ResponseCallback callback) {
    String url = ConfigManager.getInstance().getString(getConfigKey());
    JSONObject params = new JSONObject();
    try {
      // When no user is logged in, only the page number is sent.
      if (UserSession.isLoggedIn()) {
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken());
      }
      params.put("page", pageNo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    super.request(url, params, callback);
  }

  public void requestRecords(int pageNo, ResponseCallback callback) {
    String url = ConfigManager.getInstance().getString(getConfigKey());
    JSONObject params = new JSONObject();
    try {
      if (UserSession.isLoggedIn()) {
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken());
      }
      params.put("page", pageNo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    super.request(url, params, callback);
  }

  @Override
  protected FxConfigKey getConfigKey() {
    // Income maps to the award V2 key; every other type maps to the transaction-with-award key.
    return type == TransactionRecordItemFragment.TYPE_INCOME ?
        FxConfigKeys.shortvideoTransactionAwardV2 : FxConfigKeys.shortvideoTransactionWithAward;
  }

  @Override
  public int requestMethod() {
    return 2;
  }
}
