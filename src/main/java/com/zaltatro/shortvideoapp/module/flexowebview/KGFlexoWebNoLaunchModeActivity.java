/*
 * Adds nothing to the general web activity; only the class differs.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

public class KGFlexoWebNoLaunchModeActivity extends KGFlexoWebActivity {
}
