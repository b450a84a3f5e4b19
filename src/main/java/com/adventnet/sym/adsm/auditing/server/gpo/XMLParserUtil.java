/*
 * Parses Group Policy report files into namespace-aware DOM documents and gathers the error texts
 * they record. Each error is grouped by the settings extension it appears under. parse is shared
 * with GPOComparator, and getExtnErrors calls extensionName to find the grouping key for each
 * error element.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading of Group Policy report XML files.
 */
public final class XMLParserUtil {

    private XMLParserUtil() {
    }

    static Document parse(String fileName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives elements local names, which the "*" wildcard lookups and the
        // name checks here rely on.
        factory.setNamespaceAware(true);
        // A file containing a DOCTYPE declaration makes parse throw instead of being read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new File(fileName));
    }

    /**
     * The errors the report records per settings extension: extension name (its Name element) to
     * the texts of the Error elements below it; null when there are none or the file is unreadable.
     */
    public static Map<String, List<String>> getExtnErrors(String fileName) {
        try {
            Document document = parse(fileName);
            Map<String, List<String>> errors = new LinkedHashMap<>();
            // This selects every element of the document, in document order.
            NodeList all = document.getElementsByTagNameNS("*", "*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                String name = element.getLocalName();
                // Any element whose local name contains "error" in any case qualifies, such as
                // Error or ErrorCode, as long as its trimmed text is not empty. An enclosing
                // element with such a name also counts, and its collected text includes its
                // children's text.
                if (name == null || !name.toLowerCase().contains("error") || element.getTextContent().trim().isEmpty()) {
                    continue;
                }
                errors.computeIfAbsent(extensionName(element), k -> new ArrayList<>()).add(element.getTextContent().trim());
            }
            // Both "no errors" and a failed parse yield null, so callers cannot tell the two
            // apart.
            return errors.isEmpty() ? null : errors;
        } catch (Exception e) {
            return null;
        }
    }

    private static String extensionName(Element element) {
        // Climbs to the nearest ExtensionData ancestor that has a Name child, passing over any
        // ExtensionData without one.
        for (Node node = element.getParentNode(); node != null; node = node.getParentNode()) {
            if (node instanceof Element && "ExtensionData".equals(node.getLocalName())) {
                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    if ("Name".equals(children.item(i).getLocalName())) {
                        return children.item(i).getTextContent().trim();
                    }
                }
            }
        }
        // Errors outside any named ExtensionData are grouped under General.
        return "General";
    }
}
