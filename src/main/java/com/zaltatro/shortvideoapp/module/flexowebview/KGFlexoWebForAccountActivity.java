/*
 * Its onCreate only calls the parent, so it behaves exactly like the general web activity under a
 * separate activity class.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.os.Bundle;

public class KGFlexoWebForAccountActivity extends KGFlexoWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
