/*
 * Turns request parameters into nested property maps and writes lists of records back to the
 * browser as XML. A static template, built once at class load, describes an ACTION_GROUPS record
 * with GROUP_RULES children. getProperties passes that template with each parameter name to
 * CommonBeanUtil.setNestedProperties to fill a map, then sorts it by key. setXMLElement builds a
 * data document with a count element followed by one element per record and prints the serialized
 * text into the response.
 */
package com.adventnet.sym.adsm.auditing.webclient.monitor.util;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.util.CommonBeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuditActionClientUtil{
    
    /**
     * Template shared by every getProperties call: NAME is the element name, ATTRIBUTES the column
     * names and CHILD the nested template, with null ending the chain after GROUP_RULES.
     */
    public static HashMap propsMap = null;
    
    static{
        propsMap = new HashMap();
        propsMap.put("NAME", "ACTION_GROUPS");
        ArrayList list = new ArrayList();
        list.add("GROUP_ID");
        list.add("GROUP_NAME");
        list.add("OPERATOR");
        propsMap.put("ATTRIBUTES", list);
        
        HashMap childMap = new HashMap();
        childMap.put("NAME", "GROUP_RULES");
        ArrayList list2 = new ArrayList();
        list2.add("RULE_ID");
        list2.add("VARIABLE_ID");
        list2.add("REL_OPERATOR");
        list2.add("VALUE_TEXT");
        childMap.put("ATTRIBUTES",list2);
        childMap.put("CHILD", null);
        
        propsMap.put("CHILD", childMap);
        
    }
    
    public static TreeMap getProperties(Enumeration enumeration,HttpServletRequest request){
        HashMap valuesMap = new HashMap();
        String key = null;
        while(enumeration.hasMoreElements()){
            key = (String)enumeration.nextElement();
            CommonBeanUtil.setNestedProperties(key,request,propsMap,valuesMap);
        }
        
        // Copying into a TreeMap orders the collected values by key, which requires the keys to be
        // mutually comparable.
        TreeMap sortedValuesMap = new TreeMap(valuesMap);
        
        return sortedValuesMap;
    }
    
    public static void setXMLElement(HttpServletResponse response,ArrayList list,String elementName) {
        ByteArrayOutputStream outNode = null;
        try{
            DocumentBuilderFactory factory = CommonUtil.SecureDocumentFactory();
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element data = document.createElement("data");
            document.appendChild(data);
            Element count = document.createElement("count");
            // The count attribute is the number of records, so an empty list still yields data
            // with a count of 0 and no other children.
            count.setAttribute("value",new Integer(list.size()).toString());
            data.appendChild(count);
            Element elem;
            for(Object object:list) {
                elem = document.createElement(elementName);
                Hashtable hashtable = (Hashtable) object;
                Enumeration keys = hashtable.keys();
                while (keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    // Every key of a record becomes an attribute holding the value's toString, so
                    // a record {ID=5, NAME=x} gives an element with ID="5" and NAME="x".
                    elem.setAttribute(key,hashtable.get(key).toString());
                }
                data.appendChild(elem);
            }
            response.setContentType("text/xml");
            // Serialization starts at the data element, so the output holds data with its count
            // and record children.
            DOMSource source = new DOMSource(data);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source,result);
            PrintWriter writer = response.getWriter();
            // print(Object) writes the stream's toString, which decodes the buffered bytes with
            // the platform default charset.
            writer.print(outNode);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
