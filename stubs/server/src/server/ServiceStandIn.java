// Stand-in for the app's outside web service, which can't be had here: answers its calls from an in-memory H2 database.
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.h2.tools.RunScript;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStandIn {
    /** The version that /BPMES/version.xml offers; the app's own is 1. */
    public static volatile int version = 2;

    static final String YES = "{\"state\":\"yes\"}", PAGE = " LIMIT ? OFFSET ?";
    static final String OFFICES = "SELECT O.OPRORG_ID, O.OPRORG_NAME, O.OPRORG_ADDR, O.OPRORG_TYPE, O.OPRORG_PARENT_ID,"
            + " O.LONGITUDE, O.LATITUDE, DIST(O.LONGITUDE, O.LATITUDE, ?, ?) AS DISTANCE, (SELECT JSON_ARRAYAGG(JSON_OBJECT("
            + "'OPRORG_LIST_ID': L.OPRORG_LIST_ID, 'TEL': L.TEL, 'LEADER': L.LEADER, 'OWNER_DEP': L.OWNER_DEP)"
            + " ORDER BY L.OPRORG_LIST_ID) FROM OPRORG_LIST L WHERE L.OPRORG_ID = O.OPRORG_ID) AS DATADETAIL"
            + " FROM OPRORG O WHERE ? IN ('', O.OPRORG_PARENT_ID)";
    static final String OWNED = " WHERE ? = CASE ? WHEN '100' THEN AAC999 ELSE DWBM END AND ? IN ('', AAC999) AND ? IN ('', AAC147)";
    static final Map<String, String> PAGES = Map.of(
            "/web/WorkguidServlet1", "SELECT WORKSTEP_NAME, CONTENT AS \"办理说明\" FROM WORKSTEP WHERE WORKSTEP_ID = ?",
            "/web/WorkguidServlet2", "SELECT NOTICE_TITLE, PUBLISH_TIME AS \"发布时间\", CONTENT AS \"正文\" FROM NOTICE WHERE NOTICE_ID = ?",
            "/web/WorkguidServlet3", "SELECT NAME, BRIEF AS \"说明\" FROM KIND WHERE KIND = 'NOTES' AND ID = ?",
            "/web/WorkguidServlet4", "SELECT NAME, BRIEF AS \"简介\" FROM KIND WHERE KIND = 'ABOUT' AND ID = ?",
            "/web/WorkguidServlet5", "SELECT THEME_TITLE, TRAIN_TIME AS \"培训时间\", TRAIN_ADDR AS \"培训地点\","
                    + " SIGNUP_END_TIME AS \"报名截止\", THEME_CONTENT AS \"培训内容\" FROM TRAINING WHERE THEME_ID = ?",
            "/web/WorkguidServlet6", "SELECT COURSE_NAME, KS AS \"课时\", JYZT AS \"适用人群\", CONTENT AS \"课程介绍\" FROM COURSE WHERE COURSE_ID = ?",
            "/web/ConsumeDetails", "SELECT AAC003, AAC147 AS \"身份证号\", AAC999 AS \"个人编号\", AAE002 AS \"费款所属期\","
                    + " AAE003 AS \"对应费款所属期\", AAE019 AS \"金额\", AAZ003 AS \"类型\" FROM BCDY WHERE AAZ220 = ?",
            "/web/PayDetailServlet", "SELECT AAC003, AAC147 AS \"身份证号\", AAC999 AS \"个人编号\", AAE001 AS \"年度\","
                    + " AAE140 AS \"险种\", AAE021 AS \"金额\" FROM PAY WHERE AAZ223 = ?");

    static Connection db;
    static JSONObject req;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }

    public static HttpServer start(int port) {
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:service;DB_CLOSE_DELAY=-1");
            db.createStatement().execute("DROP ALL OBJECTS");
            for (String script : new String[] {"/schema.sql", "/data.sql"})
                RunScript.execute(db, new InputStreamReader(ServiceStandIn.class.getResourceAsStream(script), UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ServiceStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            Thread t = new Thread(server::start); // the dispatcher thread inherits daemon status from this one
            t.setDaemon(true);
            t.start();
            t.join();
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath(), type = "text/html; charset=UTF-8";
        int status = 200;
        byte[] out;
        try {
            Map<String, String> query = new HashMap<>();
            if (exchange.getRequestURI().getRawQuery() != null)
                for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
                    query.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), UTF_8));
            if (path.equals("/web/Service")) {
                type = "application/json; charset=UTF-8";
                out = service(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
            } else if (path.startsWith("/images/")) {
                type = "image/png";
                out = png(new Color(path.hashCode() & 0xFFFFFF));
            } else if (path.equals("/BPMES/version.xml")) {
                type = "text/xml; charset=UTF-8";
                out = ("<update><version>" + version + "</version><name>app.apk</name><url>http://portal.example:6809/BPMES/app.apk</url></update>").getBytes(UTF_8);
            } else if (path.equals("/BPMES/app.apk")) {
                type = "application/vnd.android.package-archive";
                out = new byte[4096];
                for (int i = 0; i < out.length; i++) out[i] = (byte) (i * 31);
            } else {
                String sql = PAGES.get(path + query.getOrDefault("TYPE", ""));
                JSONArray found = sql == null ? new JSONArray() : rows(sql, query.get("CODEID"));
                out = found.length() == 0 ? null : html(found.getJSONObject(0)).getBytes(UTF_8);
            }
            if (out == null) {
                status = 404;
                out = "not found".getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(UTF_8);
        }
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception ignored) {
        }
    }

    static String service(JSONObject request) throws Exception {
        req = request;
        int size = request.optInt("pageSize", 20), offset = (request.optInt("pageIndex", 1) - 1) * size, orderType = request.optInt("ORDER_TYPE");
        double lon = request.optDouble("LONGITUDE", 0), lat = request.optDouble("LATITUDE", 0);
        String code = request.has("code") ? field("code") : field("CODE"), who = field("LoginType");
        switch (field("BUSINESSNO")) {
            case "getIndexPic":
                return list("SELECT PICPATH FROM KIND WHERE KIND = 'BANNER' ORDER BY ID");
            case "getWorkCategory":
                return list("SELECT ID AS OWNER_DEP, NAME AS WORKGUID_NAME, BRIEF, PICPATH FROM KIND WHERE KIND = 'DEP' ORDER BY _ROWID_");
            case "GetCourseCategory":
                return list("SELECT NAME AS COURSE_NAME, BRIEF, PICPATH FROM KIND WHERE KIND = 'COURSE' ORDER BY ID");
            case "GetWORKGUID_TYPE":
                return list("SELECT ID AS WORKGUID_TYPE_ID, NAME AS WORKGUID_TYPE_NAME FROM KIND WHERE KIND = 'WGTYPE' AND OWNER_DEP = ? ORDER BY ID", field("OWNER_DEP"));
            case "GetBusiness_Type":
                return list("SELECT ID AS WORKGUID_TYPE_ID, NAME AS WORKGUID_TYPE_NAME FROM KIND WHERE KIND = 'BUS' ORDER BY ID");
            case "GetTrain_Type":
                return list("SELECT ID AS \"train_Type_ID\", NAME AS \"train_Type_Name\" FROM KIND WHERE KIND = 'TRAIN' ORDER BY ID");
            case "Get_HOSPITAL_TYPE":
                return list("SELECT ID AS TYPE_ID, NAME AS TYPE_NAME FROM KIND WHERE KIND = 'HOSP' ORDER BY ID");
            case "GET_Towns": // nearest town first, by its nearest office
                return list("SELECT K.ID AS OPRORG_ID, K.NAME AS OPRORG_NAME FROM KIND K JOIN OPRORG O ON O.OPRORG_PARENT_ID = K.ID"
                        + " WHERE K.KIND = 'TOWN' GROUP BY K.ID, K.NAME ORDER BY MIN(DIST(O.LONGITUDE, O.LATITUDE, ?, ?)), 1", lon, lat);
            case "GetMessageList":
                return list("SELECT NOTICE_ID, NOTICE_TITLE, NOTICE_DESP, PUBLISH_TIME FROM NOTICE WHERE ? IN ('', BUSINESS_TYPE)"
                        + " ORDER BY PUBLISH_TIME DESC, 1" + PAGE, field("business_type"), size, offset);
            case "GetCourse":
                return list("SELECT COURSE_ID, COURSE_NAME, COURSE_PICPATH, PUBLISH_TIME, KS, JYZT FROM COURSE WHERE ? IN ('', COURSE_TYPE)"
                        + " AND COURSE_NAME LIKE '%' || ? || '%'" + order(orderType, 101) + PAGE, field("COURSE_TYPE"), field("COURSE_NAME"), size, offset);
            case "GetWorkBy_OWNER_DEP":
                return list("SELECT WORKGUID_ID, WORKGUID_NAME, WORK_PICPATH, PUBLISH_TIME FROM WORKGUIDE WHERE OWNER_DEP = ?"
                        + " AND ? IN ('', WORKGUID_TYPE_ID) AND WORKGUID_NAME LIKE '%' || ? || '%'" + order(orderType, 101) + PAGE,
                        field("OWNER_DEP"), field("WORKGUID_TYPE_ID"), field("WORKGUID_NAME"), size, offset);
            case "GetBusinessList":
                return list("SELECT WORKGUID_ID, WORKGUID_NAME, WORK_PICPATH, PUBLISH_TIME FROM WORKGUIDE"
                        + " WHERE WORKGUID_NAME LIKE '%' || ? || '%'" + order(orderType, 101) + PAGE, field("WORKGUID_NAME"), size, offset);
            case "GetWORKSTEP_By_WORKGUID_ID":
                return list("SELECT WORKSTEP_ID, WORKGUID_ID, WORKSTEP_NAME, WORK_PICPATH, ISNAV FROM WORKSTEP WHERE WORKGUID_ID = ? ORDER BY 1", field("WORKGUID_ID"));
            case "GetOPRORG_By_WORKGUID_ID":
                return list("SELECT O.OPRORG_ID, O.OPRORG_NAME, O.OPRORG_ADDR, O.OPRORG_TYPE, L.TEL, L.LEADER, O.LONGITUDE, O.LATITUDE,"
                        + " DIST(O.LONGITUDE, O.LATITUDE, ?, ?) AS DISTANCE FROM OPRORG O JOIN OPRORG_LIST L ON L.OPRORG_ID = O.OPRORG_ID"
                        + " JOIN WORKGUIDE W ON W.OWNER_DEP = L.OWNER_DEP WHERE W.WORKGUID_ID = ? ORDER BY DISTANCE, 1" + PAGE,
                        lon, lat, field("WORKGUID_ID"), size, offset);
            case "GetOPRORG_By_TOWNS_ID":
                return list(OFFICES + order(orderType, 100) + PAGE, lon, lat, field("OPRORG_ID"), size, offset);
            case "GetOPRORG_By_DISTANCE":
                return list(OFFICES + order(orderType, 100) + PAGE, lon, lat, "", size, offset);
            case "GetBusiness_work":
                return list("SELECT W.WORKGUID_NAME AS WORKNAME FROM WORKGUIDE W JOIN OPRORG_LIST L ON L.OWNER_DEP = W.OWNER_DEP"
                        + " WHERE L.OPRORG_LIST_ID = ? AND L.OWNER_DEP = ? ORDER BY W.WORKGUID_ID" + PAGE, field("OPRORG_LIST_ID"), field("OWNER_DEP"), size, offset);
            case "Get_HOSPITAL":
                return list("SELECT H.HOSPITAL_ID, H.HOSPITAL_NAME, H.HOSPITAL_ADDRS, H.HOSPITAL_TEL, K.NAME AS HOSPITAL_TYPE, H.LONGITUDE,"
                        + " H.LATITUDE, H.PUBLISHER, H.PUBLISH_TIME, DIST(H.LONGITUDE, H.LATITUDE, ?, ?) AS DISTANCE FROM HOSPITAL H"
                        + " JOIN KIND K ON K.KIND = 'HOSP' AND K.ID = H.TYPE_ID WHERE ? IN ('', H.TYPE_ID) AND H.HOSPITAL_NAME LIKE '%' || ? || '%'"
                        + order(orderType, 101) + PAGE, lon, lat, field("TYPE_ID"), field("HOSPITAL_NAME"), size, offset);
            case "GetWIN":
                return list("SELECT WIN_NO, FINISH_NUNMS, WAIT_NUNMS, FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm') AS DATE_NOW"
                        + " FROM WIN ORDER BY 1" + PAGE, size, offset);
            // periods: "" matches all, "yyyy" the whole year; the upper bound gets "~", which sorts after every digit
            case "GetPayList":
                return list("SELECT AAZ223, AAC003, AAC147, AAC999, AAE001, AAE021 FROM PAY" + OWNED + " AND AAE001 BETWEEN ? AND ?"
                        + " ORDER BY AAE001 DESC, 1" + PAGE, code, who, field("AAC999"), field("AAC147"), field("AAE001"), field("AAE001END") + "~", size, offset);
            case "Get_DBDY":
                return list("SELECT DRID, AAC003, AAC147, AAC999, FYZE, BCJE, JSQ, JYRQ FROM DBDY" + OWNED + " AND JSQ BETWEEN ? AND ?"
                        + " ORDER BY JSQ DESC, 1" + PAGE, code, who, field("AAC999"), field("AAC147"), field("AAE001"), field("JSQEND") + "~", size, offset);
            case "Get_BCDY":
                return list("SELECT AAZ220, AAC003, AAC147, AAC999, AAE002, AAE003, AAE019, AAZ003, AAZ065, AAE813, AAE815, AIC283, AAE117 FROM BCDY" + OWNED + " AND AAE002 BETWEEN ? AND ?"
                        + " AND AAE003 BETWEEN ? AND ? ORDER BY AAE002 DESC, 1" + PAGE, code, who, field("AAC999"), field("AAC147"),
                        field("AAE001"), field("AAE002END") + "~", field("AAE003BEGIN"), field("AAE003END") + "~", size, offset);
            case "Get_Training":
                return list("SELECT THEME_ID, THEME_TYPE, THEME_TITLE, THEME_CONTENT, TRAIN_TIME, TRAIN_ADDR, SIGNUP_END_TIME, PUBLISHER,"
                        + " PUBLISH_TIME, DESP FROM TRAINING WHERE ? IN ('', THEME_TYPE) ORDER BY PUBLISH_TIME DESC, 1" + PAGE, field("train_type"), size, offset);
            case "Get_Training_BY_THEME_ID_COMPANY_CODE":
                return list("SELECT SIGNUP_ID, PERSON_NAME, PERSON_CARDID, SIGNUP_TIME FROM SIGNUP WHERE THEME_ID = ? AND CODE = ? ORDER BY 1" + PAGE,
                        field("THEME_ID"), code, size, offset);
            case "ADD_Training":
                if (rows("SELECT SIGNUP_ID FROM SIGNUP WHERE THEME_ID = ? AND CODE = ? AND PERSON_CARDID = ?",
                        field("THEME_ID"), code, field("PERSON_CARDID")).length() > 0)
                    return no("该人员已报名此培训");
                update("INSERT INTO SIGNUP(THEME_ID, CODE, PERSON_NAME, PERSON_CARDID, SIGNUP_TIME)"
                        + " VALUES(?, ?, ?, ?, FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'))", field("THEME_ID"), code, field("PERSON_NAME"), field("PERSON_CARDID"));
                return YES;
            case "ADD_Feedback":
                update("INSERT INTO FEEDBACK(CODE, LOGIN_TYPE, CONTENT) VALUES(?, ?, ?)", code, who, field("content"));
                return YES;
            case "Get_desire":
                return list("SELECT D.DESIRE_ID, C.COURSE_NAME, C.COURSE_PICPATH FROM DESIRE D JOIN COURSE C ON C.COURSE_ID = D.COURSE_ID"
                        + " WHERE D.CODE = ? ORDER BY 1" + PAGE, code, size, offset);
            case "Getcourse_pj": // the user's chosen courses not yet rated
                return list("SELECT D.DESIRE_ID, C.COURSE_NAME, C.COURSE_PICPATH FROM DESIRE D JOIN COURSE C ON C.COURSE_ID = D.COURSE_ID"
                        + " WHERE D.CODE = ? AND D.ZZAP IS NULL ORDER BY 1" + PAGE, code, size, offset);
            case "ADD_Desire":
                if (rows("SELECT DESIRE_ID FROM DESIRE WHERE CODE = ? AND COURSE_ID = ?", code, field("COURSE_ID")).length() > 0)
                    return no("该课程已在意向中");
                update("INSERT INTO DESIRE(CODE, LOGIN_TYPE, COURSE_ID, YXCXRQ) VALUES(?, ?, ?, ?)", code, who, field("COURSE_ID"), field("YXCXRQ"));
                return YES;
            case "DELETE_desire":
                return update("DELETE FROM DESIRE WHERE DESIRE_ID = ?", field("DESIRE_ID")) > 0 ? YES : no("记录不存在");
            case "ADD_course_pj":
                return update("UPDATE DESIRE SET ZZAP = ?, JXGL = ?, JXHJ = ?, SKSJ = ?, SKNR = ?, SZLL = ?, PL = ? WHERE DESIRE_ID = ?"
                        + " AND CODE = ? AND ZZAP IS NULL", field("ZZAP"), field("JXGL"), field("JXHJ"), field("SKSJ"), field("SKNR"), field("SZLL"), field("PL"),
                        field("DESIRE_ID"), code) > 0 ? YES : no("该课程已评价");
            case "checkReg":
                if (rows("SELECT CODE FROM USERS WHERE CODE = ?", code).length() > 0) return no("该编号已注册");
                update("INSERT INTO USERS VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)", code, field("TYPE"),
                        field("TYPE").equals("100") ? field("CARDID") : field("PASSWORD"), field("NAME"), field("CARDID"), field("MOBILE"), field("EMAIL"),
                        field("HJSZD"), field("LXDZ"), field("JYZT"));
                return YES;
            case "checkLogin": // a personal login's password is the ID card number, stored as PASSWORD
                JSONArray user = rows("SELECT 'yes' AS \"state\", CODE, LJPJ, NAME, MOBILE, EMAIL, CASE JYZT WHEN '1' THEN '失业'"
                        + " WHEN '2' THEN '就业' ELSE JYZT END AS JYZT FROM USERS WHERE CODE = ? AND PASSWORD = ? AND LOGIN_TYPE = ?",
                        field("UserName"), field("PASSWORD"), who);
                return user.length() > 0 ? user.get(0).toString() : no("用户名或密码错误");
            default:
                return no("未知业务 " + field("BUSINESSNO"));
        }
    }

    static String field(String key) {
        return req.optString(key);
    }

    static String order(int orderType, int byTime) {
        return orderType == byTime ? " ORDER BY PUBLISH_TIME DESC, 1" : " ORDER BY CLICK_COUNT DESC, 1";
    }

    static String no(String msg) throws Exception {
        return new JSONObject().put("state", "no").put("errorMsg", msg).toString();
    }

    static String list(String sql, Object... params) throws Exception {
        return new JSONObject().put("state", "yes").put("data", rows(sql, params)).toString();
    }

    static PreparedStatement prepare(String sql, Object... params) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
        return st;
    }

    static int update(String sql, Object... params) throws Exception {
        try (PreparedStatement st = prepare(sql, params)) {
            return st.executeUpdate();
        }
    }

    /** Each row becomes an object keyed by column label; coordinates and LJPJ stay numbers, DISTANCE (metres) becomes text. */
    static JSONArray rows(String sql, Object... params) throws Exception {
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            JSONArray result = new JSONArray();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String label = rs.getMetaData().getColumnLabel(i);
                    double metres = label.equals("DISTANCE") ? rs.getDouble(i) : 0;
                    row.put(label, label.equals("DISTANCE") ? (metres < 1000 ? Math.round(metres) + "米" : String.format(Locale.ROOT, "%.1f公里", metres / 1000))
                            : Set.of("LONGITUDE", "LATITUDE", "LJPJ").contains(label) ? rs.getObject(i)
                            : rs.getString(i) == null ? "" : rs.getString(i));
                }
                result.put(row);
            }
            return result;
        }
    }

    static String html(JSONObject row) throws Exception {
        Iterator<String> keys = row.keys();
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body><h3>" + row.get(keys.next()) + "</h3>");
        while (keys.hasNext()) {
            String key = keys.next();
            page.append("<p><b>").append(key).append("：</b>").append(row.get(key)).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = img.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Great-circle distance in metres; H2 calls it as DIST (schema.sql). */
    public static double dist(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
