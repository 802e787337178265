/*
 * Hosts a ViewPager of profile-completion pages built from HomeTabFactory.userInfoClassifies() and
 * gathers their input in a UserInfoSubmitter. Pages report through dispatchEvent with an int event
 * and a Bundle. Those events store an avatar, basic info, an invite code or labels, move to the
 * next page, or submit. The top-bar action logs a tracking event, closes the screen and submits
 * the invite code. A successful submit posts two EventBus events, and ten seconds after
 * destruction a spread-school check posts the user's status.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Marker;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.model.ActiveState;
import com.zaltatro.collegeshortvideo.module.homepage.model.UserStatus;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.helper.UserInfoSubmitter;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CompleteUserInfoActivity extends BaseUIActivity implements FacadeHost, UserInfoSubmitter.SubmitCallback {

    private ViewPager viewPager;
    private ClassifyPagerAdapter pagerAdapter;
    private List<FragClassifyEntity> classifyList;
    private UserInfoSubmitter userInfoSubmitter;
    private boolean hasCompleteInfo;
    /**
     * Set by a page through markProfileSaved; once true, event 4 submits instead of moving to the
     * next page.
     */
    private boolean profileSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        getContentView().setBackgroundResource(R.color.ry);
        classifyList = HomeTabFactory.userInfoClassifies();
        userInfoSubmitter = new UserInfoSubmitter(this, this);
        // Complete means a current user with a non-empty school, plus either an invite code or a
        // spread-school status other than 0; when true the pager opens on page 1 instead of 0.
        hasCompleteInfo = UserSession.getCurrentUser() != null
                && !TextUtils.isEmpty(UserSession.getCurrentUser().getSchool())
                && (!TextUtils.isEmpty(UserSession.getInvitedCode()) || SpreadSchoolProtocol.getActivityStatus() != 0);
        setupTopBar();
        setupViewPager();
    }

    private void setupTopBar() {
        StatusBarUtils.applyStatusBar(this);
        setTitle(R.string.a96);
        TextView topMoreTv = getTopBar().getMoreTextView();
        topMoreTv.setTextSize(15F);
        topMoreTv.setVisibility(View.VISIBLE);
        topMoreTv.setText(R.string.al);
        topMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 and every other page log different tracking events; the invite-code
                // submit starts after finish() has been called.
                BiController.getInstance().dispatch(viewPager.getCurrentItem() == 0 ? TrackEvent.event14012 : TrackEvent.event14171);
                CompleteUserInfoActivity.this.finish();
                userInfoSubmitter.submitInviteCode();
            }
        });
        setDisplayHomeAsUpEnabled(false);
    }

    private void setupViewPager() {
        viewPager = ViewUtils.findView(getContentView(), R.id.gz);
        viewPager.setAdapter(pagerAdapter = new ClassifyPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(hasCompleteInfo ? 1 : 0);
    }

    public boolean isInfoComplete() {
        return hasCompleteInfo;
    }

    public void markProfileSaved() {
        profileSaved = true;
    }

    @Override
    public Facade getFacade() {
        return null;
    }

    @Override
    public void dispatchEvent(int event, Bundle args) {
        switch (event) {
            case 1:
                userInfoSubmitter.setAvatar((Uri) args.getParcelable("avatar_uri"), args.getString("avatar_path"));
                break;
            case 2:
                userInfoSubmitter.setBasicInfo(args.getString("user_name"), args.getInt("user_gender"), args.getString("user_school"));
                break;
            // Case 6 has no break, so it also stores the hobby labels from the same bundle.
            case 6:
                userInfoSubmitter.setInviteCode(args.getString("invited_code"));
            case 3:
                userInfoSubmitter.setLabels(args.getParcelableArrayList("hobby_list"));
                break;
            case 4:
                // Moves one page forward, clamped at the last page: with 3 pages, page 2 stays on
                // 2. When profileSaved is true there is no break, and control falls into case 5
                // and submits.
                if (!profileSaved) {
                    viewPager.setCurrentItem(Math.min(pagerAdapter.getCount() - 1, viewPager.getCurrentItem() + 1), true);
                    break;
                }
            case 5:
                userInfoSubmitter.submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmitSuccess() {
        // Posts UserEvent 22 and a Marker to EventBus so other screens can react to the completed
        // profile.
        EventBus.getDefault().post(new UserEvent(22, null));
        EventBus.getDefault().post(new Marker());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The user id and school are read before the timer starts, so the delayed check uses the
        // values from when the screen closed. The timer keeps running after destruction; after 10
        // seconds it asks shouldShowSpread and posts UserStatus and ActiveState with the answer.
        final long kugouId = UserSession.getUserId();
        final String school = UserSession.getSchool();
        rx.Observable
                .timer(10L, TimeUnit.SECONDS)
                .flatMap(new rx.functions.Func1<Long, rx.Observable<Boolean>>() {
                    @Override
                    public rx.Observable<Boolean> call(Long aLong) {
                        return SpreadSchoolProtocol.shouldShowSpread(kugouId, school);
                    }
                })
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        EventBus.getDefault().post(new UserStatus(kugouId, show));
                        EventBus.getDefault().post(new ActiveState(show));
                    }
                });
    }

    /**
     * Creates one fragment per FragClassifyEntity from its class name, with the entity's bundle as
     * arguments; the page count is the size of classifyList.
     */
    private class ClassifyPagerAdapter extends FragmentPagerAdapter {

        public ClassifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = classifyList.get(position);
            return Fragment.instantiate(getActivity(), entity.getFragClass().getName(), entity.getBundle());
        }

        @Override
        public int getCount() {
            return classifyList.size();
        }
    }
}
