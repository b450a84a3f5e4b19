package com.adventnet.appmanager.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Checks on what comes from outside before it reaches a file, a query or a parser: file paths kept
 * inside the server's folders, table and column names, numbers, XML without outside entities.
 */
public class AMSecurityUtil
{
    private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*");//No I18N
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";//No I18N
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The folders under the server home that files may be written to. */
    public enum AMFolders
    {
        APM_TOMCAT_FOLDER(""),
        REPORT_FILES_FOLDER("working/ReportFiles"),//No I18N
        UPDATE_QUERY_FOLDER("working/updatequeries"),//No I18N
        AMAZON_CONFIGURATIONS("conf/amazon"),//No I18N
        EKS_CONFIG_FOLDER("conf/amazon/eks"),//No I18N
        INSIGHT_RESOURCES("working/apminsight"),//No I18N
        INSIGHT_RESOURCES_JAVA("working/apminsight/agent/java"),//No I18N
        INSIGHT_RESOURCES_DOTNET("working/apminsight/agent/dotnet"),//No I18N
        APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER("working/apminsight/scripts"),//No I18N
        APMINSIGHT_TEMPLATE_SCRIPTFILES_FOLDER("conf/apminsight/scripts");//No I18N

        private final String relativePath;

        AMFolders(String relativePath)
        {
            this.relativePath = relativePath;
        }

        /** The folder under the server home; the working folder is webnms.rootdir when that is set. */
        public File getFolder()
        {
            File home = new File(System.getProperty("server.home", "."));//No I18N
            if (relativePath.startsWith("working/") && System.getProperty("webnms.rootdir") != null)//No I18N
            {
                return new File(System.getProperty("webnms.rootdir"), relativePath.substring("working/".length()));//No I18N
            }
            return relativePath.isEmpty() ? home : new File(home, relativePath);
        }

        public String getCanonicalPath() throws IOException
        {
            return getFolder().getCanonicalPath();
        }
    }

    /** The file at the path under the folder; a path that leads out of the folder is refused. */
    public static File getSecureFile(AMFolders folder, String path)
    {
        return getSecureFile(folder, path, false);
    }

    /**
     * As getSecureFile(folder, path); with absolutePath the path is taken as it stands rather than
     * under the folder, and must still lie inside it.
     */
    public static File getSecureFile(AMFolders folder, String path, boolean absolutePath)
    {
        try
        {
            File base = folder.getFolder().getCanonicalFile();
            File file = absolutePath ? new File(path) : new File(base, path);
            String canonical = file.getCanonicalPath();
            if (!canonical.equals(base.getPath()) && !canonical.startsWith(base.getPath() + File.separator))
            {
                throw new IllegalArgumentException("Path outside " + folder + " : " + path);//No I18N
            }
            return file;
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Invalid path : " + path, e);//No I18N
        }
    }

    /** The number, or an exception when the text is none. */
    public static Long parseLong(String value)
    {
        return parseLong(value, true);
    }

    /** The number; when the text is none, null, or an exception when throwError is set. */
    public static Long parseLong(String value, boolean throwError)
    {
        try
        {
            return Long.valueOf(value.trim());
        }
        catch (RuntimeException e)
        {
            if (throwError)
            {
                throw new NumberFormatException("Not a number : " + value);//No I18N
            }
            return null;
        }
    }

    /** The numbers of the list (split at the separator) joined by commas, each checked to be a number. */
    public static String splitAndParseAsLong(String values, String separator, boolean throwError)
    {
        StringBuilder sb = new StringBuilder();
        for (String value : values.split(Pattern.quote(separator)))
        {
            if (value.trim().isEmpty())
            {
                continue;
            }
            Long number = parseLong(value, throwError);
            if (number != null)
            {
                sb.append(sb.length() == 0 ? "" : ",").append(number);
            }
        }
        return sb.toString();
    }

    /** The name when it is a plain table name, else null. */
    public static String matchTableNamePattern(String name)
    {
        return name != null && NAME_PATTERN.matcher(name.trim()).matches() ? name.trim() : null;
    }

    /** The name when it is a plain column name, else null. */
    public static String matchColumnNamePattern(String name)
    {
        return matchTableNamePattern(name);
    }

    /** The comma-separated column names when each is a plain name, else null. */
    public static String matchColumnNamesPattern(String names)
    {
        if (names == null)
        {
            return null;
        }
        for (String name : names.split(","))
        {
            if (matchColumnNamePattern(name) == null)
            {
                return null;
            }
        }
        return names;
    }

    /** A random text of letters and digits. */
    public static String getAlphaNumericValue(int length)
    {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * A parser that reads no outside entities. DOCTYPE declarations and entity expansion are allowed
     * only when asked for.
     */
    public static DocumentBuilder getDocumentBuilder(boolean namespaceAware, boolean validating, boolean allowDoctype, boolean expandEntities) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(validating);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", !allowDoctype);//No I18N
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);//No I18N
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//No I18N
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//No I18N
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(expandEntities);
        return factory.newDocumentBuilder();
    }

    /** The request's path under the web application, with "." and ".." steps resolved. */
    public static String getNormalizedRequestPath(HttpServletRequest request)
    {
        String path = request.getRequestURI();
        String context = request.getContextPath();
        if (context != null && path.startsWith(context))
        {
            path = path.substring(context.length());
        }
        return URI.create(path.replace(" ", "%20")).normalize().getPath();//No I18N
    }

    /** The password of the server's trust store (javax.net.ssl.trustStorePassword). */
    public static String getAPMTrustStorePassword()
    {
        return System.getProperty("javax.net.ssl.trustStorePassword", "changeit");//No I18N
    }
}
