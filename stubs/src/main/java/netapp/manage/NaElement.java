// Stand-in for netapp.manage.NaElement of NetApp's Manageability SDK (no registry serves it): an
// element of the ONTAPI XML requests and answers (name, attributes, text content, children).
package netapp.manage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NaElement
{
    private final String name;
    private String content;
    private final Map<String, String> attrs = new LinkedHashMap<>();
    private final List<NaElement> children = new ArrayList<>();

    public NaElement(String name)
    {
        this.name = name;
    }

    public NaElement(String name, String content)
    {
        this.name = name;
        this.content = content;
    }

    public String getName()
    {
        return name;
    }

    public String getContent()
    {
        return content;
    }

    public void addNewChild(String childName, String childContent)
    {
        children.add(new NaElement(childName, childContent));
    }

    public void addChildElem(NaElement child)
    {
        children.add(child);
    }

    public void addAttr(String attrName, String value)
    {
        attrs.put(attrName, value);
    }

    public String getAttr(String attrName)
    {
        return attrs.get(attrName);
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public List<NaElement> getChildren()
    {
        return children;
    }

    public NaElement getChildByName(String childName)
    {
        for (NaElement child : children)
        {
            if (child.name.equals(childName))
            {
                return child;
            }
        }
        return null;
    }

    public String getChildContent(String childName)
    {
        NaElement child = getChildByName(childName);
        return child == null ? null : child.content;
    }

    public int getChildIntValue(String childName, int defaultValue)
    {
        String value = getChildContent(childName);
        try
        {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /** The element as XML. */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name);
        for (Map.Entry<String, String> attr : attrs.entrySet())
        {
            sb.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
        }
        sb.append('>');
        if (content != null)
        {
            sb.append(escape(content));
        }
        for (NaElement child : children)
        {
            sb.append(child);
        }
        return sb.append("</").append(name).append('>').toString();
    }

    static NaElement fromDom(Element element)
    {
        NaElement el = new NaElement(element.getLocalName() != null ? element.getLocalName() : element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++)
        {
            Node attr = element.getAttributes().item(i);
            el.attrs.put(attr.getNodeName(), attr.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element)
            {
                el.children.add(fromDom((Element) node));
            }
            else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                text.append(node.getNodeValue());
            }
        }
        if (el.children.isEmpty() || !text.toString().trim().isEmpty())
        {
            el.content = text.toString();
        }
        return el;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
