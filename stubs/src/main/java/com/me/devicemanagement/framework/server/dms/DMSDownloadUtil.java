/* Stand-in for the framework class com.me.devicemanagement.framework.server.dms.DMSDownloadUtil: downloads the files
   of a component from the download server, at the URL of the system property dms.url (a server of this machine;
   without it every download fails), as <dms.url>/<component>/<feature>. */
package com.me.devicemanagement.framework.server.dms;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSDownloadUtil {

    private static final Logger LOGGER = Logger.getLogger(DMSDownloadUtil.class.getName());
    private static final DMSDownloadUtil INSTANCE = new DMSDownloadUtil();

    public static DMSDownloadUtil getInstance() {
        return INSTANCE;
    }

    public DMSDownloadEvent downloadRequestedFileForComponent(String component, String feature, String outFileName, Object checksum, Properties headers) {
        String base = System.getProperty("dms.url");
        if (base == null) {
            return new DMSDownloadEvent(new DownloadStatus(10008, null));
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(base + "/" + component + "/" + feature).openConnection();
            if (headers != null) {
                for (String h : headers.stringPropertyNames()) {
                    con.setRequestProperty(h, headers.getProperty(h));
                }
            }
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new DMSDownloadEvent(new DownloadStatus(10010, null));
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return new DMSDownloadEvent(new DownloadStatus(10008, null));
            }
            File out = new File(outFileName);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new DMSDownloadEvent(new DownloadStatus(0, con.getHeaderField("Last-Modified")));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Download of " + component + "/" + feature + " failed", e);
            return new DMSDownloadEvent(new DownloadStatus(10008, null));
        }
    }
}
