/*
 * Loads a user's profile over the network, parses it into SVMineHomeEntity and hands it to the
 * view. On failure it reports the error and falls back to the JSON cached under that user id. The
 * constructor registers the presenter with the view and reads the target id and entry type from
 * the bundle. resolveViewerType turns these into a self or other flag. That flag is sent with the
 * request and decides whether parsed fields are copied into UserSession. Each load result also
 * triggers a follow-state check, which posts its answer on EventBus and mirrors it into
 * FollowUidCache. setTarget retargets the presenter but does not reload.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.modul.user.login.ILoginMethod;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息 Presenter
 *
 */

public class MineHomePresenter implements MineContract.Presenter {

	private MineContract.HomeView view;
	/**
	 * Last entity delivered to the view; each load result and updateHome replace it.
	 */
	private SVMineHomeEntity homeEntity;
	/** 缓存用户数据 */
	private JsonCache userCache;
	/**
	 * The Bundle passed to the constructor; setTarget creates it if null, then clears and refills
	 * it, so getArgs always reflects the current target.
	 */
	private Bundle args;

	/**
	 * Prevents overlapping profile requests; every callback path clears it.
	 */
	private boolean loading = false;
	/**
	 * Prevents overlapping follow checks; all three follow callbacks reset it.
	 */
	private boolean attentionLoading = false;
	/** 用户id */
	private long kugouId;
	/**
	 * 1 when the shown profile is the viewer's own, 0 otherwise; it is passed to fetchUserInfo and
	 * gates the UserSession updates in parseHome.
	 */
	private int viewerType;
	/** 显示入口 */
	private int showType;

	public MineHomePresenter(MineContract.HomeView view, Bundle bundle) {
		this.view = view;
		view.setPresenter(this);
		userCache = JsonCache.getInstance(view.getContext());
		args = bundle;
		// These defaults stay in force when the bundle is null: entry type 1 means the own page,
		// which makes viewerType 1.
		showType = 1;
		viewerType = 1;
		readArguments(bundle);
	}

	/**
	 * 读取传入 Args
	 * @param bundle Bundle
     */
	private void readArguments(Bundle bundle) {
		if (bundle != null) {
			// -1 marks a missing id; resolveViewerType treats any id of 0 or less as someone else,
			// unless the entry type is 1.
			kugouId = bundle.getLong("KEY_KG_ID", -1);
			/*
			 * 根据入口决定
			 * 观看者和展示个人信息对象是否是同一个对象
			 */
			showType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
			resolveViewerType();
		}
	}

	@Override
	public void loadHome() {
		// Calls made while a request is pending are dropped instead of queued.
		if (loading) return;
		loading = true;
		UserInfoProtocol infoProtocol = new UserInfoProtocol(view.getContext());
		// viewerType and kugouId must already be set, by the bundle or by setTarget, before this
		// request is built.
		infoProtocol.fetchUserInfo(viewerType, kugouId, 1, new HttpProtocol.JsonObjectCallback() {
			@Override
			public void onObject(JSONObject obj) {
				loading = false;

				// The follow state is rechecked on success and on failure, independently of the
				// profile parse.
				checkAttention();

				homeEntity = parseHome(obj);
				if (view != null) {
					view.onHomeLoaded(homeEntity);
				}
				// For a KG_FAST login whose session has no avatar yet, the fetched pic value fills
				// it in.
				if (UserSession.isLoggedIn() && UserSession.getLoginType() == ILoginMethod.Method.KG_FAST.getValue() && TextUtils.isEmpty(UserSession.getKugouAvatarUrl())) {
					UserSession.setKugouAvatarUrl(homeEntity.img);
				}
				// 更新缓存
				userCache.put(String.valueOf(kugouId), obj);
			}

			@Override
			public void onFail(Integer code, String msg) {
				loading = false;

				checkAttention();

				if (view != null) {
					// The error is shown first, then the cached profile is delivered so the page
					// can still render; with no cache, parseHome returns a blank entity.
					view.showError(code, msg);
				}
				// 读取缓存
				JSONObject cache = userCache.getJson(String.valueOf(kugouId));
				homeEntity = parseHome(cache);
				if (view != null) {
					view.onHomeLoaded(homeEntity);
				}
			}

			@Override
			public void onNetworkError() {
				loading = false;
				ToastUtils.makeText(FxApplication.appContext, "网络未连接");
				// onFail resets the flag, shows error 100000 and delivers the cached entity; the
				// steps below then read the cache and deliver it again.
				onFail(100000, "未知网络错误");

				// 读取缓存
				JSONObject cache = userCache.getJson(String.valueOf(kugouId));
				homeEntity = parseHome(cache);
				if (view != null) {
					view.onHomeLoaded(homeEntity);
				}
			}
		});
	}

	/**
	 * Uses opt getters throughout, so missing keys become 0 or empty strings instead of throwing;
	 * a null object yields a blank entity.
	 */
	private SVMineHomeEntity parseHome(JSONObject data) {
		SVMineHomeEntity info = new SVMineHomeEntity();
		if (data != null) {
			info.user_id = data.optLong("userid");
			info.nick_name = data.optString("nickname");
			info.img = data.optString("pic");
			info.sex = data.optInt("gender");
			info.masterStatus = data.optInt("master_status");
			info.studentStatus = data.optInt("certification_status");

			info.sign = data.optString("sign");
			info.age = data.optInt("age");
			// Negative counts are clamped, e.g. -1 becomes 0; daily_count below is clamped the
			// same way.
			info.album_photo = Math.max(0, data.optInt("album_photo"));
			info.birthday = data.optString("birthday");
			info.longitude = data.optString("longitude");
			info.latitude = data.optString("latitude");
			info.height = data.optString("height");
			info.weight = data.optString("weight");
			info.provinceKey = data.optString("province");
			info.city = data.optString("city");

			info.middleSchool = data.optString("middle_school");
			info.school = data.optString("school");
			info.university = data.optString("university");
			info.profession = data.optString("profession");
			info.grade = data.optString("grade");

			info.colleage = data.optString("college");

			info.constellation = data.optString("constellation");

			info.likes = data.optInt("likes");
			info.follows = data.optInt("attention");
			info.fans = data.optInt("fans");
			// The video, audio and liked-video counts are kept as raw strings, unlike the int
			// counters above.
			info.opus = data.optString("video_count");
			info.moments = Math.max(0, data.optInt("daily_count"));
			info.originals = data.optString("audio_count");
			info.favorite = data.optString("like_video_count");

			info.boy_week_champion = data.optInt("boy_week_champion");
			info.boy_month_champion = data.optInt("boy_month_champion");
			info.boy_year_champion = data.optInt("boy_year_champion");
			info.girl_week_champion = data.optInt("girl_week_champion");
			info.girl_month_champion = data.optInt("girl_month_champion");
			info.girl_year_champion = data.optInt("girl_year_champion");

			List<UserLabelEntity> userLabelList = new ArrayList<UserLabelEntity>();
			JSONArray labels = data.optJSONArray("label");
			if (labels != null) {
				for (int i = 0; i < labels.length(); i++) {
					// A label that fails to parse is skipped, so one bad entry does not discard
					// the others.
					try {
						userLabelList.add(UserLabelEntity.parse(labels.getJSONObject(i)));
					} catch (Exception e) {
					}
				}
			}
			// When data is present, labels is never null; it is empty if the label array is
			// absent.
			info.labels = userLabelList;

			// Activity ids and titles are filled only when the nested object exists; otherwise
			// they keep their defaults.
			JSONObject create_act = data.optJSONObject("create_activity");
			if (create_act != null) {
				info.create_activity_id = create_act.optString("daily_id");
				info.create_activity_title = create_act.optString("daily_title");
			}
			JSONObject join_act = data.optJSONObject("join_activity");
			if (join_act != null) {
				info.join_activity_id = join_act.optString("daily_id");
				info.join_activity_title = join_act.optString("daily_title");
			}
		}
		// 登录用户更新全局数据
		if (viewerType == 1 && data != null) {
			// Skipped when data is null, so a failed load with no cache leaves the session as is.
			UserSession.setSex(info.sex);
			UserSession.setMasterStatus(info.masterStatus);
			UserSession.setStudentStatus(info.studentStatus);
			UserSession.setSchool(info.school);
			UserSession.setGrade(info.grade);
			UserSession.setProfession(info.profession);
			// The current user object is updated only with a non-empty school, although the
			// session setter above receives the value even when it is empty.
			if (!TextUtils.isEmpty(info.school) && UserSession.getCurrentUser() != null) {
				UserSession.getCurrentUser().setSchool(info.school);
			}
		}
		return info;
	}

	/**
	 * 入口类型而判定是否这个展示的对象是自己
	 */
	private void resolveViewerType() {
		// Entry type 1 always means self; otherwise a positive id is compared with the session id,
		// e.g. kugouId 42 with session 42 gives 1, and kugouId -1 gives 0.
		if (showType == 1) {
			viewerType = 1;
		} else {
			if (kugouId > 0) {
				viewerType = kugouId == UserSession.getKugouId() ? 1 : 0;
			} else {
				viewerType = 0;
			}
		}
	}

	public void updateHome(SVMineHomeEntity entity) {
		// Accepts an entity only when it is non-null, a view exists, and either nothing is loaded
		// or its kugou_id differs, so the same user's entity is not delivered again.
		if (entity != null && view != null && (homeEntity == null || homeEntity.kugou_id != entity.kugou_id)) {
			homeEntity = entity;
			view.onHomeLoaded(homeEntity);
		}
	}

	@Override
	public boolean isSelfPage() {
		// Recomputed on every call so the answer follows the current session id and target.
		resolveViewerType();
		return viewerType == 1;
	}

	@Override
	public Bundle getArgs() {
		return args;
	}

	@Override
	public SVMineHomeEntity getHomeEntity() {
		return homeEntity;
	}

	@Override
	public boolean isDestroyed() {
		// Always false, so the destroyed check in checkAttention never stops it.
		return false;
	}

	/**
	 * 检测关注状态
	 */
	public void checkAttention() {
		if(isDestroyed() || attentionLoading){
			return;
		}
		attentionLoading = true;
		// Uses the kugouId current at call time; the callbacks read the field again, so a
		// setTarget in between changes which id they post.
		FollowHelper.checkFollow(view.getContext(), kugouId, new HttpProtocol.RawStringCallback() {
			@Override public void onSuccess(String s) {
				attentionLoading = false;

				try {
					JSONObject json = new JSONObject(s);
					int is_attention = json.optInt("is_attention");
					// Posts the raw is_attention value first, then updates the cache only for 1 or
					// 0; a missing key reads as 0 and removes the id.
					EventBus.getDefault().post(new FollowStateEvent(is_attention, kugouId));
					if(is_attention == 1){
						FollowUidCache.getInstance().addUid(kugouId);
					}else if(is_attention == 0){
						FollowUidCache.getInstance().removeUid(kugouId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFail(200001, e.getMessage());
				}
			}

			@Override public void onNetworkError() {
				attentionLoading = false;
			}

			@Override public void onFail(Integer integer, String s) {
				attentionLoading = false;
			}
		});
	}

	/**
	 * 设置目标 KugouId 和 显示类型
	 * @param kgId 用户Id
	 * @param showType 展示类型
     */
	public void setTarget(long kgId, int showType) {
		// Re-derives viewerType immediately; call loadHome afterward to fetch the new profile.
		this.kugouId = kgId;
		this.showType = showType;
		resolveViewerType();
		if (args == null) {
			args = new Bundle();
		}
		// Clearing discards any other keys the original bundle carried.
		args.clear();
		args.putLong("KEY_KG_ID", kgId);
		args.putInt("KEY_SHOW_PAGE_IN_TYPE", showType);
	}
}
