package com.adventnet.sym.adsm.common.webclient.util;

import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

/**
 * Visits the logon layout page (see {@link HtmlUtil#parseHtmlContent}) and prepares its logon
 * frame, the iframe with id "domainLogin": hidden when hideLogonForm is "true"; in the "edit" view
 * (the drag and drop editor) it shows the given message instead of loading the logon form.
 */
public class HtmlVisitor extends NodeVisitor {

	private String type;
	private String logonMsg;
	private String hideLogonForm;

	public HtmlVisitor(String type, String logonMsg, String hideLogonForm) {
		this.type = type;
		this.logonMsg = logonMsg;
		this.hideLogonForm = hideLogonForm;
	}

	@Override
	public void visitTag(Tag tag) {
		if (!"IFRAME".equalsIgnoreCase(tag.getTagName()) || !"domainLogin".equalsIgnoreCase(tag.getAttribute("id"))) {
			return;
		}
		if ("true".equalsIgnoreCase(hideLogonForm)) {
			tag.setAttribute("style", "display:none", '"');
		}
		if ("edit".equalsIgnoreCase(type)) {
			tag.removeAttribute("src");
			tag.setAttribute("srcdoc", HtmlUtil.htmlEscape(logonMsg), '"');
		}
	}
}
