/*
 * Serves files and HTML folder listings for GET and POST from a base folder under the web
 * application's real path, named after the servlet path. processRequest rejects any request whose
 * canonical path leaves that base with 404, sends a file directly in the base through
 * checkFileAccess and everything else through isAuth, and answers a refusal with 401. Allowed
 * files are streamed by downloadfile; allowed folders become a table written by generateHtml
 * through a SAX transformer. Every access decision ends in checkActionAccess, which reads
 * per-action counts from the ADAPAuthObject in the session.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.servlet;

import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.ScheduleReportsHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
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
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Decides access for a file directly under the base folder from a schedule id in its name. For
	 * "\Weekly_sch42_1.pdf" the text before the last underscore is "\Weekly_sch42", the part after
	 * its last underscore is "sch42", and 42 is the schedule id whose domain is then checked. A
	 * name whose second-to-last segment does not start with "sch" is allowed with no further
	 * check; a name with no underscore makes substring throw, which processRequest catches and
	 * prints.
	 */
	private Boolean checkFileAccess(String pathInfo, HttpServletRequest request) throws Exception{
		String fileName = pathInfo;
		fileName = fileName.substring(0, fileName.lastIndexOf("_"));
		final String scheduleIdStr = fileName.substring(fileName.lastIndexOf("_")+1);
		if(!scheduleIdStr.startsWith("sch")){
			return true;
		}
		// Drops the three-letter prefix; a non-numeric remainder throws NumberFormatException,
		// which also ends in processRequest's outer catch.
		final Long scheduleId = Long.parseLong(scheduleIdStr.substring(3));

		HttpSession session = request.getSession();
	    final ADAPAuthObject authObject = ((ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ"));
	    
	    final String path = request.getServletPath();
	    Long actionId = 0L;
	    
	    final String domainName = ScheduleReportsHandler.getInstance().getScheduleDomainName(scheduleId);
	    	  
	    // A domain the user may see maps to the action_id:3014 key and any other domain to -1, so
	    // checkActionAccess makes the final decision in both cases.
	    actionId = checkIfDomainHasAccess(domainName, authObject);	   
	    
	    final Boolean hasAccess = checkActionAccess(authObject, actionId);
	    return hasAccess;
	}

	/**
	 * Every exception, including a missing path info or session attribute, reaches the outer
	 * catch, where it is only printed and no error status is sent from here.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response){
		try {
			final StringBuilder fileLocation = new StringBuilder();
			fileLocation.append(request.getServletContext().getRealPath(""));
			// The servlet path with its slashes removed names the base folder, so
			// "/schedule-reports" appends "schedule-reports" to the real path.
			fileLocation.append(request.getServletPath().replace("/", ""));
			final File baseFolder = new File(fileLocation.toString());
			// Path info is switched to backslash separators, so "/corp/a.pdf" becomes
			// "\corp\a.pdf"; the single-backslash test below relies on this form.
			final String pathInfo = request.getPathInfo().replace("/", "\\");
			fileLocation.append(pathInfo);

			final File requestedfolder = new File(fileLocation.toString());
			// Canonical paths resolve ".." segments, so a request that climbs out of the base
			// folder gets 404 before any access check runs.
			if (!isWithinBase(baseFolder, requestedfolder)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			Boolean isuserAuthorized = false;
			// Exactly one backslash means the file sits directly in the base folder, as in
			// "\a_sch1_2.pdf"; deeper files and all folders are checked by isAuth instead.
			if(requestedfolder.isFile() && (pathInfo.indexOf("\\") == pathInfo.lastIndexOf("\\"))) {
				isuserAuthorized = checkFileAccess(pathInfo, request);
			} else {
				isuserAuthorized = isAuth(request, requestedfolder, false);
			}
			if (!isuserAuthorized) {
				try {
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				} catch (final IOException e) {
					e.printStackTrace();
				}
				return;
			}
			// The stream is closed in finally after either the download or the listing, and IO
			// errors here are printed rather than reported to the client.
			OutputStream responseOutputStream = null;
			try {
				responseOutputStream = response.getOutputStream();
				if(requestedfolder.isFile()) {
					downloadfile(requestedfolder, responseOutputStream, response);
					return;
				}
				generateHtml(requestedfolder, request, responseOutputStream, response);
			} catch (final IOException e) {			
				e.printStackTrace();
			}finally {
				try {
					if (responseOutputStream != null) {
						responseOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The trailing separator on the prefix keeps a sibling such as "...\reports2" from matching a
	 * base "...\reports"; the base itself also counts as inside.
	 */
	private static boolean isWithinBase(final File base, final File target) throws IOException {
		final String basePath = base.getCanonicalPath();
		final String targetPath = target.getCanonicalPath();
		final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
	}

	/**
	 * Picks the action id to check from the servlet path and the folder being viewed. When
	 * generateHtml is true the path is rebuilt as "/<folder name>/", which has two slashes and so
	 * takes the domain branch; listFilesForFolder uses this to filter subfolders by domain.
	 */
	private static Boolean isAuth(HttpServletRequest request, File requestedfolder, Boolean generateHtml) throws Exception {
		HttpSession session = request.getSession();
	    final ADAPAuthObject authObject = ((ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ"));
	    
	    final String path = request.getServletPath();
	    Long actionId = 0L;
	    
	    if(path.contains("/schedule-reports")) {
	    	String filePath = request.getPathInfo();
	    	if(generateHtml) {
		    	filePath = "/" + requestedfolder.getName() + "/";
		    }
	    	// The schedule-reports root is viewable only when it directly holds at least one
	    	// regular file; otherwise access is refused before any action check.
	    	if(filePath.equalsIgnoreCase("/")){
		    	final File[] fileList = requestedfolder.listFiles();
		    	Boolean flag = false;
		    	for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isFile()) {
						flag = true;
						break;
					}
				}
		    	if(!flag) {
		    		return false;
		    	}	    		    		   
		    	actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions","ADAPUserRoleActions:action_id:3014");
		    }
		    else if( filePath.indexOf("/") != filePath.lastIndexOf("/")) {		    	
		    	// The domain is the first segment: for "/corp.local/x.pdf", substring(1) is
		    	// "corp.local/x.pdf", its first slash is at index 10, and substring(1, 11) gives
		    	// "corp.local".
		    	final String domainName = filePath.substring(1, filePath.substring(1).indexOf("/")+1);
		    	actionId = checkIfDomainHasAccess(domainName, authObject);		    	
		    }
		    else{
		    	actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions","ADAPUserRoleActions:action_id:3014");
		    }
	    } else {
	    	  // Any servlet path other than schedule-reports is checked against the action_id:1013
	    	  // key.
	    	  actionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions","ADAPUserRoleActions:action_id:1013");
	    }
	    
	    final Boolean hasAccess = checkActionAccess(authObject, actionId);
	    return hasAccess;
	}
	
	/**
	 * Access needs a count of at least 1 in the session's access map for the action id; a missing
	 * entry or a count of 0 or less gives false, which is how the -1 from checkIfDomainHasAccess
	 * is refused when the map has no -1 key.
	 */
	private static Boolean checkActionAccess(final ADAPAuthObject authObject, Long actionId) {
		final HashMap<Long, Integer> actionAccesses=authObject.getAccesses();
	    final Integer accessProvided = actionAccesses.get(actionId);
	    if (accessProvided != null && accessProvided >= 1) {
	    	return true;
	    }
	    return false;
	}

	/**
	 * Returns the action_id:3014 key when AuthorizationHandler finds the domain among those the
	 * user may access, and -1 otherwise so the later lookup fails.
	 */
	private static Long checkIfDomainHasAccess(final String domainName, final ADAPAuthObject authObject) throws Exception{
		final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	    if(AuthorizationHandler.getInstance().checkIfDomainPresent(authObject, domainName, rb)) {
	    	return DBObjectUtil.getUVHValues("ADAPUserRoleActions","ADAPUserRoleActions:action_id:3014");
	    }
		return -1L;
	}

	/**
	 * Writes the listing as one HTML table: a header row, then one row per entry from
	 * listFilesForFolder. The element calls must stay balanced and in this order, since the
	 * transformer writes them out as they arrive. SAX and transformer setup errors are only
	 * printed after the content type is already set; other exceptions from listFilesForFolder
	 * propagate to processRequest.
	 */
	private static void generateHtml(File requestedfolder, HttpServletRequest request, OutputStream responseOutputStream, HttpServletResponse response) throws Exception	{
		response.setContentType("text/html");
		try {
			StreamResult streamResult = null;
			streamResult = new StreamResult(responseOutputStream);
            TransformerHandler tHandler = null ;
            SAXTransformerFactory saxFactory = null;

            // A transformer handler made without a stylesheet passes the SAX events through
            // unchanged to the response stream.
            saxFactory = (SAXTransformerFactory)TransformerFactory.newInstance();
            tHandler = saxFactory.newTransformerHandler();
            tHandler.setResult(streamResult);
            tHandler.startDocument();

            final AttributesImpl outerTableAttr = new AttributesImpl();
            outerTableAttr.addAttribute("", "", "width", "", "100%");
            outerTableAttr.addAttribute("", "", "cellspacing", "", "0");
	        outerTableAttr.addAttribute("", "", "cellpadding", "", "5");
	        outerTableAttr.addAttribute("", "", "align", "", "center");
	        
	        tHandler.startElement("", "", "table", outerTableAttr);
	        tHandler.startElement("", "", "tbody", null);
	        
		    generateHeaders(tHandler);
			
			listFilesForFolder(requestedfolder, tHandler, request);
			
			tHandler.endElement("", "", "tbody");
	        tHandler.endElement("", "", "table");
	        tHandler.endDocument();    
		} catch (final SAXException | TransformerConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The column order Filename, Size, Last Modified must match the cell order that fillname,
	 * fillSize and fillLastModified write for each row.
	 */
	private static void generateHeaders(final TransformerHandler tHandler) throws SAXException {
        tHandler.startElement("", "", "tr", null);
        
    	tHandler.startElement("", "", "td", null);
        
        tHandler.startElement("", "", "font", null);
        tHandler.startElement("", "", "strong", null);
        tHandler.characters("Filename".toCharArray(), 0, "Filename".length());
        tHandler.endElement("", "", "strong");
        tHandler.endElement("", "", "font");
        tHandler.endElement("", "", "td");
        
        tHandler.startElement("", "", "td", null);
        tHandler.startElement("", "", "font", null);
        tHandler.startElement("", "", "strong", null);
        tHandler.characters("Size".toCharArray(), 0, "Size".length());
        tHandler.endElement("", "", "strong");
        tHandler.endElement("", "", "font");
        tHandler.endElement("", "", "td");
        
        tHandler.startElement("", "", "td", null);
        tHandler.startElement("", "", "font", null);
        tHandler.startElement("", "", "strong", null);
        tHandler.characters("Last Modified".toCharArray(), 0, "Last Modified".length());
        tHandler.endElement("", "", "strong");
        tHandler.endElement("", "", "font");
        tHandler.endElement("", "", "td");
        
        tHandler.endElement("", "", "tr");
	}

	/**
	 * Sets content type and disposition from the extension, sets the content length, then copies
	 * the file to the response one byte at a time. pdf, html and xml are shown inline; xlsx, csv
	 * and zip are attachments with a URL-encoded name, and any other extension is an attachment
	 * with the raw name. Matching is case-sensitive, so "REPORT.PDF" falls to the octet-stream
	 * default. Failures are printed and the input stream is closed in finally; the output stream
	 * is left for processRequest to close.
	 */
	private static void downloadfile(File requestedfolder, OutputStream responseOutputStream, HttpServletResponse response) {
		FileInputStream fileInputStream = null;
		try {
			final String fileType = getFileExtension(requestedfolder);
			switch (fileType) {
				case "pdf":
					response.setContentType("application/pdf");
					response.addHeader("Content-Disposition", "inline;");
					break;

				case "xlsx":
					response.setContentType(
							"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
					response.addHeader("Content-Disposition",
							"attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
					break;

				case "csv":
					response.setContentType("text/csv");
					response.addHeader("Content-Disposition",
							"attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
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
					response.addHeader("Content-Disposition",
							"attachment; filename=" + URLEncoder.encode(requestedfolder.getName(), "UTF-8"));
					break;

				default:
					response.setContentType("application/octet-stream");
					response.addHeader("Content-Disposition",
							"attachment; filename=" + requestedfolder.getName());
					break;
			}

			final int size = (int) requestedfolder.length();
			response.setContentLength(size);
			
			fileInputStream = new FileInputStream(requestedfolder);
			int bytes;
			// read() returns one byte value from 0 to 255, or -1 at end of file, so the loop stops
			// only at end of file.
			while ((bytes = fileInputStream.read()) != -1) {
				responseOutputStream.write(bytes);
			}

		} catch (final Exception e) {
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
	 * Returns the text after the last dot, or an empty string when there is no dot or the last dot
	 * is at position 0: "report.pdf" gives "pdf", "a.tar.gz" gives "gz", ".hidden" and "notes"
	 * give "". It never returns null, so downloadfile can switch on it directly.
	 */
	private static String getFileExtension(final File file) {		
		final String fileName = file.getName();
		if(!(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf(".")+1);
	}
	
	/**
	 * Writes one table row per entry of the folder. Each link starts from
	 * ReportSchedulerUtil.encodeURL of the servlet path plus path info, with every "%2F" replaced
	 * by a backslash, then adds the entry name, with a trailing slash for folders. Inside a folder
	 * named schedule-reports a subfolder is listed only if isAuth allows it as a domain folder; a
	 * refused subfolder still leaves an empty row, since the row is opened and closed either way.
	 */
	private static void listFilesForFolder(final File requestedfolder, final TransformerHandler tHandler, final HttpServletRequest request) throws Exception {
	    for (final File fileEntry : requestedfolder.listFiles()) {
	    	tHandler.startElement("", "", "tr", null);
	    	final StringBuilder href = new StringBuilder(ReportSchedulerUtil.encodeURL(request.getServletPath()+request.getPathInfo()).replace("%2F", "\\"));
	        if (fileEntry.isDirectory() ) {
	        	if(!requestedfolder.getName().equalsIgnoreCase("schedule-reports") || isAuth(request, fileEntry, true))
	        	{
		        	href.append(fileEntry.getName()+"/");
		        	fillname(href, fileEntry, tHandler);
		        	fillSize(href, fileEntry, tHandler);
		    		fillLastModified(fileEntry, tHandler);
		        }
	        }
	        else {
		        href.append(fileEntry.getName());
	        	fillname(href, fileEntry, tHandler);
	        	fillSize(href, fileEntry, tHandler);
		        fillLastModified(fileEntry, tHandler);
	        }
	        tHandler.endElement("", "", "tr");
	    }
	}


	/**
	 * The size cell text is CommonUtil.getSizeStr applied to File.length() of the entry.
	 */
	private static void fillSize(final StringBuilder href, final File fileEntry, final TransformerHandler tHandler) throws SAXException {
		final String size = CommonUtil.getSizeStr(fileEntry.length());
		tHandler.startElement("", "", "td", null);
		tHandler.startElement("", "", "tt", null);
		tHandler.characters(size.toCharArray(), 0, size.length());
		tHandler.endElement("", "", "tt");
		tHandler.endElement("", "", "td");
	}

	/**
	 * The modification cell is TimeUtil.formatDate applied to the epoch-millisecond value from
	 * File.lastModified().
	 */
	private static void fillLastModified(final File fileEntry, final TransformerHandler tHandler) throws SAXException {
		final String modifiedTime = TimeUtil.formatDate(fileEntry.lastModified());
		tHandler.startElement("", "", "td", null);
		tHandler.startElement("", "", "tt", null);
		tHandler.characters(modifiedTime.toCharArray(), 0, modifiedTime.length());
		tHandler.endElement("", "", "tt");
		tHandler.endElement("", "", "td");
	}

	/**
	 * The link target is the href built by listFilesForFolder, while the visible text is the bare
	 * entry name in a tt element.
	 */
	private static void fillname(final StringBuilder href, final File fileEntry, final TransformerHandler tHandler) throws SAXException {
		final AttributesImpl linkAttr = new AttributesImpl();
        tHandler.startElement("", "", "td", null);
        linkAttr.addAttribute("", "", "href", "", href.toString());
        tHandler.startElement("", "", "a", linkAttr);
        tHandler.startElement("", "", "tt", null);
        tHandler.characters(fileEntry.getName().toCharArray(), 0, fileEntry.getName().length());
        tHandler.endElement("", "", "tt");
        tHandler.endElement("", "", "a");
        tHandler.endElement("", "", "td");
	}
}
