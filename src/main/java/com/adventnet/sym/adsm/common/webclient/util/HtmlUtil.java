package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.servlet.HtmlHandler;
import com.calvodex.adssp.server.util.file.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.TagFindingVisitor;

public class HtmlUtil {

	/**
	 * Resolved once, when the class loads, relative to user.dir. It ends with a separator so that
	 * a file name can be appended directly.
	 */
	private static String imageDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "webapps" + File.separator + "adssp"
			+ File.separator;

	private static Logger logger = Logger.getLogger(HtmlUtil.class.getName());

	/**
	 * Parses the given file with an {@link HtmlVisitor} and returns the resulting html.
	 * 
	 * @param request
	 * @param content
	 *            path of the html file
	 * @param type
	 *            passed on to the visitor
	 * @param hideLogonForm
	 *            passed on to the visitor
	 * @return the parsed html, or the given content if parsing fails
	 */
	public static String parseHtmlContent(HttpServletRequest request, String content, String type, String hideLogonForm) {
		return parseHtmlContent(request, content, type, hideLogonForm, true);
	}

	/**
	 * Parses the given content with an {@link HtmlVisitor} and returns the resulting html.
	 * 
	 * @param request
	 * @param content
	 * @param type
	 *            passed on to the visitor
	 * @param hideLogonForm
	 *            passed on to the visitor
	 * @param isToRead
	 *            - if true considers content as filepath else html content
	 * @return the parsed html, or the given content if parsing fails
	 */
	public static String parseHtmlContent(HttpServletRequest request, String content, String type, String hideLogonForm, boolean isToRead) {
		// Returned unchanged if parsing or visiting fails.
		String res = content;
		try {
			Parser parser = new Parser();
			if (isToRead) {
				parser = new Parser(content);
			} else {
				parser.setInputHTML(content);
			}
			// Uses the platform default encoding, unlike the UTF-8 used by the iframe readers
			// below.
			parser.setEncoding(System.getProperty("file.encoding"));

			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String logonMsg = rb.getString("adssp.admin.customize.logon.drag_drop_frame_msg");

			HtmlVisitor visitor = new HtmlVisitor(type, logonMsg, hideLogonForm);
			NodeList nList = parser.parse(null);
			nList.visitAllNodesWith(visitor);
			res = nList.toHtml();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * This method stores the images on server side.
	 * 
	 * @param formFile
	 *            the file to store
	 * @param args
	 *            args[0] is the file name, args[1] the sub directory under the
	 *            image directory (may be empty)
	 * @return the value returned by FileUtil.storeFile
	 * @throws Exception
	 *             if storing fails
	 */
	public static String storeFile(File formFile, final String... args) throws Exception {
		try {
			String imageLocation = imageDir;
			// args[1] is appended without a separator, so a non-empty sub directory needs a
			// trailing one. For example, "img/" with "a.png" gives imageDir + "img/a.png". Fewer
			// than two args throws.
			if (!"".equals(args[1])) {
				imageLocation = imageDir + args[1];
			}
			return FileUtil.storeFile(formFile, imageLocation, imageLocation + args[0],
					FileUtil.WHITE_LISTED_FILE_PATHS.LOGON_LAYOUT);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns the id of each div whose objType is "textArea", in document order. The id may be
	 * null if absent. Returns an empty list on failure.
	 */
	public static ArrayList getConfiguredElements(String filePath) {
		ArrayList divList = new ArrayList();
		Parser pr = null;
		NodeList nl = null;
		try {
			pr = new Parser(filePath);
			pr.setEncoding(System.getProperty("file.encoding"));
			NodeFilter nf = new TagNameFilter("div");
			nl = pr.extractAllNodesThatMatch(nf);
			for (int i = 0; i < nl.size(); i++) {
				Node nd = nl.elementAt(i);
				String objType = ((TagNode) nd).getAttribute("objType");
				if ("textArea".equals(objType)) {
					String divId = ((TagNode) nd).getAttribute("id");
					divList.add(divId);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return divList;
	}

	/**
	 * If server.home is unset, the path starts with the text "null".
	 */
	public static String getLogonCustomizationFilePath() {
		String productHomeDir = System.getProperty("server.home");
		String path = productHomeDir + File.separator + "webapps" + File.separator + "adssp" + File.separator + "html" + File.separator
				+ "DragnDropLogin.html";
		return path;
	}

	/**
	 * Rewrites the logon layout file in place.
	 */
	public static void setLogonOnDULPage(Properties p) {
		String filePath = null;
		FileOutputStream fos = null;
		OutputStreamWriter osr = null;
		BufferedWriter out = null;
		try {
			String res = null;
			filePath = getLogonCustomizationFilePath();
			Parser parser = new Parser(filePath);
			parser.setEncoding(System.getProperty("file.encoding"));

			DULUpdateVisitor visitor = new DULUpdateVisitor("update", p);
			NodeList nList = parser.parse(null);
			nList.visitAllNodesWith(visitor);
			res = nList.toHtml();

			// Opening the stream truncates the file, so the whole document must be parsed and
			// rendered before this point.
			fos = new FileOutputStream(filePath);
			osr = new OutputStreamWriter(fos, System.getProperty("file.encoding"));
			out = new BufferedWriter(osr);
			out.write(res);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed outermost first so that buffered text is flushed before the file stream
			// closes.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (osr != null) {
				try {
					osr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
	 */
	public static String htmlUnescape(String str) {
		if (str != null) {
			String[] keys = new String[] { "&gt;", "&lt;", "&quot;", "&#39;", "&amp;" };
			String[] vals = new String[] { ">", "<", "\"", "'", "&" };
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i];
				if (str.contains(s)) {
					str = str.replaceAll(s, vals[i]);
				}
			}
		}
		return str;
	}

	/**
	 * "&" is replaced first, so the ampersands of the inserted entities are not escaped again.
	 */
	public static String htmlEscape(String str) {
		if (str != null) {
			String[] keys = new String[] { "&", ">", "<", "\"" };
			String[] vals = new String[] { "&amp;", "&gt;", "&lt;", "&quot;" };
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i];
				if (str.contains(s)) {
					str = str.replaceAll(s, vals[i]);
				}
			}
		}
		return str;
	}

	/**
	 * Loads html/fileName under the webapp root, points the domainLogin iframe at redirectURL and
	 * applies the resource bundle. Returns null on failure.
	 */
	public static String replaceIframe(HttpServletRequest request, String fileName, String redirectURL) {
		String ret = null;
		try {
			String basepath = request.getSession().getServletContext().getRealPath("/");
			String filePath = basepath + "html" + File.separator + fileName;
			String fileContent = getBodyContent(filePath, redirectURL);
			ret = HtmlHandler.replaceResourceBundle(fileContent, ResourceBundleMgr.getInstance().getBundle(request));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static String getBodyContent(String url, String redirectURL) {
		String htmlString = null;
		try {
			String[] tagsBeingChecked = { "IFRAME" };

			Parser parser = new Parser(url);
			parser.setEncoding("UTF-8");
			// Only the body element is kept, so the returned html has no head.
			NodeList list = parser.parse(new TagNameFilter("body"));
			TagFindingVisitor tagFinder = new TagFindingVisitor(tagsBeingChecked, true);

			list.visitAllNodesWith(tagFinder);

			Node[] nodes;

			int count = tagFinder.getTagCount(0);
			for (int j = 0; j < count; j++) {
				nodes = tagFinder.getTags(j);
				for (int i = 0; i < nodes.length; i++) {
					TagNode tn = (TagNode) nodes[i];
					if ("domainLogin".equalsIgnoreCase(tn.getAttribute("id"))) {
						tn.setAttribute("src", redirectURL);
					}
				}
			}

			htmlString = list.toHtml();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return htmlString;
	}

	/**
	 * This will be used to fetch I-frame details like small size or hide reset
	 * unlock frame
	 * 
	 * @return
	 */
	public static Hashtable getShowLoginFrameDetail() {
		return getShowLoginFrameDetail(null);
	}

	/*
	 * @param filePath to get if this page has customized
	 * IframeSettings
	 */
	public static Hashtable getShowLoginFrameDetail(String filePath) {
		// Keys are added only when the setting is on, so an empty table means defaults. Only the
		// first iframe with id domainLogin is read. Failures also give an empty table.
		Hashtable hash = new Hashtable();
		try {
			if (filePath == null) {
				filePath = FileUtil.WEBAPP_HOME + File.separator + "html" + File.separator + "DomainLogin.html";
			}
			String[] tagsBeingChecked = { "IFRAME" };

			Parser parser = new Parser(filePath);
			parser.setEncoding("UTF-8");
			NodeList list = parser.parse(new TagNameFilter("body"));
			TagFindingVisitor tagFinder = new TagFindingVisitor(tagsBeingChecked, true);
			list.visitAllNodesWith(tagFinder);
			int count = tagFinder.getTagCount(0);
			for (int j = 0; j < count; j++) {
				Node[] nodes = tagFinder.getTags(j);
				for (int i = 0; i < nodes.length; i++) {
					TagNode tn = (TagNode) nodes[i];
					if ("domainLogin".equalsIgnoreCase(tn.getAttribute("id"))) {
						String customFrameSize = tn.getAttribute("customFrameSize");
						if ("SMALL".equalsIgnoreCase(customFrameSize)) {
							hash.put("SMALL_SIZE_FRAME", true);
						}
						String hideResetUnlock = tn.getAttribute("hideResetUnlockFrame");
						if ("true".equalsIgnoreCase(hideResetUnlock)) {
							hash.put("HIDE_RESET_UNLOCK_FRAME", true);
						}
						return hash;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
}
