package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AdfsEventParser implements EventParser {

  protected static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");

  /**
   * Any exception inside the loop is printed and swallowed, so the caller gets whatever fields
   * were put before the failure. "isADFSEvent" is set only when every key was handled without
   * error.
   */
  @Override
  public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData) throws IOException { 
    
    HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
    String username = null;
    try {

      // Keys are handled in the map's iteration order, so a copied key that has the same name as a
      // parsed field replaces it or is replaced by it depending on that order.
      for (String key:eventData.keySet()) {

        if ( key.equals("Message") ) {
          String msg = (String) eventData.get(key);

          // Event 1202 keeps only the title line, the activity ID from the third line and the user
          // from the first claim component.
          if(eventNumber == 1202){ // fetching Username from the claim XML
            BufferedReader reader = new BufferedReader(new StringReader(msg));

            String firstLine = reader.readLine();
            // Colons become spaces, so "Audit result:" is stored as "Audit result ".
            parsedEventData.put("FirstLine", firstLine.replace(':', ' ')); // First line of the msg
            String nextLine = null;

            for(int i = 0;i < 2;i++){
              nextLine = reader.readLine();
            }
            // split(":")[1] keeps only the text between the first and second colon of the third
            // line. A third line with no colon throws, and the outer catch ends the parse.
            parsedEventData.put("Activity ID", nextLine.split(":")[1].trim());
            
            // The claim is the text between the first and second "XML: " marker, with this
            // platform's line separators removed so XML.toJSONObject gets one string. A message
            // without the marker throws.
            String xmlClaim = msg.split("XML: ")[1].trim().replace(System.getProperty("line.separator"), ""); // Demarcating claim in the Message.
            
            JSONObject claimJson = XML.toJSONObject(xmlClaim);   // Parsing the claim XML.
            JSONObject auditbase = claimJson.getJSONObject("AuditBase");
            JSONObject components = auditbase.getJSONObject("ContextComponents");
            // org.json yields a JSONArray only when the XML has repeated Component elements, so a
            // single Component makes getJSONArray throw.
            JSONArray component = components.getJSONArray("Component");
            JSONObject resourceAuditComponent = component.getJSONObject(0);
            
            username = resourceAuditComponent.get("UserId").toString();  // Getting the Username.
            JSONObject userData = parseUsername(username); 
            parsedEventData.put("Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
            parsedEventData.put("Account Domain", userData.has("Account Domain")?userData.get("Account Domain"):"-");
          }
          // These events take IDs from the third line, the relying party and user from component
          // 0, and request details from component 3 (component 1 for 1210). For 1210 they also
          // take lockout values from component 2.
          if(eventNumber == 1210 || eventNumber == 1200 || eventNumber == 1203 || eventNumber == 1201){ // These events carry the claim as XML in the Message.
            BufferedReader reader = new BufferedReader(new StringReader(msg));

            String firstLine = reader.readLine();
            parsedEventData.put("FirstLine", firstLine.replace(':', ' ')); // First line of the message.

            String nextLine = null;
            nextLine = reader.readLine();
            nextLine = reader.readLine();

            parsedEventData.put("Correlation ID", nextLine.split(":")[1].trim());
            // Both IDs receive the same text, the part of the third line between its first and
            // second colon.
            parsedEventData.put("Activity ID", nextLine.split(":")[1].trim());
            String xmlClaim = msg.split("XML: ")[1].trim().replace(System.getProperty("line.separator"), "");  // Demarcating claim in the Message.
            
            String relyingParty = null;
            JSONObject claimJson = XML.toJSONObject(xmlClaim);   // Parsing the claim XML.
            JSONObject auditbase = claimJson.getJSONObject("AuditBase");
            JSONObject components = auditbase.getJSONObject("ContextComponents");
            JSONArray component = components.getJSONArray("Component");
            JSONObject resourceAuditComponent = component.getJSONObject(0);
            relyingParty = resourceAuditComponent.get("RelyingParty").toString(); // RelyingParty
            parsedEventData.put("Relying Party", relyingParty);

            JSONObject requestAuditComponent = null;
            if(eventNumber != 1210){
              requestAuditComponent = component.getJSONObject(3);
            }
            else{
              requestAuditComponent = component.getJSONObject(1);
            }

            parsedEventData.put("Protocol", requestAuditComponent.get("AuthProtocol").toString()); // Get Authentication protocol.
            // Only the exact string "Extranet" maps to "False". Any other location, including a
            // different letter case, maps to "True".
            parsedEventData.put("Inside Corporate Network", requestAuditComponent.get("NetworkLocation").toString().equals("Extranet")?"False":"True"); // If Inside corporate network or not.
            parsedEventData.put("Proxy Name", requestAuditComponent.get("ProxyServer").toString());
            parsedEventData.put("IP Address", requestAuditComponent.get("IpAddress").toString());
            // The whole single-line claim XML is stored here and again under "Caller Identity".
            parsedEventData.put("Issued Claims", xmlClaim);  // Updating entire claim
            
            username = resourceAuditComponent.get("UserId").toString();  // Updating username for Issued Claims.
            JSONObject userData = parseUsername(username); 
            parsedEventData.put("Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
            parsedEventData.put("Account Domain", userData.has("Account Domain")?userData.get("Account Domain"):"-");
            parsedEventData.put("Caller Identity", xmlClaim);  // Updating entire claim 
            
            if(eventNumber == 1210){
              // Lockout details are in the third component.
              JSONObject lockoutConfigComponent = component.getJSONObject(2);
              // Values are stored as org.json parsed them, so numeric text such as a bad password
              // count arrives as a number rather than a String.
              parsedEventData.put("Bad Password Count", lockoutConfigComponent.get("CurrentBadPasswordCount")!=null?lockoutConfigComponent.get("CurrentBadPasswordCount"):"-" );
              parsedEventData.put("Config Bad Password Count", lockoutConfigComponent.get("ConfigBadPasswordCount")!=null?lockoutConfigComponent.get("ConfigBadPasswordCount"):"-");
              parsedEventData.put("Last Bad Password Attempt", lockoutConfigComponent.get("LastBadAttempt")!=null?lockoutConfigComponent.get("LastBadAttempt"):"-");
              parsedEventData.put("Lockout Window", lockoutConfigComponent.get("LockoutWindowConfig")!=null?lockoutConfigComponent.get("LockoutWindowConfig"):"-");
            }
            // Skips the line-based parser below, which would otherwise read the same message again
            // and overwrite "FirstLine" and other fields.
            continue;
          }

          // Line-based layout: after the title, each line containing a colon is split on every
          // colon, and the number of pieces decides how it is read.
          BufferedReader reader = new BufferedReader(new StringReader(msg));

          String firstLine = reader.readLine();
          parsedEventData.put("FirstLine", firstLine.replace(':', ' ')); // First line of the msg
          String nextLine = null;
          boolean nextLineRead = false;               

          StringBuilder issuedCliams = new StringBuilder();     // Variable for storing Issued Claims data in token Issuance success event
          StringBuilder callerIdentity = new StringBuilder();   // Variable for storing Caller Identity data
          // The reader returns null at the end of the message, which is the only way out of this
          // loop.
          while(true){
            if(nextLineRead)
              nextLineRead = false;
            else
              nextLine = reader.readLine();

            if (nextLine == null) {
              // The accumulated StringBuilder object itself, not a String, is stored for events
              // 500 and 501.
              if(eventNumber == 500)            //For Issued Claims & Caller Identity we saved all the contents of the msg in one key as followed
                parsedEventData.put("Issued Claims", issuedCliams);
              if(eventNumber == 501)
                parsedEventData.put("Caller Identity", callerIdentity);
              break;
            }

            if (nextLine.contains(":")) {
              nextLine = nextLine.trim();               // Trimming beginning and end spaces.
              int ind = nextLine.indexOf(":");          // Getting Index of Separator ':' 
              String[] arr = nextLine.split(":");       // Splitting the line using ':'
              // Three or more pieces are read as label, claim type and value. The value is the
              // last piece, so a value that contains colons keeps only its final part.
              if(arr.length > 2){                       // claim type and value separated by ':'
                String parsedKey;
                // Events 299 and 324 use the label before the first colon as the key. Other events
                // use the last '/'-separated segment of the second piece, which is not trimmed.
                if(eventNumber == 299 || eventNumber == 324){
                  parsedKey = arr[0];  
                }else{
                  parsedKey = getkey(arr[1]);
                }

                int len = arr.length;

                // Keys not listed add no named field here but still go into the event 500 and 501
                // accumulators below. For example, a second piece "claims/upn" gives the key
                // "upn".
                switch(parsedKey){         // Switch case for mapping Imporatant keys to human readable names
                  case "UPN":
                  case "upn": 
                  case "name":
                  case "windowsaccountname": 
                    // "bob@corp" gives Account Name "bob" and Account Domain "corp". The name is
                    // also copied to "Subject Account Name".
                    JSONObject userData = parseUsername(arr[len-1].trim()); 
                    parsedEventData.put("Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
                    parsedEventData.put("Account Domain", userData.has("Account Domain")?userData.get("Account Domain"):"-");
                    parsedEventData.put("Subject Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
                    break;
                  case "x-ms-forwarded-client-ip": 
                    parsedEventData.put("Forwarded Client IP", arr[len-1].trim());
                    break;
                  case "x-ms-proxy": 
                    parsedEventData.put("Proxy Name", arr[len-1].trim());
                    break;
                  case "primarysid": 
                    parsedEventData.put("UserSid", arr[len-1].trim());
                    break;
                  case "insidecorporatenetwork": 
                    parsedEventData.put("Inside Corporate Network", arr[len-1].trim());
                    break;
                  case "x-ms-client-ip": 
                    parsedEventData.put("IP Address", arr[len-1].trim());
                    break;
                  case "Relying Party":
                    // Everything after the first colon is kept, so a relying party value that
                    // contains colons stays whole.
                    String subnextLine = nextLine.substring(ind+1).trim();
                    parsedEventData.put("Relying Party", subnextLine.trim());
                    break;
                }
                if(eventNumber == 500){         //This event needs every value to be stored, each entry ends with $.
                  String subnextLine = nextLine.substring(ind+1).trim();
                  int colonIndex = subnextLine.indexOf((int) ':'); 
                  // Each entry is appended as key=value followed by '$', where value is the
                  // trimmed text after the line's second colon.
                  issuedCliams = issuedCliams.append(parsedKey + "=" + subnextLine.substring(colonIndex+1).trim() + "$");
                }
                if(eventNumber == 501){   
                  String subnextLine = nextLine.substring(ind+1).trim();
                  int colonIndex = subnextLine.indexOf((int) ':'); 
                  callerIdentity = callerIdentity.append(parsedKey + "=" + subnextLine.substring(colonIndex+1).trim() + "$");
                }
              }             
              else{   //As length of arr is <= 2, then we have some messy data, so we need to get each line without syntactic verification 
                // "Relying Party" is reset to "-" before each one- or two-piece line is examined,
                // so any later line of this shape replaces an earlier relying party value.
                parsedEventData.put("Relying Party", "-");    //Default value.
                if(!arr[0].equals("-")){
                  if(arr[0].equals("Relying Party") && !arr[1].equals("-")){
                    // Marks that a relying party value other than "-" was read from the message.
                    parsedEventData.put("parseSAML", true);
                    parsedEventData.put(arr[0].trim(), arr[1]);
                  }else if(arr[0].equals("Error message") && !arr[1].equals("-")){
                    // The error text is split into user and failure reason by parseErrorMessage.
                    JSONObject userData = parseErrorMessage(arr[1]); 
                    parsedEventData.put("Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
                    parsedEventData.put("Failure Reason", userData.has("Failure Reason")?userData.get("Failure Reason"):"-");
                    parsedEventData.put("Account Domain", userData.has("Account Domain")?userData.get("Account Domain"):"-");
                  }else if(arr[0].equals("Account Name") || arr[0].equals("UserName")){
                    JSONObject userData = parseUsername(arr[1]); 
                    parsedEventData.put("Account Name", userData.has("Account Name")?userData.get("Account Name"):"-");
                    parsedEventData.put("Account Domain", userData.has("Account Domain")?userData.get("Account Domain"):"-");
                  }else{
                    // Any other label is stored trimmed, with its value taken as the trimmed text
                    // after the first colon.
                    parsedEventData.put(arr[0].trim(), nextLine.substring(ind+1).trim());
                  }
                }

              }
            }
          }
        }
        else{         // Other keys are copied as they are.
          parsedEventData.put(key, eventData.get(key));

        }
      }
      parsedEventData.put("isADFSEvent", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return parsedEventData;
  }

  /**
   * Returns null for null, for the literal "undefined", or when decoding fails. Otherwise it
   * returns the inflated XML text.
   */
  public String doDecode(String samlRequest) {
    String SAMLresult = null;
    if(samlRequest == null || samlRequest.equals("undefined")){
      return null;
    }

    try {
      SAMLresult = decodeAuthnRequestXML(samlRequest);
    } catch (Exception e) {
      e.printStackTrace();
      SAMLresult = null;
    }     
    return SAMLresult;
  }

  /**
   * Base64-decodes the UTF-8 bytes and inflates them as raw deflate (nowrap true, no zlib header),
   * the form used by the SAML HTTP-Redirect binding. On a ZipException it retries them as
   * zlib-wrapped data. The text is built with the platform default charset, and any other failure
   * is printed and null is returned.
   */
  public static String decodeAuthnRequestXML(String encodedRequestXmlString) {  // Decode converted base 64 into zip crypted. then inflate afterwards
    String uncompressed = null;
    try{
      Base64 base64Decoder = new Base64();
      byte[] xmlBytes = encodedRequestXmlString.getBytes("UTF-8");
      byte[] base64DecodedByteArray = base64Decoder.decode(xmlBytes);
      try{
        uncompressed = new String(inflate(base64DecodedByteArray, true));
      }
      catch (ZipException e) {
        uncompressed = new String(inflate(base64DecodedByteArray, false));
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return uncompressed;
  }

  /**
   * Inflates in 1024-byte chunks until the stream ends. If a call yields zero bytes (for example
   * when input is exhausted or a dictionary is needed) or throws, decoding restarts with
   * altInflate on the original bytes. The finally block calls end() to free the Inflater's native
   * memory on every path.
   */
  private static byte[] inflate(byte[] bytes, boolean nowrap) throws IOException {
    Inflater decompressor = null;
    ByteArrayOutputStream out = null;
    byte[] output;
    try {
      decompressor = new Inflater(nowrap);

      decompressor.setInput(bytes);
      // Create an expandable byte array to hold the decompressed data
      out = new ByteArrayOutputStream(bytes.length);

      // Decompress the data
      byte[] buf = new byte[1024];
      while (!decompressor.finished()) {
        try {
          int count = decompressor.inflate(buf);
          out.write(buf, 0, count);
          if(count == 0){
            return altInflate(bytes);
          }
        } catch (Exception e) {
          return altInflate(bytes);
        }
      }
      output = out.toByteArray();
    } finally {
      if (decompressor != null) {
        decompressor.end();
      }
      try {
        if (out != null) { out.close(); }
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    return output;
  }

  /**
   * InflaterInputStream uses a zlib-wrapped Inflater. When reading fails, the bytes decoded before
   * the failure are returned, which may be none.
   */
  private static byte[] altInflate(byte[] bytes){    // Alternative method for decompression
    ByteArrayInputStream bais = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    InflaterInputStream iis = null;
    byte[] buf = new byte[1024];

    try{
      bais = new ByteArrayInputStream(bytes);
      iis = new InflaterInputStream(bais);
      int count;
      buf = new byte[1024];
      while (true) {
        count = iis.read(buf);
        if (count != -1)
          baos.write(buf, 0, count);
        else
          break;
      }
      return baos.toByteArray();
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      if (iis != null) {
        try {
          iis.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      try {
        baos.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return baos.toByteArray();
  }

  /**
   * "a/b/upn" gives "upn". String.split drops trailing empty strings, so "a/b/" gives "b".
   */
  private String getkey(final String value){      // Method to retrieve last '/'-separated segment of a claim type
    String[] words = value.split("/");
    int len = words.length;
    return words[len-1];
  }

  /**
   * Splits on '-': with three or more pieces, all but the last are rejoined as the user and the
   * last is the reason. For example, "jo-ann@x-Bad" gives user "jo-ann@x" (name "jo-ann", domain
   * "x") and reason "Bad". Two pieces give user and reason, and one piece gives reason "-". The
   * reason is not trimmed.
   */
  private JSONObject parseErrorMessage(String errorMessage) throws JSONException{
    JSONObject userData = null;
    String[] components = errorMessage.split("-");
    StringBuilder userName = new StringBuilder();
    int compLength = components.length;
    if(components.length > 2){
      for(int i=0; i< compLength-1; i++){
        userName.append(components[i]);
        if(i!=compLength-2){
          userName.append("-");
        }
      }
    }else{
      userName.append(components[0]);
    }
    userData = parseUsername(userName.toString());

    userData.put("Failure Reason",  components.length > 1? components[compLength-1]:"-");
    return userData;
  }

  /**
   * "N/A" gives N/A for both fields, and a name without '@' or '\' gets domain "-". '@' is checked
   * first: "bob@corp" gives bob/corp and "CORP\bob" gives bob/CORP. Only the first two pieces are
   * used. A trailing separator, as in "bob@", leaves one piece, and reading the second throws.
   */
  public JSONObject parseUsername(String userName) throws JSONException{
    JSONObject userNameData = null;
    if(userName.equals("N/A")){
      userNameData = new JSONObject();
      userNameData.put("Account Name", "N/A");
      userNameData.put("Account Domain", "N/A");
    }
    else if(!userName.contains("@") && !userName.contains("\\")){
      userNameData = new JSONObject();
      userNameData.put("Account Name", userName);
      userNameData.put("Account Domain", "-");
    }else{
      if(userName.contains("@")){
        String[] upnComponent = userName.split("@");
        userNameData = new JSONObject();
        userNameData.put("Account Name", upnComponent[0]);
        userNameData.put("Account Domain", upnComponent[1]);
      }else{
        String[] upnComponent = userName.split("\\\\");
        userNameData = new JSONObject();
        userNameData.put("Account Name", upnComponent[1]);
        userNameData.put("Account Domain", upnComponent[0]);
      }
    }
    return userNameData;
  }

  private String parseRelyingParty(String unparsedRP) throws UnsupportedEncodingException {
    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
    // The first pair keeps the query's leading '?', which is why the lookups below use
    // "?SAMLRequest" and "?loginToRp". A pair without '=' gives idx -1, and substring throws.
    String[] pairs = unparsedRP.split("&");
    for (String pair : pairs) {
      int idx = pair.indexOf("=");
      // A repeated key replaces the earlier value, and LinkedHashMap keeps the first insertion
      // position.
      query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
    }
    String relying_party = null;
    if(query_pairs.containsKey("?SAMLRequest")){
      JSONObject xmlJson = null;
      JSONObject authRequest = null;
      JSONObject issuer = null;
      String encodedString = query_pairs.get("?SAMLRequest");
      String xmlRes = decodeAuthnRequestXML(encodedString);
      try {
        xmlJson = XML.toJSONObject(xmlRes);
        // The Issuer is read from saml2p:AuthnRequest/saml2:Issuer content when present, or
        // otherwise from samlp:AuthnRequest/saml:Issuer.
        authRequest = xmlJson.has("saml2p:AuthnRequest")?(JSONObject)xmlJson.get("saml2p:AuthnRequest"):null;
        if(authRequest == null){
          authRequest = xmlJson.has("samlp:AuthnRequest")?(JSONObject)xmlJson.get("samlp:AuthnRequest"):null;
          relying_party = authRequest.has("saml:Issuer")?authRequest.get("saml:Issuer").toString():"-";
        }else{
          issuer = authRequest.has("saml2:Issuer")?(JSONObject)authRequest.get("saml2:Issuer"):null;
          relying_party = issuer.has("content")?issuer.get("content").toString():"-";
        }


      } catch (JSONException e1) {
        e1.printStackTrace();
      }

    }else if(query_pairs.containsKey("?loginToRp")){
      relying_party = query_pairs.get("?loginToRp");
    }
    // A "wtrealm" value takes precedence over any relying party found from the SAML request or
    // loginToRp.
    if(query_pairs.get("wtrealm") != null){
      return query_pairs.get("wtrealm");
    }
    if(relying_party != null){
      return relying_party;
    }
    return null;
  }
}
