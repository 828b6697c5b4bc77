// Part of the stand-in for the platform server behind https://sdk-api.example/: the JSON API that
// net.ApiClient and pay.client.PayClient call.
package stubserver;

import stubserver.PlatformServer.App;
import stubserver.PlatformServer.Order;
import stubserver.PlatformServer.Refused;
import stubserver.PlatformServer.User;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers {"code":..,"msg":..,"result":..}: 0 success, 1 failure with a msg, 10004 a token that
 * is not the user's current one, 10010 the server under maintenance, 10013 an invalid order.
 * Every request must name a registered app and carry the sign: MD5 (lower-case hex) of the values
 * in key order followed by the app key. Runs under the PlatformServer class lock.
 */
final class PlatformApi {
    private PlatformApi() {
    }

    static String handle(String path, Map<String, String> p, Map<String, byte[]> files) {
        try {
            if (PlatformServer.maintenance) {
                throw new Refused(10010, "server under maintenance, try again later");
            }
            App app = null;
            try {
                app = PlatformServer.apps.get(Integer.parseInt(p.get("appId")));
            } catch (NumberFormatException e) {
                // no app
            }
            require(app != null, "unknown app");
            require(sign(p, app.appKey).equals(p.get("sign")), "sign error");
            return reply(0, "", answer(path, app, p, files));
        } catch (Refused e) {
            return reply(e.code, e.getMessage(), null);
        } catch (NumberFormatException e) {
            return reply(1, "bad request", null);
        }
    }

    private static Object answer(String path, App app, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "/api/tempLogin.json": {
                require(!empty(p.get("mac")), "no device");
                String device = app.appId + ":" + p.get("mac");
                Long guestId = PlatformServer.guests.get(device);
                User user = guestId == null ? null : PlatformServer.users.get(guestId);
                if (user == null || user.source != -1) {
                    user = PlatformServer.newUser(-1);
                    user.userName = "guest" + user.userId;
                    user.nickName = "Guest" + user.userId;
                    PlatformServer.guests.put(device, user.userId);
                }
                return userInfo(user, PlatformServer.login(app, user));
            }
            case "/api/sdkValidate.json": {
                User user = auth(app, p);
                if (!empty(p.get("deviceToken"))) {
                    user.deviceToken = p.get("deviceToken");
                }
                return userInfo(user, p.get("token"));
            }
            case "/api/secureLogin.json": {
                User user = PlatformServer.byAccount(decrypt(p.get("account"), app));
                require(user != null && user.password != null && user.password.equals(decrypt(p.get("password"), app)),
                        "wrong account or password");
                return userInfo(user, PlatformServer.login(app, user));
            }
            case "/api/secureRegister.json": {
                String name = decrypt(p.get("account"), app);
                String password = decrypt(p.get("password"), app);
                require(!empty(name) && !empty(password), "account and password are required");
                require(PlatformServer.byAccount(name) == null, "this account already exists");
                User user = PlatformServer.newUser(0);
                setAccount(user, name, password);
                return userInfo(user, PlatformServer.login(app, user));
            }
            case "/api/completeUser.json": {
                User user = auth(app, p);
                require(user.source == -1, "only a guest account can be completed");
                require(!empty(p.get("account")) && !empty(p.get("password")), "account and password are required");
                require(PlatformServer.byAccount(p.get("account")) == null, "this account already exists");
                setAccount(user, p.get("account"), p.get("password"));
                user.source = 0;
                PlatformServer.guests.values().remove(user.userId);
                return userInfo(user, p.get("token"));
            }
            case "/api/changeNickname.json": {
                User user = auth(app, p);
                // signed as sent: URL-encoded once more than the form encoding
                String nick = PlatformServer.decode(p.get("nickname"));
                require(!empty(nick), "nickname is empty");
                user.nickName = nick;
                return null;
            }
            case "/api/changePwd.json": {
                User user = auth(app, p);
                require(user.password != null && user.password.equals(p.get("oldPassword")), "old password is wrong");
                require(!empty(p.get("newPassword")), "new password is empty");
                user.password = p.get("newPassword");
                return null;
            }
            case "/api/removeUser.json": {
                User user = auth(app, p);
                PlatformServer.users.remove(user.userId);
                PlatformServer.tokens.keySet().removeIf(key -> key.endsWith(":" + user.userId));
                PlatformServer.guests.values().remove(user.userId);
                return null;
            }
            case "/api/sendEmailCaptcha.json": {
                User user = auth(app, p);
                String email = p.get("email");
                require(email != null && email.contains("@"), "invalid email");
                User owner = PlatformServer.byAccount(email);
                require(!"true".equals(p.get("isNew")) || owner == null || owner == user, "this email is already in use");
                PlatformServer.mailedCodes.put(email, PlatformServer.randomCode());
                return null;
            }
            case "/api/validEmailCaptcha.json": {
                User user = auth(app, p);
                checkCode(p.get("email"), p.get("captcha"));
                PlatformServer.verifiedEmails.add(user.userId + ":" + p.get("email"));
                return null;
            }
            case "/api/changeBindEmail.json": {
                User user = auth(app, p);
                String newEmail = p.get("newEmail");
                require(user.email == null || user.email.equalsIgnoreCase(p.get("oldEmail")), "the old email does not match");
                require(PlatformServer.verifiedEmails.remove(user.userId + ":" + newEmail), "the new email is not verified");
                User owner = PlatformServer.byAccount(newEmail);
                require(owner == null || owner == user, "this email is already in use");
                if (user.userName != null && user.userName.equalsIgnoreCase(user.email)) {
                    user.userName = newEmail;
                }
                user.email = newEmail;
                return null;
            }
            case "/api/bindEmailWithPwd.json": {
                User user = auth(app, p);
                String email = p.get("email");
                require(!empty(p.get("password")), "password is empty");
                require(PlatformServer.verifiedEmails.remove(user.userId + ":" + email), "the email is not verified");
                User owner = PlatformServer.byAccount(email);
                require(owner == null || owner == user, "this email is already in use");
                user.email = email;
                user.password = p.get("password");
                if (user.source == -1) {
                    // a guest with an email and password is an email account
                    user.source = 0;
                    user.userName = email;
                    PlatformServer.guests.values().remove(user.userId);
                }
                return null;
            }
            case "/api/sendMailCptForFindPwd.json": {
                User user = PlatformServer.byAccount(p.get("email"));
                require(user != null && user.password != null && p.get("email").contains("@"), "no account uses this email");
                PlatformServer.mailedCodes.put(p.get("email"), PlatformServer.randomCode());
                return null;
            }
            case "/api/validMailCptForFindPwd.json":
                checkCode(p.get("email"), p.get("captcha"));
                PlatformServer.resetEmails.add(p.get("email"));
                return null;
            case "/api/resetPwdByMail.json": {
                require(PlatformServer.resetEmails.remove(p.get("email")), "the email is not verified");
                User user = PlatformServer.byAccount(p.get("email"));
                require(user != null, "no account uses this email");
                require(!empty(p.get("newPassword")), "new password is empty");
                user.password = p.get("newPassword");
                return userInfo(user, PlatformServer.login(app, user));
            }
            case "/api/unbindThirdAccount.json": {
                User user = auth(app, p);
                require("1".equals(p.get("thirdType")) && user.facebook != null, "no Facebook account is bound");
                require(user.password != null, "bind an email and password before unbinding Facebook");
                user.facebook = null;
                return null;
            }
            case "/api/uploadHeadImg.json": {
                User user = auth(app, p);
                byte[] image = files.get("avatar");
                require(image != null && image.length > 0, "no image");
                String name = user.userId + "_" + PlatformServer.randomHex(4) + ".jpg";
                PlatformServer.avatars.put(name, image);
                user.avatar = "https://sdk-api.example/avatar/" + name;
                return Collections.singletonMap("avatar", user.avatar);
            }
            case "/api/share.json": {
                User user = auth(app, p);
                require(user.facebook != null, "no Facebook account is bound");
                require(!empty(p.get("link")), "nothing to share");
                Map<String, String> share = new LinkedHashMap<>();
                share.put("userId", Long.toString(user.userId));
                share.put("facebook", user.facebook);
                for (String key : new String[] {"comment", "link", "linkPicture", "linkName", "linkDescription", "linkCaption"}) {
                    share.put(key, PlatformServer.decode(p.get(key)));
                }
                PlatformServer.record("share", share);
                return null;
            }
            case "/api/submitQuestion.json": {
                User user = auth(app, p);
                String question = PlatformServer.decode(p.get("questionContent"));
                require(!empty(question), "the question is empty");
                Map<String, String> record = new LinkedHashMap<>();
                record.put("userId", Long.toString(user.userId));
                record.put("userEmail", p.get("userEmail"));
                record.put("serverId", p.get("serverId"));
                record.put("roleId", p.get("roleId"));
                record.put("questionContent", question);
                record.put("deviceName", PlatformServer.decode(p.get("deviceName")));
                record.put("sysVersion", p.get("sysVersion"));
                PlatformServer.record("question", record);
                return null;
            }
            case "/api/clickPushMsg.json":
                require(!empty(p.get("msgId")), "no message");
                PlatformServer.record("pushClick", Collections.singletonMap("msgId", p.get("msgId")));
                return null;
            case "/api/remind.json": {
                User user = auth(app, p);
                return Collections.singletonMap("remind", app.remind && user.source == -1 ? 1 : 0);
            }
            case "/api/getAgeLimit.json":
                auth(app, p);
                return Collections.singletonMap("age", app.ageLimit);
            case "/api/getAppUrl.json": {
                require(app.csUrl != null || app.bbsUrl != null || app.assessUrl != null, "no URLs are set for this app");
                Map<String, Object> urls = new LinkedHashMap<>();
                urls.put("appId", app.appId);
                urls.put("csUrl", app.csUrl);
                urls.put("bbsUrl", app.bbsUrl);
                urls.put("assessUrl", app.assessUrl);
                urls.put("createTime", app.urlsTime);
                urls.put("updateTime", app.urlsTime);
                return urls;
            }
            case "/m/charge/getOrders.json": {
                User user = auth(app, p);
                int page = Math.max(1, Integer.parseInt(p.get("pageNo")));
                int size = Math.max(1, Integer.parseInt(p.get("pageSize")));
                List<Map<String, String>> mine = new ArrayList<>();
                for (Order order : PlatformServer.orders.values()) {
                    if (order.appId == app.appId && order.userId == user.userId) {
                        mine.add(0, orderJson(order));
                    }
                }
                int from = Math.min(mine.size(), (page - 1) * size);
                return Collections.singletonMap("datas", mine.subList(from, Math.min(mine.size(), from + size)));
            }
            case "/pay/google/createOrder.json": {
                User user = auth(app, p);
                String appOrder = p.get("appOrder");
                if (empty(appOrder)) {
                    throw new Refused(10013, "invalid order number");
                }
                for (Order order : PlatformServer.orders.values()) {
                    if (order.appId == app.appId && appOrder.equals(order.appOrder) && order.payStatus == 1) {
                        throw new Refused(10013, "this order number is already paid");
                    }
                }
                require(!empty(p.get("sku")), "no product");
                Order order = new Order(PlatformServer.nextOrderId++, app.appId, user.userId);
                order.appOrder = appOrder;
                order.sku = p.get("sku");
                order.price = Long.parseLong(p.get("price"));
                order.currency = p.get("currency");
                order.priceStr = p.get("priceStr");
                order.description = p.get("description");
                order.ext = p.get("ext");
                order.hasDetails = "true".equals(p.get("hasDetails"));
                PlatformServer.orders.put(order.orderId, order);
                return Collections.singletonMap("orderId", order.orderId);
            }
            case "/pay/google/reportPurchase.json": {
                Order order = null;
                try {
                    order = PlatformServer.orders.get(Long.parseLong(p.get("orderId")));
                } catch (NumberFormatException e) {
                    // no order
                }
                if (order == null || order.appId != app.appId || !order.sku.equals(p.get("sku")) || empty(p.get("purchaseToken"))) {
                    throw new Refused(10013, "no such order for this purchase");
                }
                if (order.payStatus == 1 && !order.purchaseToken.equals(p.get("purchaseToken"))) {
                    throw new Refused(10013, "this order is already paid by another purchase");
                }
                order.payStatus = 1;
                order.chargeStatus = 1;
                order.googleOrderId = p.get("googleOrderId");
                order.purchaseToken = p.get("purchaseToken");
                return null;
            }
            default:
                throw new Refused(1, "unknown request " + path);
        }
    }

    private static User auth(App app, Map<String, String> p) {
        return PlatformServer.authorized(app, p.get("userId"), p.get("token"));
    }

    private static void require(boolean condition, String msg) {
        if (!condition) {
            throw new Refused(1, msg);
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** A mailed code is good once. */
    private static void checkCode(String email, String code) {
        require(code != null && code.equals(PlatformServer.mailedCodes.get(email)), "wrong verification code");
        PlatformServer.mailedCodes.remove(email);
    }

    private static void setAccount(User user, String name, String password) {
        user.userName = name;
        user.nickName = name;
        user.password = password;
        if (name.contains("@")) {
            user.email = name;
        }
    }

    private static Map<String, Object> userInfo(User user, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("nickName", user.nickName);
        info.put("userName", user.userName);
        info.put("email", user.email);
        info.put("facebook", user.facebook);
        info.put("token", token);
        info.put("source", user.source);
        info.put("avatar", user.avatar);
        return info;
    }

    private static Map<String, String> orderJson(Order order) {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("id", Long.toString(order.orderId));
        json.put("appOrder", order.appOrder);
        json.put("amount", Long.toString(order.price));
        json.put("currency", order.currency);
        json.put("description", order.description);
        json.put("payStatus", Integer.toString(order.payStatus));
        json.put("chargeStatus", Integer.toString(order.chargeStatus));
        json.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.createTime)));
        json.put("originalPrice", empty(order.priceStr) ? order.price + " " + order.currency : order.priceStr);
        return json;
    }

    /** The values of every param but the sign, in key order, then the app key; MD5 hex. */
    static String sign(Map<String, String> p, String appKey) {
        List<String> keys = new ArrayList<>(p.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(p.get(key));
        }
        text.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of AES/ECB/PKCS5Padding under the last 16 characters of the app key. */
    private static String decrypt(String base64, App app) {
        require(base64 != null && app.appKey.length() >= 16, "cannot read the account");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            String key = app.appKey.substring(app.appKey.length() - 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refused(1, "cannot read the account");
        }
    }

    private static String reply(int code, String msg, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("result", result);
        return PlatformServer.GSON.toJson(reply);
    }
}
