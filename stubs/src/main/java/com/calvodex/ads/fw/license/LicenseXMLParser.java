// Stands in for the directory products' licence file reader (com.calvodex.ads.fw.license.LicenseXMLParser): reads a
// licence file the product was given: the parent product's licence it carries (a ParentAppLicense element), and the
// part of it for one product (an element whose Name attribute is that product). It grants nothing itself.
package com.calvodex.ads.fw.license;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseXMLParser {

    private final Document document;

    public LicenseXMLParser(String licenseFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        document = factory.newDocumentBuilder().parse(new File(licenseFile));
    }

    /** The text of the ParentAppLicense element, or null when the file has none. */
    public String getParentAppLicense() {
        NodeList nodes = document.getElementsByTagName("ParentAppLicense");
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** The element of the named product, as XML; throws when the file has no part for it. */
    public String getProductLicense(String productName) throws Exception {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (productName != null && (productName.equals(element.getAttribute("Name")) || productName.equals(element.getAttribute("name")))) {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                StringWriter out = new StringWriter();
                transformer.transform(new DOMSource(element), new StreamResult(out));
                return out.toString();
            }
        }
        throw new IllegalArgumentException("The licence file has no licence for " + productName);
    }
}
