package com.adventnet.sym.adsm.common.webclient.export;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * What the ADMP exports share: photo columns, cell values, the logo and handing the written file
 * to the client.
 */
public class ExportUtil
{
	/** A column of a directory photo attribute (thumbnailPhoto, jpegPhoto), whose value is an image. */
	public static boolean isPhotoAttribute(Map col)
	{
		Object ldapName = col.get("ATTRIB_LDAP_NAME");
		return "thumbnailPhoto".equalsIgnoreCase(String.valueOf(ldapName)) || "jpegPhoto".equalsIgnoreCase(String.valueOf(ldapName));
	}

	/**
	 * The value as shown in an export: a value that is a message key (stored for status-like
	 * attributes) is given in the bundle's language, any other value as it is.
	 */
	public static Object fieldCustomization(Integer attribId, String value, AdventNetResourceBundle rb, Long loginId, boolean isHtml)
	{
		return (rb == null || value == null) ? value : rb.getString(value);
	}

	/** The logo image of the export type under the web application's images, quoted. */
	public static String getLogoPath(String exportType)
	{
		String home = System.getProperty("server.home", ".");
		File logo = new File(home, "webapps" + File.separator + "adap" + File.separator + "images" + File.separator + exportType + "-export-logo.png");
		return "\"" + logo.toURI() + "\"";
	}

	/**
	 * Writes the exported file to the stream: as it is without a password, else as a zip holding
	 * it under exportFileName, encrypted with the password.
	 */
	public static void saveExportedFile(String filePath, String password, String exportFileName, OutputStream outputStream) throws Exception
	{
		File file = new File(filePath);
		if (password == null || password.isEmpty())
		{
			Files.copy(file.toPath(), outputStream);
			outputStream.flush();
			return;
		}
		File zipDir = Files.createTempDirectory("admpexport").toFile();
		try
		{
			File named = new File(zipDir, exportFileName);
			Files.copy(file.toPath(), named.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (ZipUtility.createZipFile(zipDir.getPath(), "export", named.getPath(), password) != ZipUtility.SUCCESS)
			{
				throw new Exception("Unable to zip " + filePath);
			}
			Files.copy(new File(zipDir, "export.zip").toPath(), outputStream);
			outputStream.flush();
		}
		finally
		{
			File[] files = zipDir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				files[i].delete();
			}
			zipDir.delete();
		}
	}
}
