package com.zaltatro.fanxing.shortvideo.controller;

/**
 * A part of the record, edit or publish screen that follows its activity's lifecycle. The
 * activity forwards each callback; a part overrides only those it needs.
 */
public interface Controller {

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onBackPressed() {
    }
}
