/*
 * Holds one lazily created singleton, built under synchronization on first access of instance.
 */
package com.zaltatro.collegeshortvideo.kotlin

class KtSingleInstance private constructor() {
    companion object {
        val instance: KtSingleInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KtSingleInstance() }
    }
}
