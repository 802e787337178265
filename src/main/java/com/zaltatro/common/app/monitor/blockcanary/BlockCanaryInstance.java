/*
 * Static accessor for one shared BlockCanaryContext field.
 */
package com.zaltatro.common.app.monitor.blockcanary;

public final class BlockCanaryInstance {

    private static BlockCanaryContext instance;

    public static BlockCanaryContext getInstance(){
        return instance;
    }
}
