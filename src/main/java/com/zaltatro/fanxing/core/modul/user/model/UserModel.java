/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class UserModel {
}
