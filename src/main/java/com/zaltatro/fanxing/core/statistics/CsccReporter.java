/*
 * Static reporting entry point that takes a CsccEntity and a sync flag.
 */
package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

public class CsccReporter {
    /**
     * 上报cscc统计信息，当前为空实现
     */
    public static void report(CsccEntity entity, boolean sync) {
    }
}
