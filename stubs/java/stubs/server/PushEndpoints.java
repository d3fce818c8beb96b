// Stand-in for the push server (push.example) and the statistics server (push.api.example), served by StubServer.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push server:
 *   GET  /Server/PushInfoServlet?userId=&packageName=&channel=   the user's next message from the data's "push"
 *        list, one a fetch, each user in the list's order, as {"type","title","content","iconLink","websiteLink",
 *        "downloadLink","advice","nextPush"} (the links are file names made absolute under /files/); an empty reply
 *        when the user has had them all; 400 without a userId
 *   POST /Server/LoginInfoServlet   the ClientInfo JSON of a start   -> "success", kept in loginInfos()
 *   POST /Server/UserInfoServlet    the DeviceInfo JSON of a device  -> "success", kept in userInfos()
 * Statistics server:
 *   POST /mine-server/report        the MineAgent report (a JSON object) -> "success", kept in reports()
 * A body that is not a JSON object gets 400 and is not kept.
 */
public final class PushEndpoints {
    private static final List<JSONObject> loginInfos = new ArrayList<JSONObject>();
    private static final List<JSONObject> userInfos = new ArrayList<JSONObject>();
    private static final List<JSONObject> reports = new ArrayList<JSONObject>();
    private static final Map<String, Integer> delivered = new HashMap<String, Integer>();

    private PushEndpoints() {
    }

    static void register(HttpServer s) {
        s.createContext("/Server/", PushEndpoints::handlePush);
        s.createContext("/mine-server/report", ex -> store(ex, reports));
    }

    /** Forgets what was stored and which messages each user has had. */
    static synchronized void reset() {
        loginInfos.clear();
        userInfos.clear();
        reports.clear();
        delivered.clear();
    }

    /** The login infos posted to /Server/LoginInfoServlet. */
    public static synchronized List<JSONObject> loginInfos() {
        return new ArrayList<JSONObject>(loginInfos);
    }

    /** The device infos posted to /Server/UserInfoServlet. */
    public static synchronized List<JSONObject> userInfos() {
        return new ArrayList<JSONObject>(userInfos);
    }

    /** The statistics reports posted to /mine-server/report. */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<JSONObject>(reports);
    }

    private static void handlePush(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Server/".length());
        if (name.equals("LoginInfoServlet"))
            store(ex, loginInfos);
        else if (name.equals("UserInfoServlet"))
            store(ex, userInfos);
        else if (name.equals("PushInfoServlet"))
            pushInfo(ex);
        else
            StubServer.sendText(ex, 404, "not found: " + ex.getRequestURI());
    }

    private static void pushInfo(HttpExchange ex) throws IOException {
        String userId = StubServer.query(ex).get("userId");
        if (userId == null || userId.isEmpty()) {
            StubServer.sendText(ex, 400, "no userId");
            return;
        }
        String base = StubServer.base(ex) + "/files/";
        String reply = "";
        try {
            JSONArray push = StubServer.data().optJSONArray("push");
            synchronized (PushEndpoints.class) {
                int next = delivered.containsKey(userId) ? delivered.get(userId) : 0;
                if (push != null && next < push.length()) {
                    JSONObject m = push.getJSONObject(next);
                    delivered.put(userId, next + 1);
                    JSONObject out = new JSONObject().put("type", m.getString("type"))
                            .put("title", m.optString("title")).put("content", m.optString("content"))
                            .put("advice", m.optString("advice")).put("nextPush", m.optInt("nextPush", 1));
                    for (String link : new String[] { "iconLink", "websiteLink", "downloadLink" })
                        if (m.has(link))
                            out.put(link, base + m.getString(link));
                    reply = out.toString();
                }
            }
        } catch (JSONException e) {
            StubServer.sendText(ex, 500, "bad push data: " + e.getMessage());
            return;
        }
        StubServer.sendText(ex, 200, reply);
    }

    private static void store(HttpExchange ex, List<JSONObject> into) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.sendText(ex, 405, "POST only");
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(StubServer.readBody(ex));
        } catch (JSONException e) {
            StubServer.sendText(ex, 400, "not a JSON object: " + e.getMessage());
            return;
        }
        synchronized (PushEndpoints.class) {
            into.add(body);
        }
        StubServer.sendText(ex, 200, "success");
    }
}
