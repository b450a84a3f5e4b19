package com.adventnet.sym.adsm.common.webclient.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.adventnet.sym.adsm.common.webclient.layout.FcExecuteFormBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.json.JSONObject;

/**
 * Helpers of the web handlers.
 */
public final class ClientUtil {

    private ClientUtil() {
    }

    /** The layout form the request works on, from its domainName parameter. */
    public static FcExecuteFormBean getBeanFromRequest(HttpServletRequest request) {
        return new FcExecuteFormBean(request.getParameter("domainName"));
    }

    /**
     * The file uploaded in the multipart field, saved under a temporary folder with its original
     * name; null when the request carries no such file.
     */
    public static File getFileFromRequest(HttpServletRequest request, String fieldName) throws Exception {
        Part part = request.getPart(fieldName);
        if (part == null || part.getSubmittedFileName() == null || part.getSubmittedFileName().isEmpty()) {
            return null;
        }
        String name = new File(part.getSubmittedFileName()).getName();
        File dir = Files.createTempDirectory("upload").toFile();
        File file = new File(dir, name);
        try (InputStream in = part.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * The text made safe inside a JavaScript string or a script block: backslash, quotes, angle
     * brackets, ampersand and line breaks become escapes (\\, \', \u003c ...). Null stays null.
     */
    public static String scriptEscape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '<': out.append("\\u003c"); break;
                case '>': out.append("\\u003e"); break;
                case '&': out.append("\\u0026"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Writes the object as the JSON body of the response (UTF-8, application/json). */
    public static void writeJSONResponse(HttpServletResponse response, JSONObject body) throws IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        writer.write(body.toString());
        writer.flush();
    }

    /** Same as writeJSONResponse; the name the self-service handlers use. */
    public static void setJSONElement(HttpServletResponse response, JSONObject body) throws IOException {
        writeJSONResponse(response, body);
    }

    /** The text of the web application's file (path under the application folder, then the name); empty when there is none. */
    public static String outWriter(HttpServletRequest request, String path, String fileName) {
        File file = new File(new File(System.getProperty("server.home", "."), "webapps/adap/" + path), fileName);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
