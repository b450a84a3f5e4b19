/*
 * Serves the contents of a folder under the web application root, named after the servlet path,
 * either as a raw file download or as an HTML table listing its entries. GET and POST both go
 * through processRequest. It resolves the requested path, rejects anything whose canonical path
 * leaves the base folder, checks authorization against the ADAPAuthObject held in the session, and
 * then either streams the file or builds the listing through SAX events. isAuth is used twice:
 * once for the requested path, and again for each subfolder shown in a listing of a folder named
 * "schedule-reports".
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ADAPDirListServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	processRequest(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) {

	StringBuilder fileLocation = new StringBuilder();
	// The base folder is the web root plus the servlet path with its slashes removed. The path
	// info is then appended with the platform's separators. For example, servlet path "/schedule-reports" with
	// info "/corp/a.pdf" gives root + "schedule-reports\corp\a.pdf" on Windows.
	fileLocation.append(request.getServletContext().getRealPath(""));
	fileLocation.append(request.getServletPath().replace("/", ""));
	File baseFolder = new File(fileLocation.toString());
	fileLocation.append(request.getPathInfo().replace("/", File.separator));

	File requestedfolder = new File(fileLocation.toString());

	// The containment check runs before authorization, so a path outside the base folder gets 404
	// without the session being examined.
	if (!isInsideFolder(baseFolder, requestedfolder)) {
	    try {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    return;
	}

	// With generateHtml false, isAuth judges the request's own path info rather than the folder
	// name.
	Boolean isuserAuthorized = isAuth(request, requestedfolder, false);
	if (!isuserAuthorized) {
	    try {
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    return;
	}

	OutputStream responseOutputStream = null;
	try {
	    responseOutputStream = response.getOutputStream();

	    // Anything that is not a plain file, including a directory, is rendered as a listing.
	    if (requestedfolder.isFile()) {
		downloadfile(requestedfolder, responseOutputStream, response);
	    } else {
		generateHtml(requestedfolder, request, responseOutputStream, response);
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (responseOutputStream != null) {
		    responseOutputStream.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Both paths are made canonical so ".." segments and links are resolved before comparing. The
     * separator is added to the prefix so that a sibling such as base "C:\web\schedule-reports"
     * and file "C:\web\schedule-reports-old\x" is rejected even though the file path begins with
     * the base text. The base folder itself counts as inside. Any IOException is treated as
     * outside.
     */
    private static boolean isInsideFolder(File baseFolder, File file) {
	try {
	    String basePath = baseFolder.getCanonicalPath();
	    String filePath = file.getCanonicalPath();
	    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	    return filePath.equals(basePath) || filePath.startsWith(basePrefix);
	} catch (IOException e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * The comma-separated delegated list, for example "corp,sales", becomes a list that is checked
     * against domainName through RestAPIHandler. Only a final status of 200 grants access. A 401
     * from the local check triggers a second check in the cloud domains, whose result then
     * decides.
     */
    private static Boolean checkIfDomainPresent(String delegatedDomain, String domainName) {

	Boolean isPresent = false;

	String[] domains = delegatedDomain.split(",");
	ArrayList<String> domainsList = new ArrayList<String>(Arrays.asList(domains));

	int returnCode = RestAPIHandler.getInstance().checkDomainAccess(domainName, domainsList);
	if (returnCode == HttpServletResponse.SC_UNAUTHORIZED) {
	    // in case local domain is not available then check in cloud domain
	    returnCode = RestAPIHandler.getInstance().checkCloudDomainAccess(domainName, domainsList);
	}

	isPresent = (returnCode == HttpServletResponse.SC_OK);

	return isPresent;
    }

    /**
     * Picks a role action id for the request and grants access only when the user's access map
     * holds a value of at least 1 for it. A missing ADAP_AUTH_OBJ attribute is not handled here,
     * so callers depend on the session already holding it.
     */
    private static Boolean isAuth(HttpServletRequest request, File requestedfolder, Boolean generateHtml) {

	HttpSession session = request.getSession();
	ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");

	HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
	HashMap<String, Object> details = authObject.getLoginUserDetails();

	String path = request.getServletPath();
	Long actionId = 0L;

	if (path.contains("/schedule-reports")) {
	    String filePath = request.getPathInfo();

	    if (generateHtml) {
		// In listing mode the path is rebuilt from the folder name, so subfolder "corp" becomes
		// "/corp/" and is checked as domain "corp".
		filePath = "/" + requestedfolder.getName() + "/";
	    }

	    // The root of the reports folder is granted only if it directly holds at least one plain
	    // file; a folder holding only subfolders, or nothing, is refused.
	    if (filePath.equalsIgnoreCase("/")) {
		File[] fileList = requestedfolder.listFiles();
		Boolean flag = false;

		for (int i = 0; i < fileList.length; i++) {
		    if (fileList[i].isFile()) {
			flag = true;
			break;
		    }
		}
		if (!flag) {
		    return false;
		}

		actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3014");

	    } else if (filePath.indexOf("/") != filePath.lastIndexOf("/")) {
		// The first segment is taken as the domain. For "/corp/a.pdf", substring(1) is
		// "corp/a.pdf", whose first slash is at index 4, so substring(1, 5) gives "corp".
		String domainName = filePath.substring(1, filePath.substring(1).indexOf("/") + 1);

		String delegetedDomain = (String) details.get("DELEGATED_DOMAIN");
		// Users delegated to all domains, under either stored text, skip the per-domain check.
		if (!(delegetedDomain.equals("All Domains") || delegetedDomain.equals("adap.common.text.All_Domains"))) {
		    if (!checkIfDomainPresent(delegetedDomain, domainName)) {
			return false;
		    }
		}

		actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3014");

	    } else {
		// A path with a single slash, such as "/a.pdf", gets the same action with no domain check.
		actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3014");
	    }
	} else {
	    // Any servlet path not containing "/schedule-reports" uses a different action key.
	    actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:1013");
	}

	Integer accessProvided = actionAccesses.get(actionId);

	// A user with no entry for the action is refused in the same way as one with level 0.
	if (accessProvided == null || accessProvided < 1) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Uses an identity transformer handler from the JAXP factory, so each SAX event becomes
     * serialized markup on the response stream. The content type is set before any output is
     * written. On a SAX or configuration error the stack trace is printed and whatever was already
     * written stays in the response.
     */
    private static void generateHtml(File requestedfolder, HttpServletRequest request, OutputStream responseOutputStream, HttpServletResponse response) {

	response.setContentType("text/html");
	try {
	    StreamResult streamResult = null;
	    streamResult = new StreamResult(responseOutputStream);

	    TransformerHandler tHandler = null;
	    SAXTransformerFactory saxFactory = null;

	    saxFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
	    tHandler = saxFactory.newTransformerHandler();
	    tHandler.setResult(streamResult);
	    tHandler.startDocument();

	    AttributesImpl outerTableAttr = new AttributesImpl();
	    outerTableAttr.addAttribute("", "", "width", "", "100%");
	    outerTableAttr.addAttribute("", "", "cellspacing", "", "0");
	    outerTableAttr.addAttribute("", "", "cellpadding", "", "5");
	    outerTableAttr.addAttribute("", "", "align", "", "center");
	    tHandler.startElement("", "", "table", outerTableAttr);

	    tHandler.startElement("", "", "tbody", null);

	    // The header row must come before the entry rows so that its three columns line up with
	    // the name, size and last-modified cells emitted for each entry.
	    generateHeaders(tHandler);

	    listFilesForFolder(requestedfolder, tHandler, request);

	    tHandler.endElement("", "", "tbody");
	    tHandler.endElement("", "", "table");
	    tHandler.endDocument();
	} catch (SAXException | TransformerConfigurationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Writes one bold row whose columns, in order, match the cells written by fillname, fillSize
     * and fillLastModified.
     */
    private static void generateHeaders(TransformerHandler tHandler) throws SAXException {
	tHandler.startElement("", "", "tr", null);
	{
	    // file name
	    tHandler.startElement("", "", "td", null);
	    {
		tHandler.startElement("", "", "font", null);
		{
		    tHandler.startElement("", "", "strong", null);
		    {
			tHandler.characters("Filename".toCharArray(), 0, "Filename".length());
		    }
		    tHandler.endElement("", "", "strong");
		}
		tHandler.endElement("", "", "font");
	    }
	    tHandler.endElement("", "", "td");

	    // file size
	    tHandler.startElement("", "", "td", null);
	    {
		tHandler.startElement("", "", "font", null);
		{
		    tHandler.startElement("", "", "strong", null);
		    {
			tHandler.characters("Size".toCharArray(), 0, "Size".length());
		    }
		    tHandler.endElement("", "", "strong");
		}
		tHandler.endElement("", "", "font");
	    }
	    tHandler.endElement("", "", "td");

	    // last modified
	    tHandler.startElement("", "", "td", null);
	    {
		tHandler.startElement("", "", "font", null);
		{
		    tHandler.startElement("", "", "strong", null);
		    {
			tHandler.characters("Last Modified".toCharArray(), 0, "Last Modified".length());
		    }
		    tHandler.endElement("", "", "strong");
		}
		tHandler.endElement("", "", "font");
	    }
	    tHandler.endElement("", "", "td");
	}
	tHandler.endElement("", "", "tr");
    }

    /**
     * Chooses the content type and disposition from the extension. pdf, html and xml are shown
     * inline, while xlsx, csv and zip are sent as attachments with a URL-encoded filename. Any
     * other extension falls to the default branch, whose filename is not encoded. The file is then
     * copied to the response one byte at a time.
     */
    private static void downloadfile(File requestedfolder, OutputStream responseOutputStream, HttpServletResponse response) {

	FileInputStream fileInputStream = null;

	try {
	    String fileType = getFileExtension(requestedfolder);

	    switch (fileType) {
	    case "pdf":
		response.setContentType("application/pdf");
		response.addHeader("Content-Disposition", "inline;");
		break;
	    case "xlsx":
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		response.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
		break;
	    case "csv":
		response.setContentType("text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
		break;
	    case "html":
		response.setContentType("text/html");
		response.addHeader("Content-Disposition", "inline;");
		break;
	    case "xml":
		response.setContentType("text/xml");
		response.addHeader("Content-Disposition", "inline;");
		break;
	    case "zip":
		response.setContentType("application/zip");
		response.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
		break;
	    default:
		response.setContentType("application/application/octet-stream");
		response.addHeader("Content-Disposition", "attachment; filename=" + requestedfolder.getName());
		break;
	    }

	    // The length is cast to int, so the header matches the file only for sizes up to
	    // Integer.MAX_VALUE bytes.
	    response.setContentLength((int) requestedfolder.length());

	    fileInputStream = new FileInputStream(requestedfolder);
	    int bytes;
	    while ((bytes = fileInputStream.read()) != -1) {
		responseOutputStream.write(bytes);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (fileInputStream != null) {
		    fileInputStream.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or whose
     * only dot is the first character such as ".hidden", gives "", which downloadfile sends
     * through its default branch. Case is kept, so "A.PDF" yields "PDF" and also lands in the
     * default branch.
     */
    private static String getFileExtension(File file) {
	String fileName = file.getName();
	if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
	    return fileName.substring(fileName.lastIndexOf(".") + 1);
	} else {
	    return "";
	}
    }

    private static void listFilesForFolder(File requestedfolder, TransformerHandler tHandler, HttpServletRequest request) throws SAXException {
	// Entries are written in the order that listFiles returns them.
	for (final File fileEntry : requestedfolder.listFiles()) {
	    tHandler.startElement("", "", "tr", null);
	    {

		// Each link starts from the current servlet path plus path info as encoded by
		// ReportSchedulerUtil, with every "%2F" in that result replaced by a backslash; the entry
		// name is appended after it.
		StringBuilder href = new StringBuilder(
			ReportSchedulerUtil.encodeURL(request.getServletPath() + request.getPathInfo()).replace("%2F", "\\"));

		if (fileEntry.isDirectory()) {
		    // The folder's name is tested, not its full path. Subfolders of any folder named
		    // "schedule-reports" are shown only when isAuth allows them; a refused subfolder still
		    // leaves an empty row.
		    if (requestedfolder.getName().equalsIgnoreCase("schedule-reports")) {
			if (isAuth(request, fileEntry, true)) {
			    href.append((fileEntry.getName() + "/"));

			    fillname(href, fileEntry, tHandler);
			    fillSize(href, fileEntry, tHandler);
			    fillLastModified(fileEntry, tHandler);
			}
		    } else {

			// Directory links end in "/" so that following one requests a listing of that folder.
			href.append((fileEntry.getName() + "/"));

			fillname(href, fileEntry, tHandler);
			fillSize(href, fileEntry, tHandler);
			fillLastModified(fileEntry, tHandler);
		    }
		} else {
		    href.append(fileEntry.getName());

		    fillname(href, fileEntry, tHandler);
		    fillSize(href, fileEntry, tHandler);
		    fillLastModified(fileEntry, tHandler);
		}
	    }
	    tHandler.endElement("", "", "tr");
	}
    }

    /**
     * Shows the entry's length as text from CommonUtil.getSizeStr, in monospace inside one cell.
     */
    private static void fillSize(StringBuilder href, File fileEntry, TransformerHandler tHandler) throws SAXException {

	String size = CommonUtil.getSizeStr(fileEntry.length());

	tHandler.startElement("", "", "td", null);
	{
	    tHandler.startElement("", "", "tt", null);
	    {
		tHandler.characters(size.toCharArray(), 0, size.length());
	    }
	    tHandler.endElement("", "", "tt");
	}
	tHandler.endElement("", "", "td");

    }

    /**
     * Formats the millisecond modification time through TimeUtil.formatDate into one monospace
     * cell.
     */
    private static void fillLastModified(File fileEntry, TransformerHandler tHandler) throws SAXException {

	String modifiedTime = TimeUtil.formatDate(fileEntry.lastModified());

	tHandler.startElement("", "", "td", null);
	{
	    tHandler.startElement("", "", "tt", null);
	    {
		tHandler.characters(modifiedTime.toCharArray(), 0, modifiedTime.length());
	    }
	    tHandler.endElement("", "", "tt");
	}
	tHandler.endElement("", "", "td");
    }

    /**
     * Writes a cell holding a link to href, showing the entry name in monospace. The name and href
     * travel as SAX text and attribute values, so the serializer escapes markup characters in
     * them.
     */
    private static void fillname(StringBuilder href, File fileEntry, TransformerHandler tHandler) throws SAXException {
	AttributesImpl linkAttr = new AttributesImpl();
	tHandler.startElement("", "", "td", null);
	{
	    linkAttr.addAttribute("", "", "href", "", href.toString());
	    tHandler.startElement("", "", "a", linkAttr);
	    {
		tHandler.startElement("", "", "tt", null);
		{
		    tHandler.characters(fileEntry.getName().toCharArray(), 0, fileEntry.getName().length());
		}
		tHandler.endElement("", "", "tt");
	    }
	    tHandler.endElement("", "", "a");
	}
	tHandler.endElement("", "", "td");
    }

}
