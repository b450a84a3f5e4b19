package testutil;

import com.adventnet.db.api.RelationalAPI;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls a web API the way the REST handler joins it: the URL path's class and method from ADAPRestApiMapping,
 * the class's getInstance(), the method with a request of the given parameters; returns what it wrote.
 */
public final class HandlerCall {
    private HandlerCall() {
    }

    public static String api(String urlPath, String... paramPairs) throws Exception {
        return api(new HashMap<>(), urlPath, paramPairs);
    }

    /** The same, in a web session that holds the given attributes (e.g. the signed-in user's ADAP_AUTH_OBJ). */
    public static String api(Map<String, Object> attributes, String urlPath, String... paramPairs) throws Exception {
        List<String> mapping = sql("SELECT CLASS_NAME || ' ' || METHOD_NAME FROM ADAPRestApiMapping WHERE URL_PATH = '" + urlPath + "'");
        if (mapping.isEmpty()) {
            throw new AssertionError("no ADAPRestApiMapping row for " + urlPath);
        }
        String[] target = mapping.get(0).split(" ");
        Class<?> handler = Class.forName(target[0]);
        Object instance = handler.getMethod("getInstance").invoke(null);
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < paramPairs.length; i += 2) {
            params.put(paramPairs[i], paramPairs[i + 1]);
        }
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HandlerCall.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : none(m.getReturnType()));
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HandlerCall.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            return params.get(a[0]);
                        case "getSession":
                            return session;
                        case "getLocale":
                            return Locale.ENGLISH;
                        case "getAttribute":
                            return attributes.get(a[0]);
                        case "setAttribute":
                            return attributes.put((String) a[0], a[1]);
                        default:
                            return none(m.getReturnType());
                    }
                });
        StringWriter out = new StringWriter();
        boolean[] committed = {false};
        // a container commits the response when its writer is flushed
        PrintWriter writer = new PrintWriter(out) {
            @Override
            public void flush() {
                super.flush();
                committed[0] = true;
            }
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HandlerCall.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer
                        : m.getName().equals("getOutputStream") ? stream : m.getName().equals("isCommitted") ? committed[0] : none(m.getReturnType()));
        handler.getMethod(target[1], HttpServletRequest.class, HttpServletResponse.class).invoke(instance, request, response);
        writer.flush();
        return out + bytes.toString(StandardCharsets.UTF_8);
    }

    /** A handler's answer, which must be one JSON object and nothing after it. */
    public static JSONObject answer(String text) {
        JSONTokener tokener = new JSONTokener(text);
        JSONObject answer = new JSONObject(tokener);
        if (tokener.nextClean() != 0) {
            throw new AssertionError("more than one answer: " + text);
        }
        return answer;
    }

    private static Object none(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }

    /** Runs the statements; the first column of the last one's rows. */
    /** The statement that maps the report named like the table to the view of that name. */
    public static String reportViewMapping(String table) {
        return "INSERT INTO AUDReportCVMapping SELECT r.AUDIT_REPORT_ID, c.CV_ID FROM AUDReports r, AUDCVConfig c"
                + " WHERE r.AUDIT_REPORT_NAME = '" + table + "' AND c.CV_NAME = '" + table + "'";
    }

    /** The statement that gives the view named like the table its query: the table's rows of the report's domain. */
    public static String domainViewQuery(String table) {
        return "INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT CV_ID,"
                + " 'SELECT ${COLUMNS} FROM ${TABLE:" + table + "} WHERE ACCOUNT_DOMAIN = ''${domainName}'' AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}',"
                + " 'SELECT COUNT(*) FROM ${TABLE:" + table + "} WHERE ACCOUNT_DOMAIN = ''${domainName}'' AND ${SCRITERIA}' FROM AUDCVConfig"
                + " WHERE CV_NAME = '" + table + "'";
    }

    /** The rows of the query once it has any, within 30 s. */
    public static List<String> poll(String query) throws Exception {
        for (int i = 0; i < 60; i++) {
            List<String> rows = sql(query);
            if (!rows.isEmpty()) {
                return rows;
            }
            Thread.sleep(500);
        }
        return List.of();
    }

    public static List<String> sql(String... statements) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String q : statements) {
                out.clear();
                if (s.execute(q)) {
                    try (ResultSet rs = s.getResultSet()) {
                        while (rs.next()) {
                            out.add(rs.getString(1));
                        }
                    }
                }
            }
        }
        return out;
    }
}
