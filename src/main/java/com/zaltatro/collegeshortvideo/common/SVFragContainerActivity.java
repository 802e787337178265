/*
 * Generic host activity that shows one fragment chosen by class name. The static starters put the
 * fragment class, a title and any caller arguments in the intent, and onCreate creates that class
 * by reflection inside the R.id.aw6 container. Results delivered to the activity are passed on to
 * the fragment in that container.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.PageSource;

public class SVFragContainerActivity extends BaseUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.o9);

        //获取fragment的className并且构建实例，动态添加到此activity
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so a new one is
        // built only when the container is still empty.
        Fragment fragment = fm.findFragmentById(R.id.aw6);
        String fragClz = getIntent().getStringExtra("KEY_FRAG_CLASS");
        if (fragment == null && !TextUtils.isEmpty(fragClz)) {
            try {
                // Needs a public no-argument constructor. Any failure here, including a class that
                // is not a Fragment, is caught below and leaves the container empty.
                fragment = (Fragment) Class.forName(fragClz).newInstance();
                //继承参数
                fragment.setArguments(getIntent().getExtras());
                fm.beginTransaction().add(R.id.aw6, fragment).commitAllowingStateLoss();
                //添加，页面统计pageSource
                if (fragment instanceof PageSource) {
                    pushSource(((PageSource) fragment));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //将结果转交给当前fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.aw6);
        if (fragment != null) {
            // Forwarded by hand, so the hosted fragment sees results for requests the activity
            // made.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startFragContainer(Context context, Class fragClz, Bundle outArgs) {
        // Starts the container with an empty title.
        startFragContainerWithTitle(context, fragClz, "", outArgs);
    }

    public static void startFragContainerWithTitle(Context context, Class fragClz, String title, Bundle outArgs) {
        Intent intent = new Intent(context, SVFragContainerActivity.class);
        // Caller arguments go in first, so the KEY_FRAG_CLASS and KEY_FRAG_TITLE values written
        // afterwards replace any keys of the same name in outArgs. The other starters follow the
        // same order.
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        // Android requires a new task when an activity is started from a context that is not
        // itself an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFragContainerForResult(Activity act, Class fragClz, String title, Bundle outArgs, int requestCode) {
        Intent intent = new Intent(act, SVFragContainerActivity.class);
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startFragContainerForResultFromFragment(Fragment frag, Class fragClz, String title, Bundle outArgs, int requestCode) {
        Intent intent = new Intent(frag.getActivity(), SVFragContainerActivity.class);
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        frag.startActivityForResult(intent, requestCode);
    }
}
