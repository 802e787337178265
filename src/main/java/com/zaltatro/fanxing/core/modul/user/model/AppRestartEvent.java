package com.zaltatro.fanxing.core.modul.user.model;

/**
 * The app is about to restart (after a fix was applied); open screens close.
 */
public class AppRestartEvent {
}
