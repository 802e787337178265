/*
 * Hosts a pager of fragments built from the recommend classify list and acts as the event hub for
 * the player screen. A PlayerFacade is created first and each lifecycle callback is forwarded to
 * it; fragments reach it through getFacade. dispatchEvent tries handleEvent first and forwards to
 * the facade only the events it does not consume, so fragment events and the activity's own calls
 * share one path. Back presses are diverted to the facade as event 111 while the first-exit
 * preference is still true.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomepageFlags;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PlayerActivity extends BaseUIActivity implements AndroidFragmentApplication.Callbacks, FacadeHost {

    private PlayerPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;

    /**
     * Pager data source; it must be filled before initViewPager because the adapter reads its size
     * and entries.
     */
    private List<FragClassifyEntity> classifies;

    private int initialPage = 0;
    private boolean customExitAnim = false;
    private PlayerFacade playerFacade;

    public CustomViewPager getViewPager() {
        return viewPager;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The facade is built before super.onCreate so that fragments restored inside
        // super.onCreate get a non-null facade when they call getFacade in their own onCreate.
        playerFacade = new PlayerFacade(this);
        playerFacade.setFromShortVideoList(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.px);
        StatusBarUtils.setTransparent(this);
        classifies = HomeTabFactory.recommendClassifies();
        // When the list holds an entry with id 1, its fragment arguments are replaced with
        // createArgs(0L, 3) before the adapter instantiates it.
        FragClassifyEntity recommend = HomeTabFactory.findById(classifies, 1);
        if (recommend != null)
            recommend.setBundle(SVMineHomeNestScrollFragment.createArgs(0L, 3));
        initViewPager();
        ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13480);
        BiController.getInstance().trackSync(task);
        playerFacade.onCreate2();
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playerFacade.onNewIntent(intent);
        Bundle bundle = new Bundle();
        // A default of -1 means the key is absent. When a position is present it goes out as event
        // 108, which handleEvent does not consume, so it reaches the facade; the pager then
        // returns to page 0.
        int pos = intent.getIntExtra("key.position", -1);
        if (pos != -1) {
            bundle.putInt("extra_key_int", pos);
            dispatchEvent(108, bundle);
            if (viewPager != null)
                viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerFacade.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerFacade.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerFacade.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerFacade.onDestroy2();
        // Clears a static flag shared with the homepage module.
        HomepageFlags.sharedFlag = false;
    }

    private void initViewPager() {
        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.b1k);
        // Only one neighbour page on each side is kept alive, so fragments further away are
        // destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPage, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving page 0 posts UserEvent 14 and turns off the activity's slide gesture.
                // Returning to page 0 turns it back on.
                if (position != 0) {
                    EventBus.getDefault().post(new UserEvent(14,""));
                    setSlidingEnabled(false);
                } else {
                    setSlidingEnabled(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSlidingFinished() {
        // The facade is told before the base class finishes the slide exit.
        playerFacade.onExitSlide();
        super.onSlidingFinished();
    }


    //=============AndroidFragmentApplication的回调开始==================
    @Override
    public void exit() {

    }
    //=============AndroidFragmentApplication的回调结束==================


    @Override
    public Facade getFacade() {
        return playerFacade;
    }

    @Override
    public void dispatchEvent(int event, Bundle bundle) {
        if (!handleEvent(event, bundle)) {
            playerFacade.dispatchEvent(event, bundle);
        }
    }

    // 返回 true 表示事件已处理，不再分发给 playerFacade；117 和 118 处理后仍会继续分发
    private boolean handleEvent(int event, Bundle bundle) {
        if (event == 101) {
            onBackPressed();
            return true;
        }
        if (event == 116) {
            // The flag is set before onBackPressed so onSetActivityOuterAnimal picks the custom
            // animation. It stays set even when onBackPressed diverts to event 111.
            customExitAnim = true;
            onBackPressed();
            return true;
        } else if (event == 114) {//滚动到某个页面
            // A missing key scrolls to page 0.
            int index = bundle.getInt("extra_key_int", 0);
            viewPager.setCurrentItem(index);
            return true;
        } else if (event == 117) { //启用/禁用viewpager的横向滚动
            boolean isEnable = bundle.getBoolean("extra_key_boolean", true);
            viewPager.setPagingEnabled(isEnable);
        }else if(event == 118){
            boolean isEnable = bundle.getBoolean("extra_key_boolean", true);
            DebugLog.infoTag("player_dev","change all scroll state:"+isEnable);
            setSlidingEnabled(isEnable);
            viewPager.setPagingEnabled(isEnable);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
         // Default true: if the preference was never stored, back sends event 111 with a null
         // bundle to the facade instead of finishing.
         boolean isFirstExit = PrefsStore.getBool("is_first_exit_short_video", true);
        if(isFirstExit){//第一次退出短视频
        	playerFacade.dispatchEvent(111, null);
        }else{
        	super.onBackPressed();
        }
    }

    @Override
    protected void onSetActivityOuterAnimal() {
        if (customExitAnim) {
            overridePendingTransition(R.anim.x, R.anim.y );
        } else {
            super.onSetActivityOuterAnimal();
        }
    }

    private class PlayerPagerAdapter extends FragmentPagerAdapter {
        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = classifies.get(position);
            // Writes the page position into the entity's own bundle, which then becomes the
            // fragment's arguments. FragmentPagerAdapter calls getItem only when no fragment for
            // that position is already in the manager.
            entity.getBundle().putInt("fragment_index", position);
            return Fragment.instantiate(getActivity(), entity.getFragClass().getName(), entity.getBundle());
        }

        @Override
        public int getCount() {
            return classifies.size();
        }
    }
}
