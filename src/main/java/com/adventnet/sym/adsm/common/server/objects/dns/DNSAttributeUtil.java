package com.adventnet.sym.adsm.common.server.objects.dns;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a utility for converting the DNS property data, given as a sequence
 * of integer byte values, into maps of readable record properties.
 *
 */
public final class DNSAttributeUtil
{
	/**
	 * for i18n of the label shown for static records.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * to get the length of the RAW DATA
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return int of the Record RDATA length
	 */
	private static int getRDataLength( final int[] dnsRecord )
	{
		// Record array layout: 0-1 data length and 2-3 type (little-endian), 8-11 serial
		// (little-endian), 12-15 TTL (big-endian), 20-23 time stamp (little-endian), with record
		// data from index 24.
		return convertWordLittleEndian(dnsRecord,0);
	}

	/**
	 * to get the Record Data Type
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return int of the Record Data Type
	 */
	private static int getRDataType( final int[] dnsRecord )
	{
		return convertWordLittleEndian(dnsRecord,2);
	}

	/**
	 * to get the updated at serial of the DNS host
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return long of the updated at serial count
	 */
	private static long getUpdatedAtSerial( final int[] dnsRecord )
	{
		return convertDwordLittleEndian(dnsRecord,8);
	}

	/**
	 * to get the Time to Live of the record, in seconds.
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return long of the time to live in seconds
	 */
	private static long getTimeStamp( final int[] dnsRecord )
	{
		return convertDwordLittleEndian(dnsRecord,20);
	}

	/**
	 * to get the Time to Live of the record, in seconds.
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return long of the time to live in seconds
	 */
	private static long getTTL( final int[] dnsRecord )
	{
		return convertDwordBigEndian(dnsRecord,12);
	}

	/**
	 * to return the Time stamp as human readable string, or the static label when the time stamp is zero
	 *
	 * @param dnsNose DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return String contains the Time stamp of the DNS record
	 */
	private static String formatTimeStamp( final int[] dnsNose )
	{
		// A zero time stamp marks a static record, which is shown with the localized label instead
		// of a date.
		return getTimeStamp(dnsNose) == 0 ? RB.getString("adap.DNSAttributes.displayName.Static") : TimeUtil.formatDate(TimeUtil.getTimeFromdwTimeStamp(getTimeStamp(dnsNose)));
	}

	/**
	 * to set the Record Data in DNS
	 * contains the following, depending on the record type
	 * IPV4_ADDRESS = A record address
	 * NS_NAME = NS record name server
	 * ALIAS = CNAME record alias (also set for NS records)
	 * PRIMARY_SERVER_NAME, RESPONSIBLE_PARTY, SERIAL_NUMBER, REFRESH_INTERVEL,
	 * RETRY_INTERVAL, MIN_TTL, TTL_EXPIRES = SOA record fields
	 * FQDN_POINTER = PTR record pointer
	 * CPU_TYPE, OS_TYPE = HINFO record fields
	 * PRIORITY, MX_HOST = MX record preference and mail exchanger
	 * TEXT = TXT record data
	 * IPV6_ADDRESS = AAAA record address
	 * PRIORITY, WEIGHT, PORT_NUMBER, SRV_HOST_NAME = SRV record fields
	 * DNS_RECORD_DATA = raw values for any other record type
	 *
	 * @param propMap - HashMap contains proper DNS record data
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 * @param hostType - the DNS record type
	 */
	private static void setRData( final HashMap<String, Object> propMap,final int[] dnsRecord,final int hostType )
	{
		switch(hostType)
		{
			case 1 :
			{

				// Refer DNSAttibuteConstants for all supporting records
				StringBuilder hostAddressv4 = null;
				for( int f = 24; f < 28; f++ )
				{
					if( hostAddressv4 != null )
					{
						hostAddressv4.append(".");
					}
					else
					{
						hostAddressv4 = new StringBuilder();
					}

					hostAddressv4.append(dnsRecord[f]);
				}

				if( hostAddressv4 == null )
				{
					hostAddressv4 = new StringBuilder("-");
				}
				propMap.put("IPV4_ADDRESS", hostAddressv4.toString());
				break;
			}

			case 2 :
			{
				propMap.put("NS_NAME", decodeName(dnsRecord,24));
			}
			// continues to 5 case
			case 5 :
			{
				propMap.put("ALIAS", decodeName(dnsRecord,24));
				break;
			}
			case 16 :
			{
				StringBuilder text = new StringBuilder();
				// Only the first length-prefixed character string is read. The length byte is at
				// 24 and the characters follow it.
				int lengthp = dnsRecord[24];
				for( int f = 25, j = lengthp; j-- > 0; )
				{
					text.append((char) dnsRecord[f++]);
				}

				propMap.put("TEXT", text.toString());
				break;
			}
			case 12 :
			{
				propMap.put("FQDN_POINTER", decodeName(dnsRecord,24));
				break;
			}
			case 15 :
			{
				// The preference is a big-endian word at 24-25, and the exchanger name starts
				// right after it at 26.
				propMap.put("PRIORITY", convertWordBigEndian(dnsRecord,24));
				propMap.put("MX_HOST", decodeName(dnsRecord,26));

				break;
			}
			case 33 :
			{
				// The offsets are read as 24 port, 26 weight, 28 priority, with the target name at
				// 30.
				propMap.put("PRIORITY", convertWordBigEndian(dnsRecord,28));
				propMap.put("WEIGHT", convertWordBigEndian(dnsRecord,26));
				propMap.put("PORT_NUMBER", convertWordBigEndian(dnsRecord,24));
				propMap.put("SRV_HOST_NAME", decodeName(dnsRecord,30));
				break;
			}
			case 28 :
			{
				StringBuilder hostAddressv6 = new StringBuilder();
				// Eight big-endian 16-bit groups from indexes 24..39, written in hex without
				// leading zeros (0x0db8 gives "db8"). A ':' follows every group except the last,
				// which starts at 38.
				for( int f = 24, j = f + 16; f < j; f += 2 )
				{
					Integer wd = convertWordBigEndian(dnsRecord,f);

					hostAddressv6.append(Integer.toHexString(wd));
					if( f < 24 + 14 )
					{
						hostAddressv6.append(':');
					}
				}

				propMap.put("IPV6_ADDRESS", hostAddressv6.toString());
				break;
			}
			case 6 :
			{
				// The byte at 44 is the first name's byte count. decodeName also uses one more
				// header byte at 45, so the second name starts at 44 + 2 + nameBytes.
				int nameBytes = dnsRecord[44];
				propMap.put("PRIMARY_SERVER_NAME", decodeName(dnsRecord,44));
				int index = 46 + nameBytes;
				propMap.put("RESPONSIBLE_PARTY", decodeName(dnsRecord,index));
				// The five 32-bit SOA fields occupy 24..43 in this order: serial, refresh, retry,
				// expire, minimum TTL. The names start after them at 44.
				propMap.put("SERIAL_NUMBER", convertDwordBigEndian(dnsRecord,24));
				propMap.put("REFRESH_INTERVEL", TimeUtil.getDuration(convertDwordBigEndian(dnsRecord,28)));
				propMap.put("RETRY_INTERVAL", TimeUtil.getDuration(convertDwordBigEndian(dnsRecord,32)));
				propMap.put("MIN_TTL", TimeUtil.getDuration(convertDwordBigEndian(dnsRecord,40)));
				propMap.put("TTL_EXPIRES", TimeUtil.getDuration(convertDwordBigEndian(dnsRecord,36)));
				break;
			}
			case 13 :
			{
				StringBuilder cpuType = new StringBuilder("");
				StringBuilder osType = new StringBuilder("");
				int cpuLength = dnsRecord[24];
				for( int f = 25, j = cpuLength; j-- > 0; )
				{
					cpuType.append((char) dnsRecord[f++]);
				}

				// the OS string's length byte follows the CPU string
				int osLength = dnsRecord[24 + cpuLength + 1];
				for( int f = 24 + cpuLength + 2, j = osLength; j-- > 0; )
				{
					osType.append((char) dnsRecord[f++]);
				}

				propMap.put("CPU_TYPE", cpuType.toString());
				propMap.put("OS_TYPE", osType.toString());
				break;
			}

			default :
			{
				// Unknown types keep the whole array, header included, in List.toString form such
				// as "[1, 2, 3]".
				ArrayList<Integer> numArray = new ArrayList<Integer>();

				for( int i : dnsRecord )
				{
					numArray.add(i);
				}

				propMap.put("DNS_RECORD_DATA", numArray.toString());
			}
		}
	}

	/**
	 * DNS record converter which converts DNS property comma separated Record into HashMap
	 *
	 * @param dnsProperty - comma separated DNS property of the node
	 *
	 * @return HashMap with Type
	 */
	public static HashMap<String, Object> getDNSNodeType( final String dnsProperty )
	{
		int[] dnsRecord = getDNSRecordArray(dnsProperty);

		return getDNSNodeType(dnsRecord);
	}

	/**
	 * @param dnsRecord contains integer values of DNS properties 
	 * @return hashMap with HOST_TYPE & HOST_TYPE_STRING
	 */
	public static HashMap<String, Object> getDNSNodeType( final int[] dnsRecord )
	{
		HashMap<String, Object> propMap = new HashMap<String, Object>();

		int hostType = getRDataType(dnsRecord);

		propMap.put("HOST_TYPE", hostType);
		propMap.put("HOST_TYPE_STRING", (DNSAttibuteConstants.getHostTypeString(hostType)));

		return propMap;
	}

	/**
	 * to convert the comma separated String format dns record into an array of integer values
	 *
	 * @param dnsProperty DNS Record in character sequence of RDATA element contains as integer value
	 *
	 */
	public static int[] getDNSRecordArray( final String dnsProperty )
	{
		// The values must be plain comma-separated decimals. Spaces, empty fields or an empty
		// string make parseInt throw NumberFormatException.
		String[] dnsRecord = dnsProperty.split(",");
		int dnsRecordLen = dnsRecord.length;

		int[] dnsPropValue = new int[dnsRecordLen];

		for( int i = 0; i < dnsRecordLen; i++ )
		{
			dnsPropValue[i] = Integer.parseInt(dnsRecord[i]);
		}

		return dnsPropValue;
	}

	/**
	 * converting  the DNS record into HashMap values
	 *
	 * @param dnsProperty DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return Hash Map of DNS node datas
	 */
	public static HashMap<String, Object> getDnsRecordData( final String dnsProperty )
	{
		int[] dnsRecord = getDNSRecordArray(dnsProperty);

		return getDnsRecordData(dnsRecord);
	}

	/**
	 * DNS records types 
	 * DATA_LENGTH
	 * UPDATED_AT_SERIAL
	 * HOST_TYPE
	 * HOST_TYPE_STRING
	 * TTL_SECONDS
	 * TIME_STAMP
	 * TIME_STAMP_STRING
	 * and the record data set by type
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return HashMap with DNS Records
	 */
	public static HashMap<String, Object> getDnsRecordData( final int[] dnsRecord )
	{
		HashMap<String, Object> propMap = new HashMap<String, Object>();

		int hostType = getRDataType(dnsRecord);

		// Every header field is read before setRData, so an array of fewer than 24 values throws
		// ArrayIndexOutOfBoundsException, and nothing here catches it.
		propMap.put("DATA_LENGTH", getRDataLength(dnsRecord));
		propMap.put("UPDATED_AT_SERIAL", getUpdatedAtSerial(dnsRecord));
		propMap.put("HOST_TYPE", hostType);
		propMap.put("HOST_TYPE_STRING", (DNSAttibuteConstants.getHostTypeString(hostType)));
		propMap.put("TTL_SECONDS", getTTL(dnsRecord));
		propMap.put("TIME_STAMP", getTimeStamp(dnsRecord));
		propMap.put("TIME_STAMP_STRING", formatTimeStamp(dnsRecord));
		setRData(propMap,dnsRecord,hostType);

		return propMap;
	}

	/**
	 * No property type is handled yet, so the returned map is always empty.
	 *
	 * @param dnsRecord DNS Record in character sequence of RDATA element contains as integer value
	 *
	 * @return HashMap for Rdata Property
	 */
	public static HashMap<String, Object> getDnsPropertyData( final int[] dnsRecord )
	{
		HashMap<String, Object> propMap = new HashMap<String, Object>();

		// Throws if the array holds fewer than 5 values.
		int propType = dnsRecord[4];

		switch(propType)
		{
			default :
			{
				break;
			}
		}

		return propMap;

	}

	private static int convertWordLittleEndian( final int[] v,final int startIndex )
	{
		int n = 0;
		n = (v[startIndex + 1]);
		// Low byte first, e.g. {4, 1} gives 1*256 + 4 = 260. Each element is assumed to be in
		// 0..255.
		n = n * 256 + (v[startIndex]);
		return n;
	}

	private static int convertWordBigEndian( final int[] v,final int startIndex )
	{
		int n = 0;
		n = (v[startIndex]);
		n = n * 256 + (v[startIndex + 1]);
		return n;
	}

	private static long convertDwordLittleEndian( final int[] v,final int startIndex )
	{
		long n = 0;
		// Accumulated in a long so that four bytes up to 4294967295 do not overflow into a
		// negative int.
		n = (v[startIndex + 3]);
		n = n * 256 + (v[startIndex + 2]);
		n = n * 256 + (v[startIndex + 1]);
		n = n * 256 + (v[startIndex + 0]);
		return n;
	}

	/**
	 * to convert DNS Response data from Big Endian
	 *
	 * @param v The integer byte values of DNS response data
	 * @param startIndex The index of DNS response data where the conversion should start
	 *
	 * @return Long value of the converted double word
	 */
	private static long convertDwordBigEndian( final int[] v,final int startIndex )
	{
		long n = 0;

		n = (v[startIndex]);
		n = n * 256 + (v[startIndex + 1]);
		n = n * 256 + (v[startIndex + 2]);
		n = n * 256 + (v[startIndex + 3]);
		return n;
	}

	/**
	 * Converting the DNS name of the nodes
	 *
	 * @param v The integer byte values of the DNS response data
	 * @param startIndex The index of the DNS response data
	 *
	 * @return String value of the name
	 */
	private static String decodeName( final int[] v,final int startIndex )
	{
		StringBuilder str = new StringBuilder();

		// The value at startIndex is not read. startIndex+1 holds the label count, then each label
		// follows as a length byte and its characters. Every label gets a trailing '.', so labels
		// "ab" and "cd" give "ab.cd.".
		int i = v[startIndex + 1];

		for( int f = startIndex + 2; i-- > 0; )
		{
			for( int j = v[f++]; j-- > 0; str.append((char) v[f++])) ;

			str.append(".");
		}

		return str.toString();
	}
}
