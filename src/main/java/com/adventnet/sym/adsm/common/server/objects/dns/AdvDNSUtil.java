package com.adventnet.sym.adsm.common.server.objects.dns;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 
 * The utility that returns IP or host name from parsing the RDATA field of a DNS record
 *
 */
public class AdvDNSUtil
{
    /**
     * Parses the DNS RDATA attribute and returns the record data properties
     * 
     * @param dnsRecord contains HexString DNSnodeRecord Rdata String
     * @param recordTypeStr is the DNS Record Type
     * @return property for the DNS record data, null for unsupported record types
     */
    public static Properties getDnsRecordData(String dnsRecord,String recordTypeStr)
    {
        Properties dnsRecordData = new Properties();
        try
        {
            // A non-numeric type string or a failure in any parser is caught below, so the caller
            // gets a Properties that is empty or partly filled, not null.
            int recordType = Integer.parseInt(recordTypeStr);
            switch(recordType)
            {
                case 1: //A
                    dnsRecordData.setProperty("IPV4_Address", AdvDNSUtil.parseIPV4Address(dnsRecord));
                    break;
                case 28: //AAAA
                    dnsRecordData.setProperty("IPV6_Address", AdvDNSUtil.parseIPV6Address(dnsRecord));
                    break;
                case 5: //CNAME
                    dnsRecordData.setProperty("TARGET_HOST_FQDN", AdvDNSUtil.parseCNameData(dnsRecord));
                    break;
                case 12: //PTR
                    if(dnsRecord.startsWith("0x")) //if response has 0x values then data is in bytes
                    {
                        if(dnsRecord.length() < 11) //If the response length is less than 11 chars then the response has IPV4 value
                        {
                            dnsRecordData.setProperty("IPV4_Address", AdvDNSUtil.parseIPV4Address(dnsRecord));
                        }
                        else
                        {
                            dnsRecordData.setProperty("IPV6_Address", AdvDNSUtil.parseIPV6Address(dnsRecord));
                        }
                    }
                    else //else the response is a Target Host hex string
                    {
                        dnsRecordData.setProperty("TARGET_HOST_FQDN", AdvDNSUtil.parseCNameData(dnsRecord));
                    }
                    break;
                default:
                    // Null marks an unsupported record type, which callers can tell apart from the
                    // empty Properties left when parsing fails.
                    dnsRecordData=null;
                    break;
            }
        }
        catch(Exception x){x.printStackTrace();}
        return dnsRecordData;
    }
    
    /**
     * To Parse the IPV4 address from the RDATA hex string
     * @param dnsRecord is Rdata String
     * @return String The IP Address
     */
    public static String parseIPV4Address(String dnsRecord)
    {
        int[] ipArray = new int[4];
        ipArray[0] = Integer.parseInt(dnsRecord.substring(0, 2), 16);
        ipArray[1] = Integer.parseInt(dnsRecord.substring(2, 4), 16);
        ipArray[2] = Integer.parseInt(dnsRecord.substring(4, 6), 16);
        ipArray[3] = Integer.parseInt(dnsRecord.substring(6, 8), 16);

        StringBuilder ipAddress = new StringBuilder();
        for (int i = 0; i < ipArray.length; i++)
        {       
            if (i>0) 
            {
                ipAddress.append(".");
            }
            ipAddress.append(ipArray[i]);
        }
        return ipAddress.toString();
    }
    
    /**
     * To Parse the IPV6 address from the RDATA hex string
     * @param dnsRecord is Rdata String 
     * @return String The IPV6Address
     */
    public static String parseIPV6Address(String dnsRecord)
    {
        StringBuilder ipv6AddressBuilder = new StringBuilder();
        // Splits into groups of four hex characters joined by ':' with no zero compression, e.g.
        // "20010db8" gives "2001:0db8". A shorter last group is kept as is, and empty input gives
        // "".
        for(int index= 0; index < dnsRecord.length(); index += 4)
        {
            if(index > 0) 
            {
                ipv6AddressBuilder.append(":");
            }
            ipv6AddressBuilder.append(dnsRecord.substring(index, Math.min(index + 4, dnsRecord.length())));
        }   
        return ipv6AddressBuilder.toString();
    }
    
    /**
     * Parses the DATA field for records of Type CNAME.
     * @param dnsRecord is Rdata String
     * @return String the converted HostName
     */
    public static String parseCNameData(String dnsRecord) 
    {
        ArrayList<String> hexDigits = new ArrayList<String>();
        // With an odd length the last entry is a single hex digit, decoded as its own byte. For
        // example, "6162" decodes to "ab".
        for(int index= 0; index < dnsRecord.length(); index += 2)
        {
            hexDigits.add(dnsRecord.substring(index, Math.min(index + 2, dnsRecord.length())));
        }
        byte[] bytes = new byte[hexDigits.size()];
        for(int i = 0; i < bytes.length; i++)
        {
            // A pair that is not hex makes Integer.decode throw. Values of 0x80 and above become
            // negative bytes, which ASCII decoding does not map to their original character.
            bytes[i] = Integer.decode("0x" + hexDigits.get(i)).byteValue();
        }
        // The raw hex string is returned only if the ASCII charset lookup fails, and Java
        // platforms are required to support it.
        String result=dnsRecord;
        try
        {
            result = new String(bytes, "ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }      
        return result;
    }    
}
