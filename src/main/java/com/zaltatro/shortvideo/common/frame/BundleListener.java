/*
 * A view lifecycle contract that can also be handed an Android Bundle.
 */
package com.zaltatro.shortvideo.common.frame;

import android.os.Bundle;

public interface BundleListener extends ViewLifecycle {
    void receiveBundle(Bundle bundle);
}
