package com.adventnet.sym.adsm.common.webclient.util;

import java.util.Properties;

import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

/**
 * Visits the drag and drop logon layout page (see {@link HtmlUtil#setLogonOnDULPage}). In the
 * "update" mode each given property becomes an attribute of the logon frame, the iframe with id
 * "domainLogin" (customFrameSize, hideResetUnlockFrame ... as read by
 * {@link HtmlUtil#getShowLoginFrameDetail(String)}).
 */
public class DULUpdateVisitor extends NodeVisitor {

	private String mode;
	private Properties props;

	public DULUpdateVisitor(String mode, Properties props) {
		this.mode = mode;
		this.props = props;
	}

	@Override
	public void visitTag(Tag tag) {
		if (!"update".equalsIgnoreCase(mode) || props == null || !"IFRAME".equalsIgnoreCase(tag.getTagName())
				|| !"domainLogin".equalsIgnoreCase(tag.getAttribute("id"))) {
			return;
		}
		for (String name : props.stringPropertyNames()) {
			tag.setAttribute(name, HtmlUtil.htmlEscape(props.getProperty(name)), '"');
		}
	}
}
