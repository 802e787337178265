/*
 * Variant of the fragment container that uses the R.anim.x and R.anim.y transition and turns off
 * sliding. It creates the hosted fragment through the parent's onCreate. Its starter builds the
 * same intent extras as the parent's starters, but targets this class.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;

public class SVFragContainerUpStyleActivity extends SVFragContainerActivity {

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }


    public static void startUpStyleFragContainer(Context context, Class fragClz, String title, Bundle outArgs) {
        Intent intent = new Intent(context, SVFragContainerUpStyleActivity.class);
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate has already added the fragment.
        setSlidingEnabled(false);
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return false;
    }
}
