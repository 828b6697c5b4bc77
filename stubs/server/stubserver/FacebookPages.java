// Stands in for the Facebook sign-in pages under https://accounts.example/ that
// ui.setting.FacebookWebViewFragment loads: instead of Facebook's own sign-in, the page asks for
// a Facebook name (query parameter "fb"), links it to a platform account and redirects to the
// callback URL .../m/home?... that the fragment's web view client reads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import stubserver.PlatformServer.App;
import stubserver.PlatformServer.Refused;
import stubserver.PlatformServer.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * toFBLogin?appId=&fb= signs in the Facebook account (made on first use, source 1) and
 * redirects to /m/home?userId=&token=, or ?message= on failure. toFBBind and toFBComplete
 * (userId, appId, token, fb) link the name to the signed-in account, or turn the guest into a
 * Facebook account, and redirect to /m/home?error=0&facebook=, or error=code&message=. Without
 * fb the page is a form asking for it. Runs under the PlatformServer class lock.
 */
final class FacebookPages {
    private static final String CALLBACK = "https://accounts.example/m/home?";

    private FacebookPages() {
    }

    static void handle(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        if (path.equals("/m/home")) {
            page(exchange, "<p>Signed in. You may close this page.</p>");
            return;
        }
        String fb = q.get("fb");
        if (fb == null || fb.trim().isEmpty()) {
            StringBuilder form = new StringBuilder("<form method=\"get\" action=\"" + path + "\">");
            for (Map.Entry<String, String> param : q.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(html(param.getKey()))
                        .append("\" value=\"").append(html(param.getValue())).append("\">");
            }
            page(exchange, form.append("Facebook name: <input name=\"fb\"> <button>Sign in</button></form>").toString());
            return;
        }
        fb = fb.trim();
        String location;
        try {
            App app = PlatformServer.apps.get(Integer.parseInt(q.get("appId")));
            if (app == null) {
                throw new Refused(1, "unknown app");
            }
            if (path.equals("/toFBLogin")) {
                User user = PlatformServer.byFacebook(fb);
                if (user == null) {
                    user = PlatformServer.newUser(1);
                    user.facebook = fb;
                    user.nickName = fb;
                }
                location = CALLBACK + "userId=" + user.userId + "&token=" + PlatformServer.login(app, user);
            } else {
                User user = PlatformServer.authorized(app, q.get("userId"), q.get("token"));
                User owner = PlatformServer.byFacebook(fb);
                if (owner != null && owner != user) {
                    throw new Refused(1, "this Facebook account is linked to another account");
                }
                if (path.equals("/toFBBind")) {
                    user.facebook = fb;
                } else if (path.equals("/toFBComplete")) {
                    if (user.source != -1) {
                        throw new Refused(1, "only a guest account can be completed");
                    }
                    user.source = 1;
                    user.facebook = fb;
                    user.nickName = fb;
                    PlatformServer.guests.values().remove(user.userId);
                } else {
                    throw new Refused(1, "unknown page");
                }
                location = CALLBACK + "error=0&facebook=" + encode(fb);
            }
        } catch (Refused e) {
            location = CALLBACK + (path.equals("/toFBLogin") ? "" : "error=" + e.code + "&") + "message=" + encode(e.getMessage());
        } catch (NumberFormatException e) {
            location = CALLBACK + (path.equals("/toFBLogin") ? "" : "error=1&") + "message=" + encode("bad request");
        }
        exchange.getResponseHeaders().set("Location", location);
        PlatformServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        PlatformServer.send(exchange, 200, "text/html; charset=UTF-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
