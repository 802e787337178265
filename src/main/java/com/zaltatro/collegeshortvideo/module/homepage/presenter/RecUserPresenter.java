/*
 * Fetches a labelled recommended-user list for a signed-in user and parses the raw JSON reply into
 * follow entities itself. When the adapter has no content yet, it inserts the user view into the
 * home adapter at position 0. A loaded flag turns load() into a no-op after one successful insert,
 * until reset() clears it. Failed, empty or rejected replies leave the flag false, so the next
 * load() tries again.
 */
package com.zaltatro.collegeshortvideo.module.homepage.presenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowView;
import com.zaltatro.collegeshortvideo.module.homepage.listener.HomeAdapterCallback;
import com.zaltatro.collegeshortvideo.module.homepage.protocol.FollowListProtocol;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecUserPresenter implements Refreshable {
    private FansFollowView userView;
    private FollowListProtocol protocol;
    private LinearPagerLayoutManager layoutManager;
    private HomeAdapterCallback adapter;

    /**
     * Set only after the view is attached, so repeated load() calls do not refetch or attach the
     * view again.
     */
    private boolean loaded = false;

    public RecUserPresenter(HomeAdapterCallback mParentAdapter, LinearPagerLayoutManager linearLayoutManager, FansFollowView iRecUserView) {
        this.adapter = mParentAdapter;
        this.userView = iRecUserView;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void load() {
        // Sends no request when the current user's account key is empty; the call returns and
        // loaded stays false.
        if (UserSession.getCurrentUser().getAccountKey().isEmpty() ) return;
        if (loaded)  return;

        // Cancels the earlier request object before its reference is replaced.
        if (protocol != null) {
            protocol.cancel();
        }
        protocol = new FollowListProtocol(FxApplication.appContext);
        protocol.fetch(new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // Any JSON error, including a missing data object, is swallowed by the empty catch
                // below and nothing is shown.
                try {
                    JSONObject ret = new JSONObject(jsonString);
                    int status = ret.optInt("status");
                    // Any status other than 1 is ignored without touching the view.
                    if (status == 1) {
                        JSONObject data = ret.optJSONObject("data");
                        String label = data.optString("label_name");
                        JSONArray array = data.optJSONArray("user_list");
                        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
                        // A missing user_list yields an empty list, which then skips the attach
                        // below.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                SVMineFansFollowListEntity.SVMineFansFollowEntity entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
                                // The opt getters fill absent fields with 0 or an empty string
                                // instead of throwing.
                                entity.userid = json.optLong("userid");
                                entity.nickname = json.optString("nickname");
                                entity.pic = json.optString("pic");
                                entity.master_status = json.optInt("master_status");
                                entity.sign = json.optString("sign");
                                entity.school = json.optString("school");
                                entity.area_name = json.optString("area_name");
                                entity.gender = json.optInt("gender");
                                entity.relation_desc = json.optString("relation_desc");
                                list.add(entity);
                            }
                        }
                        // Attaches only if there are users and the adapter is still empty.
                        // Otherwise the reply is discarded and loaded stays false.
                        if (list.size() > 0 && !adapter.hasContent()) {
                            // Without a label, the title is left as it was.
                            if (!TextUtils.isEmpty(label)){
                                SpannableString span = new SpannableString(String.format("他们也喜欢%s", label));
                                // Styles only the trailing label. Example: a 3-character label
                                // after the 5-character prefix gives an 8-character string, so the
                                // span covers indices 5 to 8 and the prefix stays unstyled.
                                span.setSpan(new TextAppearanceSpan(userView.getView().getContext(), R.style.dh), span.length() - label.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                userView.setTitle(span);
                            }
                            userView.setFansList(list);
                            adapter.attachView2(userView.getView());
                            // Always uses position 0 here, unlike SimpleRecUserPresenter, which
                            // uses the layout manager's current position.
                            adapter.setPosition(0);
                            loaded = true;
                        }
                    }
                }catch(Exception e){
                }
            }

            // Failures do nothing; loaded stays false, so the next load() sends a new request.
            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Lets the next load() fetch and attach again.
     */
    public void reset(){
        loaded = false;
    }
}
