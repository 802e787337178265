/*
 * Shows one web fragment. onCreate sets up the optional share and balance-details actions from
 * intent extras, marks the extras as coming from an activity, applies the title and optional
 * transparent system bars, then adds the fragment. Back presses, resume, pause and stop are then
 * forwarded to the fragment. A title reported by the page is shown only when the intent set none.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordMainFragment;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;

import de.greenrobot.event.EventBus;

public class KGFlexoWebActivity extends BaseUIActivity {
    /**
     * A new instance is created in each onCreate and added under view id au5; the lifecycle
     * methods below forward to it.
     */
    protected KGFelxoWebFragment kgFelxoWebFragment;
    public static final String SOURCE = "source";
    /**
     * web页面需要弹出键盘
     */
    public static final String EXTRA_NEED_KEYBOARD = "extra_need_keyboard";

    //从账号申诉进入h5页面 所需的标记
    public static final String EXTRA_FROM_ACCOUNT_APPEAL = "extra_from_account_appeal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ne);
        kgFelxoWebFragment = new KGFelxoWebFragment();
        // Both top-bar setups run before the extras are read, and each does nothing unless its
        // boolean extra is true and a top bar exists.
        enableShare();
        showAccountBalance();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // These flags go into the bundle that becomes the fragment's arguments, replacing any
            // values the caller passed under the same keys.
            bundle.putBoolean("web_activity", true);
            bundle.putBoolean("felxo_fragment_has_menu", false);
            String title = bundle.getString("web_title");
            // An empty or absent web_title keeps the default title, which onReceivedTitle may
            // later replace with the page's own title.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            kgFelxoWebFragment.setArguments(bundle);

            // In transparent mode the status and navigation bars are made translucent on KITKAT,
            // and on LOLLIPOP and newer the layout extends behind the system bars.
            boolean fullPageTransparent = bundle.getBoolean("extra_full_page_transparent");
            if (fullPageTransparent) {
                // Below KITKAT no window flags are changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Clearing the translucent flags and then setting these layout flags together
                    // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets content lie under the bars while
                    // the window paints the bar backgrounds.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
            }
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // When the extras are null, the fragment is still added, just without arguments.
        trans.add(R.id.au5, kgFelxoWebFragment, null);
        // Allowing state loss means the add is not rejected with an exception if the activity
        // state was already saved.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity's default back handling never runs
        // and the fragment decides what back does.
        if (kgFelxoWebFragment != null) {
            kgFelxoWebFragment.onBackPressed();
        }
    }

    public void enableShare() {
        // getBooleanExtra defaults to false, so the share button stays hidden unless the caller
        // sets EXTRA_ENABLE_SHARE.
        if (getIntent().getBooleanExtra("EXTRA_ENABLE_SHARE", false) && getTopBar() != null) {
            final ImageView imageView = getTopBar().getActionMore();
            imageView.setImageResource(R.drawable.a_y);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != kgFelxoWebFragment) {
                        kgFelxoWebFragment.doShare();
                    }
                }
            });
        }
    }

    /**
     * 在标题栏右侧开启"明细"tab
     */
    public void showAccountBalance(){
        if(getIntent().getBooleanExtra("EXTRA_ENABLE_BALANCE",false)
                && getTopBar()!=null){
            final TextView moreTextView = getTopBar().getMoreTextView();
            moreTextView.setText("明细");
            moreTextView.setVisibility(View.VISIBLE);
            moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap first sends a tracking event, then opens the transaction record
                    // fragment in a container activity with an empty bundle.
                    BiController.getInstance().dispatch(TrackEvent.event14015);
                    SVFragContainerActivity.startFragContainer(getActivity(), TransactionRecordMainFragment.class, new Bundle());
                }
            });
        }
    }

    public void onReceivedTitle(String title) {
        // A non-empty web_title extra always wins over titles reported later, and an intent with
        // no extras also leaves the title unchanged.
        if (getIntent() != null && getIntent().getExtras() != null && TextUtils
                .isEmpty(getIntent().getExtras().getString("web_title"))) {
            setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded as onFragmentResume, while pause and stop below call the fragment's
        // own onPause and onStop.
        if (null != kgFelxoWebFragment) {
            kgFelxoWebFragment.onFragmentResume();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != kgFelxoWebFragment) {
            kgFelxoWebFragment.onPause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != kgFelxoWebFragment) {
            kgFelxoWebFragment.onStop();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected String getPageName() {
        Bundle arguments = getIntent().getExtras();
        // Returns "" both when there are no extras and when web_title is empty, never null.
        if (arguments == null) {
            return "";
        }
        String pageName = arguments.getString("web_title");
        if (TextUtils.isEmpty(pageName)) {
            return "";
        }
        return pageName;
    }
}
