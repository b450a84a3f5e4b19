package com.adventnet.appmanager.util;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Reads the XML that collectors return.
 */
public class XmlUtil
{
    /** The document of the text; no DOCTYPE or outside entity is read. */
    public static Document parseXml(String xml) throws Exception
    {
        SAXReader reader = SAXReader.createDefault();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
        return reader.read(new StringReader(xml));
    }
}
