/*
 * Login method kinds with numeric values; AbsLoginMethod stores the value as the login type for
 * every kind except THIRD.
 */
package com.zaltatro.fanxing.core.modul.user.login;

public interface ILoginMethod {
    public enum Method{
        /** 通过第三方登录：QQ、微信、微博帐号登录 */
        THIRD(0),
        /** 通过账号及密码(或者手机验证码)登录 */
        ACCOUNT(2),
        /** 通过kugouId和token登录 */
        TOKEN(4),
        /** 通过手机号和验证码登录（手机验证码登录）*/
        MOBILE(5),
        /** 一键登录 */
        KG_FAST(6),
        /** 注册 */
        REGISTER(7);

        public int getValue() {
            return value;
        }

        /**
         * Read directly by AbsLoginMethod as well as through getValue.
         */
        int value;
        Method(int value){
            this.value = value;
        }
    }

    Method getMethod();

    void execute();
}
