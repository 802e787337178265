// Part of the stand-in for the app's server (StandIn): sign-in, tokens and account care (LoginProtocol, the verify codes, binding, passwords).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The account service's answers go in {"status":1,"data":...} and its refusals carry error_code and
 * error_msg (SignedProtocol.ResponseHandler). Accounts are the rows of users.json: a mobile, a
 * password, and, where a row lists "devices", the devices (the request's "mid") it has signed in
 * from; a password sign-in from another one asks for the new device check (30768 with the mobile).
 * Verify codes are kept in the "verify_codes" table ({"mobile","businessid","code"}) and printed.
 * A code that /v1/check_mobile_code passed goes on in "checked_codes".
 */
public final class AccountApi {
    /** The app's account key, from which SignedProtocol derives the key of its "p" fields. */
    private static final String APP_KEY = "YOUR_APP_KEY";
    /** Wrong passwords in a row after which a sign-in needs the captcha. */
    private static final int WRONG_PASSWORDS_BEFORE_CAPTCHA = 3;

    private final Random random = new Random();

    public AccountApi(StandIn standIn) {
        standIn.on("/mfx/login_by_token", call -> {
            JsonObject p = secret(call.param("p"));
            String token = text(p, "token");
            long user = standIn.store().userOf(token);
            if (user == 0 || user != number(p, "t_userid")) {
                return refuse(20018, "登录已过期，请重新登录");
            }
            return signedIn(standIn.store(), call, user, token);
        });
        standIn.on("/v7/login_by_pwd", call -> {
            Store store = standIn.store();
            JsonObject p2 = JsonParser.parseString(call.param("p2", "{}")).getAsJsonObject();
            JsonObject user = account(store, unescape(call.param("username", "")));
            if (user == null) {
                return refuse(30703, "账号不存在");
            }
            long id = user.get("userid").getAsLong();
            if (failures(store, id) >= WRONG_PASSWORDS_BEFORE_CAPTCHA && call.param("verifycode", "").isEmpty()) {
                return refuse(30791, "请先完成安全验证");
            }
            if (!passwordMd5(user).equals(text(p2, "pwd")) || text(p2, "pwd").isEmpty()) {
                store.list("sign_in_failures").add(StandIn.object("userid", id));
                return refuse(30702, "密码错误");
            }
            if (p2.has("mobile")) {
                Reply refused = useCode(store, text(p2, "mobile"), 2, text(p2, "code"));
                if (refused != null) {
                    return refused;
                }
                user.addProperty("mobile", text(p2, "mobile"));
            } else if (user.has("devices") && !contains(user.getAsJsonArray("devices"), call.param("mid"))) {
                return Reply.json(StandIn.object("status", 0, "error_code", 30768,
                        "error_msg", "新设备登录，请验证手机", "data", user.get("mobile").getAsString()));
            }
            for (JsonObject failure : store.where("sign_in_failures", "userid", id)) {
                store.list("sign_in_failures").remove(failure);
            }
            return signedIn(store, call, id, store.signIn(id));
        });
        // A number without an account signs up with its first code sign-in, with no sex yet (2, as the completion page sends neither).
        standIn.on("/v4/login_by_verifycode", call -> {
            Store store = standIn.store();
            JsonObject p2 = JsonParser.parseString(call.param("p2", "{}")).getAsJsonObject();
            String mobile = text(p2, "mobile");
            Reply refused = useCode(store, mobile, 5, text(p2, "code"));
            if (refused != null) {
                return refused;
            }
            JsonObject user = store.find("users", "mobile", mobile);
            if (user == null) {
                long id = 0;
                for (JsonElement row : store.list("users")) {
                    id = Math.max(id, row.getAsJsonObject().get("userid").getAsLong());
                }
                user = StandIn.object("userid", id + 1, "nickname", "", "pic", "", "sex", 2, "mobile", mobile, "password", "");
                store.list("users").add(user);
            }
            if ("1".equals(call.param("auto"))) {
                if (!user.has("devices")) {
                    user.add("devices", new JsonArray());
                }
                user.getAsJsonArray("devices").add(call.param("mid"));
            }
            long id = user.get("userid").getAsLong();
            return signedIn(store, call, id, store.signIn(id));
        });
        standIn.on("/v3/send_mobile_code", call -> {
            String mobile = call.param("mobile", "");
            if (!mobile.matches("\\d{11}")) {
                return refuse(20010, "请填写有效的手机号码");
            }
            int business = (int) call.number("businessid", 0);
            sendCode(standIn.store(), mobile, business);
            return Reply.status(StandIn.object("count", 1, "businessid", business));
        });
        standIn.on("/v1/check_mobile_code", call -> {
            JsonObject p = secret(call.param("p"));
            String mobile = call.param("mobile", "");
            int business = (int) call.number("businessid", 0);
            Reply refused = useCode(standIn.store(), mobile, business, text(p, "code"));
            if (refused == null) {
                standIn.store().list("checked_codes").add(StandIn.object("mobile", mobile, "businessid", business, "code", text(p, "code")));
            }
            return refused != null ? refused : Reply.status(new JsonObject());
        });
        // The slider captcha (code type 3) is a page of the captcha service; its SDK loads it.
        standIn.on("/v2/get_img_code_ex", call -> call.number("codetype", 0) == 3
                ? Reply.status(StandIn.object("verifykey", Long.toHexString(random.nextLong()),
                        "url", "https://" + call.host + "/v2/captcha"))
                : Reply.json(StandIn.object("status", 0, "error_code", 20020, "error_msg", "暂无图形验证码")));
        standIn.on("/get_bind", call -> {
            JsonObject user = standIn.store().find("users", "userid", call.number("userid", 0));
            if (user == null || standIn.store().userOf(call.param("token")) != user.get("userid").getAsLong()) {
                return refuse(20018, "登录已过期，请重新登录");
            }
            return Reply.status(StandIn.object("bindmobile", text(user, "mobile").isEmpty() ? 0 : 1));
        });
        standIn.on("/get_user_info", call -> {
            JsonObject user = owner(standIn.store(), call);
            return user == null ? refuse(20018, "登录已过期，请重新登录")
                    : Reply.status(StandIn.object("userid", user.get("userid"), "login_mobile", text(user, "mobile")));
        });
        // InvitedCodeProtocol.fetchInviteInfo, after sign-in: {"data": the invite code that the account entered ("invited_code" on its row, which /invited_code/report sets)}
        standIn.on("/invited_code/get", call -> {
            JsonObject user = ProfileApi.signedIn(standIn, call);
            return user == null ? refuse(20018, "登录已过期，请重新登录") : Reply.status(text(user, "invited_code"));
        });
        // InvitedCodeProtocol.submitInvitedCode, from the profile completion: the code goes on the account's row
        standIn.on("/invited_code/report", call -> {
            JsonObject user = ProfileApi.signedIn(standIn, call);
            if (user == null) {
                return refuse(20018, "登录已过期，请重新登录");
            }
            user.addProperty("invited_code", call.param("invited_code", ""));
            return Reply.status(new JsonObject());
        });
        // whether the account still has to set a password: "0" it has one
        standIn.on("/check_update", call -> {
            JsonObject user = owner(standIn.store(), call);
            return user == null ? refuse(20018, "登录已过期，请重新登录")
                    : Reply.status(passwordMd5(user).isEmpty() ? "1" : "0");
        });
        // binding a phone to an account: the account's password or token, and a code sent to the phone
        StandIn.Handler bind = call -> {
            Store store = standIn.store();
            JsonObject p = secret(call.param("p"));
            String token = call.params.containsKey("p_token") ? text(secret(call.param("p_token")), "token") : text(p, "token");
            JsonObject user = store.find("users", "userid", call.number("userid", 0));
            long id = user == null ? 0 : user.get("userid").getAsLong();
            boolean byToken = !token.isEmpty() && store.userOf(token) == id;
            boolean byPassword = !text(p, "pwd").isEmpty() && passwordMd5(user).equals(text(p, "pwd"));
            if (user == null || !byToken && !byPassword) {
                return refuse(30702, "密码错误");
            }
            String mobile = call.param("mobile", "");
            JsonObject holder = store.find("users", "mobile", mobile);
            if (holder != null && holder != user) {
                return refuse(30733, "该手机号已绑定其他账号");
            }
            Reply refused = useCode(store, mobile, 2, text(p, "code"));
            if (refused != null) {
                return refused;
            }
            user.addProperty("mobile", mobile);
            return Reply.status(StandIn.object("mobile", mobile));
        };
        standIn.on("/v1/update_login_mobile", bind);
        standIn.on("/v2/update_login_mobile", bind);
        standIn.on("/v1/update_login_mobile_yk", bind);
        // changing the bound phone (MobileChangeProtocol.updateOldMobile): "o_mobile" the account's phone,
        // "n_mobile" the new one, and in "ct" the token "t" and the codes "c", old|new: the old phone's as
        // /v1/check_mobile_code passed it (business 4), the new one's as sent for binding (business 2)
        standIn.on("/v1/update_old_mobile", call -> {
            Store store = standIn.store();
            JsonObject ct = secret(call.param("ct"));
            JsonObject user = store.find("users", "userid", call.number("userid", 0));
            if (user == null || store.userOf(text(ct, "t")) != user.get("userid").getAsLong()) {
                return refuse(20018, "登录已过期，请重新登录");
            }
            String mobile = call.param("n_mobile", "");
            JsonObject holder = store.find("users", "mobile", mobile);
            if (holder != null && holder != user) {
                return refuse(30733, "该手机号已绑定其他账号");
            }
            String[] codes = text(ct, "c").split("\\|", -1);
            JsonObject checked = null;
            for (JsonObject row : store.where("checked_codes", "mobile", text(user, "mobile"))) {
                if (row.get("businessid").getAsInt() == 4 && row.get("code").getAsString().equals(codes[0])) {
                    checked = row;
                }
            }
            if (!text(user, "mobile").equals(call.param("o_mobile", "")) || checked == null || codes.length != 2
                    || wrongCode(store, mobile, 2, codes[1]) != null) {
                return refuse(30730, "验证码错误");
            }
            store.list("checked_codes").remove(checked);
            user.addProperty("mobile", mobile);
            return Reply.status(StandIn.object("mobile", mobile));
        });
        // a new password for the old one (ModifyPasswordProtocol: "p" the old, "new_p" the new)
        standIn.on("/v1/modify_pwd", call -> {
            JsonObject user = standIn.store().find("users", "userid", call.number("userid", 0));
            if (user == null || !passwordMd5(user).equals(text(secret(call.param("p")), "pwd"))) {
                return refuse(30702, "原密码错误");
            }
            user.addProperty("password_md5", text(secret(call.param("new_p")), "new_pwd"));
            return Reply.status(new JsonObject());
        });
        // the account service's page for a forgotten password, which RetrievepwdActivity shows: the
        // phone gets a code (business 3), and the code sets the new password
        standIn.on("/forget.php", call -> {
            Store store = standIn.store();
            String mobile = call.param("mobile", "");
            String act = call.param("act", "html");
            String note = "";
            if ("send".equals(act)) {
                if (store.find("users", "mobile", mobile) == null) {
                    note = "该手机号未注册";
                } else {
                    sendCode(store, mobile, 3);
                    note = "验证码已发送";
                }
            } else if ("reset".equals(act)) {
                note = call.param("password", "").length() < 6 ? "密码至少6位"
                        : wrongCode(store, mobile, 3, call.param("code", ""));
                if (note == null) {
                    store.find("users", "mobile", mobile).addProperty("password_md5", md5(call.param("password")));
                    return Reply.text("text/html; charset=utf-8", page("密码已重置，请用新密码登录", ""));
                }
            }
            return Reply.text("text/html; charset=utf-8", page(note, mobile));
        });
    }

    /** A new code for the mobile and business, kept and printed as the phone would show it. */
    private void sendCode(Store store, String mobile, int business) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.list("verify_codes").add(StandIn.object("mobile", mobile, "businessid", business, "code", code));
        System.out.println("stand-in: verify code " + code + " sent to " + mobile + " (business " + business + ")");
    }

    /** The forgotten-password page: the phone's code, then the code and the new password. */
    private static String page(String note, String mobile) {
        return "<html><head><meta charset=\"UTF-8\"><title>手机找回密码</title></head><body>"
                + "<p>" + note + "</p>"
                + "<form method=\"post\" action=\"/forget.php\"><input type=\"hidden\" name=\"act\" value=\"send\">"
                + "<input name=\"mobile\" value=\"" + mobile + "\" placeholder=\"手机号\"><button>获取验证码</button></form>"
                + "<form method=\"post\" action=\"/forget.php\"><input type=\"hidden\" name=\"act\" value=\"reset\">"
                + "<input type=\"hidden\" name=\"mobile\" value=\"" + mobile + "\"><input name=\"code\" placeholder=\"验证码\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"新密码\"><button>重置密码</button></form></body></html>";
    }

    /** The md5 of the account's password ("password" plain, or "password_md5" once changed here), or "". */
    static String passwordMd5(JsonObject user) throws Exception {
        if (user.has("password_md5")) {
            return text(user, "password_md5");
        }
        return text(user, "password").isEmpty() ? "" : md5(text(user, "password"));
    }

    /** The signed-in answer that LoginProtocol reads. */
    private static Reply signedIn(Store store, Call call, long id, String token) {
        JsonObject user = store.find("users", "userid", id);
        return Reply.status(StandIn.object("userid", id, "token", token,
                "username", user.has("mobile") ? user.get("mobile").getAsString() : String.valueOf(id),
                "nickname", user.get("nickname").getAsString(), "sex", user.get("sex").getAsInt(),
                "pic", ProfileApi.picture(call, user)));
    }

    /** The account of the call's "userid", when the token in its "p" signs that user in. */
    private static JsonObject owner(Store store, Call call) throws Exception {
        long id = call.number("userid", 0);
        return id != 0 && store.userOf(text(secret(call.param("p")), "token")) == id ? store.find("users", "userid", id) : null;
    }

    /** The account a sign-in names: by its mobile or its id. */
    private static JsonObject account(Store store, String name) {
        JsonObject user = store.find("users", "mobile", name);
        return user != null ? user : store.find("users", "userid", name);
    }

    /** Takes the code last sent to the mobile for the business; a refusal when it isn't that. */
    static Reply useCode(Store store, String mobile, int business, String code) {
        String wrong = wrongCode(store, mobile, business, code);
        return wrong == null ? null : refuse(wrong.equals(NO_CODE) ? 30705 : 30704, wrong);
    }

    private static final String NO_CODE = "验证码已失效，请重新获取";

    /** null when the code is the one last sent (it is then used up), else why not. */
    private static String wrongCode(Store store, String mobile, int business, String code) {
        List<JsonObject> sent = store.where("verify_codes", "mobile", mobile);
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject row = sent.get(i);
            if (row.get("businessid").getAsInt() == business) {
                if (!row.get("code").getAsString().equals(code)) {
                    return "验证码错误";
                }
                store.list("verify_codes").remove(row);
                return null;
            }
        }
        return NO_CODE;
    }

    private static int failures(Store store, long id) {
        return store.where("sign_in_failures", "userid", id).size();
    }

    static Reply refuse(int code, String message) {
        return Reply.json(StandIn.object("status", 0, "error_code", code, "error_msg", message));
    }

    /** A "p" field of SignedProtocol: AES (ECB, PKCS5) under the first 16 of md5(appKey), in hex. */
    static JsonObject secret(String hex) throws Exception {
        if (hex == null || hex.isEmpty()) {
            return new JsonObject();
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(APP_KEY).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        return JsonParser.parseString(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** SignedProtocol.escapeUnicode undone: each \\uXXXX back to its character. */
    private static String unescape(String text) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                plain.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                plain.append(text.charAt(i));
            }
        }
        return plain.toString();
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long number(JsonObject object, String name) {
        try {
            return Long.parseLong(text(object, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
