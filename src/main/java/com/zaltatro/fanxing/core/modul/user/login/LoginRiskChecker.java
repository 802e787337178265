/*
 * Login gate; AbsLoginMethod refuses a login when checkRisk returns 1.
 */
package com.zaltatro.fanxing.core.modul.user.login;

public interface LoginRiskChecker {
    int checkRisk(long kugouId);
}
