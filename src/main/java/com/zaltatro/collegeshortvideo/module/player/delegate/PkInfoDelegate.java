/*
 * Shows either a normal panel or a PK panel (activity name, ranking, vote count) for a video, and
 * lets a logged-in user vote for it. After attachView binds the views, onOpusInfoLoaded stores the
 * opus. For PK videos, requestPkInfo fetches the stats from one of two endpoints chosen by
 * video_type, fills the texts and swaps the panels; any failure falls back to the normal panel. A
 * tap on the vote button reaches vote, which picks a vote request by the same video_type, raises
 * the shown count locally on success and turns error codes into toasts or dialogs. Both paths read
 * and mutate the shared opusInfo in place.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.SchoolListProtocol;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.VideoInfoRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityVideoEnrollRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.VideoUserRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.VideoUserTokenRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKDetailSubListFragment;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PkInfoDelegate extends EmptyVideoDelegate implements View.OnClickListener {

    /**
     * Exactly one of normalLayout and pkInfoLayout is visible after showNormalView or
     * showPkInfoView; the three texts and the button live inside the PK panel.
     */
    private View normalLayout;
    private View pkInfoLayout;
    private TextView pkActivityText;
    private TextView rankingText;
    private TextView votesText;
    private View voteButton;

    /**
     * Set only by onOpusInfoLoaded; vote and requestPkInfo do nothing while it is null, and their
     * callbacks write fetched stats back into this same object.
     */
    private OpusInfo opusInfo;

    public PkInfoDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        // Must run before onOpusInfoLoaded or any click, since every later method dereferences
        // these views without null checks.
        super.attachView(rootView);
        normalLayout = rootView.findViewById(R.id.afz);
        pkInfoLayout = rootView.findViewById(R.id.g8);
        pkActivityText = (TextView) rootView.findViewById(R.id.g9);
        rankingText = (TextView) rootView.findViewById(R.id.g_);
        votesText = (TextView) rootView.findViewById(R.id.ga);
        voteButton = rootView.findViewById(R.id.gb);
        voteButton.setOnClickListener(this);
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        super.onOpusInfoLoaded(opusInfo);
        this.opusInfo = opusInfo;
        // Non-PK videos never hit the network; they go straight to the normal panel.
        if (this.opusInfo.is_PK()) {
            requestPkInfo();
        } else {
            showNormalView();
        }
    }

    public void showNormalView() {
        pkInfoLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    public void showPkInfoView() {
        pkInfoLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
    }

    /**
     * Fills only the texts and does not change visibility; callers pair it with showPkInfoView.
     * The ranking string "0" is shown as the not-ranked label, so ranking "3" gives "排名:3" and "0"
     * gives "排名:未上榜".
     */
    public void showPkInfo(OpusInfo opusInfo) {
        pkActivityText.setText(opusInfo.getPkActivity());
        if (opusInfo.getRanking().equals("0")) {
            rankingText.setText("排名:未上榜");
        } else {
            rankingText.setText("排名:" + opusInfo.getRanking());
        }
        votesText.setText("票数:" + opusInfo.getVotes());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gb:
                // vote runs only when ClickUtils.isFastClick(1000) reports false, so repeated taps
                // it flags are dropped before any request is built.
                if (!ClickUtils.isFastClick(1000)) {
                    vote();
                }
                break;
        }
    }

    /**
     * Needs a login first, otherwise it only opens the login page. The button is disabled while a
     * request is in flight, and every callback branch below re-enables it.
     */
    private void vote() {
        if (!UserSession.isLoggedIn()){
            AppNavigator.openLoginPage(getActivity());
        } else {
            if (this.opusInfo != null) {
                voteButton.setEnabled(false);
                // video_type 2 uses the per-user token vote plus a school report; every other type
                // votes through the activity enroll request keyed by pkActivityId.
                if (opusInfo.video_type == 2) {
                    // The user id and token are read before the request is sent, so the school
                    // report uses the values from tap time.
                    final long userid = UserSession.getUserId();
                    final String token = UserSession.getToken();
                    VideoUserTokenRequest protocol = new VideoUserTokenRequest(getActivity());
                    protocol.requestVideoUserToken(opusInfo.getId(), opusInfo.getUser_id(),
                            new HttpProtocol.RawStringCallback() {
                                @Override
                                public void onSuccess(String jsonString) {
                                    // The count is raised by one locally rather than reloaded, so
                                    // 41 shown becomes 42 even if the server total differs.
                                    opusInfo.setVotes(opusInfo.getVotes() + 1);
                                    voteButton.setEnabled(true);
                                    votesText.setText("票数:" + opusInfo.getVotes());
                                    ToastUtils.makeToast(getActivity(), "投票成功", 500);
                                    //按学校上报这次投票
                                    SchoolListProtocol voteProtocol = new SchoolListProtocol(FxApplication.appContext);
                                    // Reports the vote against the video's college name using the
                                    // application context; all three callbacks are empty, so its
                                    // outcome never reaches the UI.
                                    voteProtocol.request3(opusInfo.getCollege_name(), userid, token, new HttpProtocol.ResponseCallback() {
                                        @Override
                                        public void onSuccess(String data) {

                                        }

                                        @Override
                                        public void onNetworkError() {

                                        }

                                        @Override
                                        public void onFail(Integer errorCode, String errorMessage) {

                                        }
                                    });
                                }

                                @Override
                                public void onNetworkError() {
                                    voteButton.setEnabled(true);
                                    ToastUtils.makeToast(getActivity(), "网络繁忙", 500);
                                }

                                @Override
                                public void onFail(Integer errorCode, String errorMessage) {
                                    voteButton.setEnabled(true);
                                    // Code 1003 branches on student status: a status other than 1
                                    // gets a dialog whose positive button opens the student auth
                                    // page, and status 1 gets the daily-limit toast.
                                    if (errorCode == 1003) {
                                        if (UserSession.getStudentStatus() != 1) {
                                            DialogUtils.showOkCancelDialog(getActivity(), "今天票数已用完，完成认证获取更多票数", "去认证", "取消",
                                                    new DialogUtils.DialogButtonListener() {
                                                        @Override
                                                        public void onPositiveClick(DialogInterface dialog) {
                                                            AppNavigator.openStudentAuthWeb(getActivity());
                                                            dialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onNegativeClick(DialogInterface dialog) {

                                                        }
                                                    });
                                        } else {
                                            ToastUtils.makeToast(getActivity(), "今日没有剩余票数，请明日再投", 500);
                                        }
                                    } else if (!TextUtils.isEmpty(errorMessage)) {
                                        ToastUtils.makeToast(getActivity(), errorMessage, 500);
                                    } else {
                                        ToastUtils.makeToast(getActivity(), errorCode + " 投票失败", 500);
                                    }
                                }
                            });
                } else {
                    ActivityVideoEnrollRequest voteProtocol = new ActivityVideoEnrollRequest(getActivity());
                    voteProtocol.enrollActivityVideo(opusInfo.getPkActivityId(), opusInfo.getId(),
                            new HttpProtocol.RawStringCallback() {
                                @Override
                                public void onSuccess(String jsonString) {
                                    // Same local increment as the other vote path; the count text
                                    // is refreshed only after the remaining-vote parse below.
                                    opusInfo.setVotes(opusInfo.getVotes() + 1);
                                    voteButton.setEnabled(true);
                                    try {
                                        // The response's integer "data" is stored as the user's
                                        // remaining votes (optInt gives 0 if absent). If parsing
                                        // throws, the stored value is left unchanged.
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        UserSession.setVoteCounts(jsonObject.optInt("data"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    votesText.setText("票数:" + opusInfo.getVotes());
                                    // Reads the count back from UserSession after the store above,
                                    // so the toast shows the freshly saved remaining votes, or the
                                    // old value if parsing failed.
                                    ToastUtils.makeToast(getActivity(), "投票成功,该活动您还剩" + UserSession.getVoteCounts() + "票", 500);
                                }

                                @Override
                                public void onNetworkError() {
                                    voteButton.setEnabled(true);
                                    ToastUtils.makeToast(getActivity(), "网络繁忙", 500);
                                }

                                @Override
                                public void onFail(Integer errorCode, String errorMessage) {
                                    voteButton.setEnabled(true);
                                    // Known activity codes are checked before the generic
                                    // fallback; 55003 and 55015 show the same ended toast.
                                    if (errorCode == 55002) {  //比赛未开始
                                        ToastUtils.makeToast(getActivity(), "比赛未开始，无法投票", 500);
                                    } else if (errorCode == 55003) {
                                        ToastUtils.makeToast(getActivity(), "比赛已结束，无法投票", 500);
                                    } else if (errorCode == 55015) {
                                        ToastUtils.makeToast(getActivity(), "比赛已结束，无法投票", 500);
                                    } else if (errorCode == 55006) {
                                        ToastUtils.makeToast(getActivity(), "今日没有剩余票数，请明日再投", 500);
                                        // For activity id 10 only, the daily-limit toast is
                                        // followed by the explanatory dialog from
                                        // PKDetailSubListFragment.
                                        if (opusInfo.getPkActivityId() == 10) {  //弹出说明
                                            PKDetailSubListFragment.showVoteLimitDialog(getActivity());
                                        }
                                    } else if (!TextUtils.isEmpty(errorMessage)) {
                                        // Fallback order matches the other vote path: server
                                        // message first, then code plus generic text.
                                        ToastUtils.makeToast(getActivity(), errorMessage, 500);
                                    } else {
                                        ToastUtils.makeToast(getActivity(), errorCode + " 投票失败", 500);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Also public, so it can be called again to refresh; it reuses the stored opusInfo and is a
     * no-op when none is loaded.
     */
    public void requestPkInfo() {
        if (opusInfo != null) {
            // The two endpoints use different JSON keys: type 2 reads "rank" and "count" and
            // leaves pkActivityId untouched, while the other path reads "ranking" and "votes" and
            // also sets pkActivityId, which vote later sends.
            if (opusInfo.video_type == 2) {
                VideoUserRequest protocol = new VideoUserRequest(getActivity());
                protocol.requestVideoUser(opusInfo.getId(), opusInfo.getUser_id(),
                        new HttpProtocol.RawStringCallback() {
                            @Override
                            public void onSuccess(String jsonString) {
                                try {
                                    JSONObject jo = new JSONObject(jsonString);
                                    // If "data" is missing, optJSONObject returns null and the
                                    // next line throws; the catch turns that into onFail, so the
                                    // normal panel is shown.
                                    JSONObject data = jo.optJSONObject("data");
                                    opusInfo.pkActivity = data.optString("activity_name");
                                    opusInfo.ranking = data.optString("rank");
                                    opusInfo.votes = data.optInt("count");
                                    // Texts are filled before the panel becomes visible, so the PK
                                    // panel never appears with stale values.
                                    showPkInfo(opusInfo);
                                    showPkInfoView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Calls this callback's own onFail, which logs and falls back
                                    // to the normal panel, just like a server failure.
                                    this.onFail(0, "json解析错误");
                                }
                            }

                            @Override
                            public void onNetworkError() {
                                showNormalView();
                            }

                            @Override
                            public void onFail(Integer errorCode, String errorMessage) {
                                DebugLog.errorTag("SVPKInfoDelegate", "errorCode:" + errorCode + " errorMessage:" + errorMessage);
                                showNormalView();
                            }
                        });
            } else {
                VideoInfoRequest pkVideoInfoProtocol = new VideoInfoRequest(getActivity());
                pkVideoInfoProtocol.requestVideoInfo(opusInfo.getId(),
                        new HttpProtocol.RawStringCallback() {
                            @Override
                            public void onSuccess(String jsonString) {
                                try {
                                    JSONObject jo = new JSONObject(jsonString);
                                    JSONObject data = jo.optJSONObject("data");
                                    // Storing activity_id here is what lets a later vote on a
                                    // non-type-2 video send the right activity, and lets the
                                    // limit-dialog check for activity 10 work.
                                    opusInfo.pkActivityId = data.optInt("activity_id");
                                    opusInfo.pkActivity = data.optString("activity_name");
                                    // optString yields an empty string when "ranking" is absent,
                                    // which showPkInfo shows as-is rather than as the not-ranked
                                    // label.
                                    opusInfo.ranking = data.optString("ranking");
                                    opusInfo.votes = data.optInt("votes");
                                    showPkInfo(opusInfo);
                                    showPkInfoView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Parse errors, including a missing "data" object, route to
                                    // onFail with code 0 and revert to the normal panel.
                                    this.onFail(0, "json解析错误");
                                }
                            }

                            @Override
                            public void onNetworkError() {
                                showNormalView();
                            }

                            @Override
                            public void onFail(Integer errorCode, String errorMessage) {
                                DebugLog.errorTag("SVPKInfoDelegate", "errorCode:" + errorCode + " errorMessage:" + errorMessage);
                                // Any server failure hides the PK panel, even if earlier stats
                                // were shown.
                                showNormalView();
                            }
                        });
            }
        }
    }
}
