// Stands in for the directory products' news feed reader (com.calvodex.ads.fw.util.FeedParserUtil): fetches an RSS
// feed and gives its items (title, link, description, pubDate) as JSON.
package com.calvodex.ads.fw.util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedParserUtil {

    private static final String[] FIELDS = {"title", "link", "description", "pubDate"};

    public static JSONArray getRSSAsJSON(String rssUrl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        URLConnection connection = new URL(rssUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        Document document;
        try (InputStream in = connection.getInputStream()) {
            document = factory.newDocumentBuilder().parse(in);
        }
        JSONArray items = new JSONArray();
        NodeList nodes = document.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            JSONObject json = new JSONObject();
            for (String field : FIELDS) {
                NodeList values = item.getElementsByTagName(field);
                if (values.getLength() > 0) {
                    Node value = values.item(0);
                    json.put(field, value.getTextContent().trim());
                }
            }
            items.put(json);
        }
        return items;
    }
}
