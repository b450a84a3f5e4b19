package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.adssp.server.util.UserUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Images sent to the clients: files as Base64, the signed-in user's directory photo and the
 * mobile app's logo (a file under webapps/adssp named by the SyM parameter MOBILE_APP_LOGO; the
 * app's own logo when none is set).
 */
public class ImageUtil
{
    private static final String MOBILE_APP_LOGO = "MOBILE_APP_LOGO"; // NO I18N

    /** The file's content as Base64; null when the file cannot be read. */
    public static String getBase64Image(String path)
    {
        try {
            File file = new File(path);
            return file.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The thumbnailPhoto of the session's user; null when it has none. */
    public static byte[] getUserProfilePhoto(HttpServletRequest request) throws Exception
    {
        HttpSession session = request.getSession(false);
        Long loginId = session == null ? null : (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        if (loginId == null) {
            return null;
        }
        Properties user = ADAuthHandler.getLoginUserDetails(loginId);
        if (user.isEmpty()) {
            return null;
        }
        Properties photo = UserUtil.getUserObjectDetails((String) user.get("LOGIN_NAME"), (String) user.get("DOMAIN_NAME"), new String[] { "thumbnailPhoto" });
        Object value = photo.get("thumbnailPhoto");
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return value instanceof String && !((String) value).isEmpty() ? Base64.getDecoder().decode((String) value) : null;
    }

    /** The custom logo of the mobile app; null when none is set or it cannot be read. */
    public static byte[] getRawMobImage(HttpServletRequest request) throws Exception
    {
        File logo = getMobileLogo();
        return logo == null ? null : Files.readAllBytes(logo.toPath());
    }

    /** Whether the mobile app shows its own logo, no custom one being set. */
    public static boolean isDefaultLogo(HttpServletRequest request)
    {
        return getMobileLogo() == null;
    }

    private static File getMobileLogo()
    {
        String name = ADSMPersUtil.getSyMParameter(MOBILE_APP_LOGO);
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        File logo = new File(System.getProperty("server.home", ".") + File.separator + "webapps" + File.separator + "adssp", name.trim()); // NO I18N
        return logo.isFile() ? logo : null;
    }
}
