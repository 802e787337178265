/*
 * Hosts the school video fragment in a generic fragment container. launch passes the fragment
 * class name and the school name as the title extra. When the activity receives a new intent, it
 * reuses the fragment already shown, swaps in the new name and refreshes it instead of building a
 * new page.
 */
package com.zaltatro.shortvideoapp.module.colloge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;

public class CollegeVideoActivity extends SVFragContainerActivity {

    public static void launch(Context context, String schoolName, Bundle args) {
        Intent intent = new Intent(context, CollegeVideoActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // These two extras are put after args, so they replace any same-named keys the caller
        // supplied.
        intent.putExtra("KEY_FRAG_CLASS", CollegeVideoFragment.class.getName());
        intent.putExtra("KEY_FRAG_TITLE", schoolName);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FragmentManager fm = getSupportFragmentManager();

        Fragment f = fm.findFragmentById(R.id.aw6);
        if (f instanceof CollegeVideoFragment){
            CollegeVideoFragment fragment = (CollegeVideoFragment) f;
            String name = intent.getStringExtra("KEY_FRAG_TITLE");
            // Writes into the existing arguments bundle so that refreshSchool reads the new name;
            // this needs the fragment to already have an arguments bundle.
            fragment.getArguments().putString("KEY_FRAG_TITLE",name);
            fragment.refreshSchool();
        }
    }
}
