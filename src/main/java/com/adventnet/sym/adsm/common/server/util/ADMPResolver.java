package com.adventnet.sym.adsm.common.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves the DTD a web.xml names to the local copy (conf/web.dtd) instead of fetching it;
 * without a local copy an empty DTD is used, so parsing never goes out to the network.
 */
public class ADMPResolver implements EntityResolver
{
    private final String dtdPath;

    public ADMPResolver(String dtdPath)
    {
        this.dtdPath = dtdPath;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
    {
        File dtd = dtdPath == null ? null : new File(dtdPath);
        InputSource source = (dtd != null && dtd.isFile()) ? new InputSource(new FileInputStream(dtd)) : new InputSource(new StringReader(""));
        source.setSystemId(systemId);
        return source;
    }
}
