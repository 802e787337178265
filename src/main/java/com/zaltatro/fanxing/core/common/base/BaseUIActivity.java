/*
 * Re-exposes the collegeshortvideo BaseUIActivity under this package, adding no members.
 */
package com.zaltatro.fanxing.core.common.base;

public abstract class BaseUIActivity extends com.zaltatro.collegeshortvideo.common.BaseUIActivity {

}
