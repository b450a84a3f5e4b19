// Stands in for the framework's data layer (com.adventnet.persistence.xml.Xml2DoConverter): reads rows kept in an
// XML file into a DataObject. Each child of the root element is a row of the table it is named after; its
// attributes (or child elements holding text) are the column values, typed as the table's columns are. A value
// "Table:column:tag" in a generated key column of that table names the key the row gets; the same value in a later
// row's column stands for that key.
package com.adventnet.persistence.xml;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Xml2DoConverter {
    /** The path may be written with '\' and be relative to the server's bin folder. */
    public static DataObject transform(String path) throws SAXException, IOException, DataAccessException {
        File f = new File(path.replace('\\', File.separatorChar));
        if (!f.isFile()) {
            f = new File(new File(System.getProperty("server.home", "server"), "bin"), f.getPath());
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(f).getDocumentElement();
            DataObject d = new WritableDataObject();
            NodeList rows = root.getChildNodes();
            Map<String, Object> keys = new HashMap<>();
            for (int i = 0; i < rows.getLength(); i++) {
                if (rows.item(i) instanceof Element) {
                    d.addRow(toRow((Element) rows.item(i), keys));
                }
            }
            return d;
        } catch (DataAccessException | SAXException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new DataAccessException("rows of " + f + " can't be read: " + e.getMessage(), e);
        }
    }

    private static Row toRow(Element e, Map<String, Object> keys) {
        Row row = new Row(e.getTagName());
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            set(row, a.getNodeName(), a.getNodeValue(), keys);
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                set(row, ((Element) children.item(i)).getTagName(), children.item(i).getTextContent(), keys);
            }
        }
        return row;
    }

    private static void set(Row row, String column, String text, Map<String, Object> keys) {
        String[] pattern = text.split(":");
        if (keys.containsKey(text)) {
            row.set(column, keys.get(text));
        } else if (pattern.length == 3 && pattern[0].equalsIgnoreCase(row.getTableName()) && pattern[1].equalsIgnoreCase(column)) {
            keys.put(text, row.get(column));
        } else {
            row.set(column, MetaDataUtil.convert(text, row.getColumnType(column)));
        }
    }
}
