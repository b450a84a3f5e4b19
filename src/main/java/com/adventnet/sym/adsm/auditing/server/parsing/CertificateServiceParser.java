/*
 * Flattens a certificate-service audit event into a map: every entry other than "Message" is
 * copied, and the message is read line by line into fields split at the first colon. For ten
 * listed event numbers, fields named Attributes, Data, Value, Security Settings or Restricted
 * Permissions also absorb the following lines up to "Subject Information:". For events 4898, 4899
 * and 4900, setEventParams then reads the message a second time and collects template-content
 * blocks under labels from the resource bundle.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CertificateServiceParser implements EventParser {
  
  /**
   * The bundle is fetched once when the class loads and shared by all calls.
   */
  private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
  private static final String NEW_LINE="\n";
  @Override
  public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData) throws IOException {

    // These localized labels must match the text in the message exactly, or setEventParams finds
    // no block.
    String rbTemplateContent = RB.getString("adap.AUDRuleVariables.variable_name.certificate.template_content");
    String rbOldTemplateContent = RB.getString("adap.AUDRuleVariables.variable_name.certificate.old_template_content");
    String rbNewTemplateContent = RB.getString("adap.AUDRuleVariables.variable_name.certificate.new_template_content");

    HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
    for (String key:eventData.keySet()) {

      if ( key.equals("Message") ) {
        String msg = (String) eventData.get(key);
        BufferedReader messageReader = new BufferedReader(new StringReader(msg));

        String firstLine = messageReader.readLine();
        parsedEventData.put("FirstLine", firstLine.replace(':', ' ')); // First line of the msg
        
        String nextLine = null;
        while(true) {
          if ( (nextLine = messageReader.readLine()) == null) { break; }
          if ( nextLine.contains(":") ) {

            nextLine = nextLine.trim(); //the line without spaces in begining and at the end.
            int ind = nextLine.indexOf(":");
            String[] arr = nextLine.split(":");
            arr[0] = arr[0].trim(); //removing trailing and leading spaces
            // The value is everything after the first colon, so "Time: 10:30" stores "10:30". A
            // line that ends in a colon splits into one piece and stores nothing here.
            if(arr.length >= 2) {
              parsedEventData.put(arr[0], nextLine.substring(ind+1).trim());
            }
            
            
            ArrayList<Integer> multiLineValuedEvents = new ArrayList<>(Arrays.asList(4873,4874, 4882, 4886, 4887, 4888, 4889, 4890, 4891, 4892));
            if( multiLineValuedEvents.contains(eventNumber) && ( arr[0].equalsIgnoreCase("Attributes") || arr[0].equalsIgnoreCase("Data") ||  arr[0].equalsIgnoreCase("Value") || arr[0].equalsIgnoreCase("Security Settings") || arr[0].equalsIgnoreCase("Restricted Permissions"))) { // These are multiline value. 
              StringBuilder valueBuilder = new StringBuilder();
              String afterColonValue = nextLine.substring(ind+1).trim();
              if(!afterColonValue.isEmpty())
              {
            	valueBuilder.append(afterColonValue);
                // Events 4873 and 4891 join lines with spaces. Event 4892 joins with spaces unless
                // a "Property" line read earlier in the message was "29". Other events join with
                // newlines.
                if ( (eventNumber != 4873 && eventNumber != 4884 && eventNumber != 4891) && (eventNumber != 4892 || "29".equalsIgnoreCase((String)parsedEventData.get("Property")))) {
                  valueBuilder.append(NEW_LINE);
                }
                else {
                  valueBuilder.append(" ");
                }
              }
              
              // This inner loop consumes lines from the shared reader, and the "Subject
              // Information:" line that stops it is not parsed as a field. Without that line, the
              // rest of the message goes into this value.
              while ( (nextLine = messageReader.readLine()) != null ) {
                if ( nextLine.startsWith("Subject Information:"))
                  break;
                if(!nextLine.isEmpty()) //Empty lines are ignored
                {
                  valueBuilder.append(nextLine);
                  if ( (eventNumber != 4873 && eventNumber != 4884 && eventNumber != 4891) && (eventNumber != 4892 || "29".equalsIgnoreCase((String)parsedEventData.get("Property")))) {
                    valueBuilder.append(NEW_LINE);
                  }
                  else {
                    valueBuilder.append(" ");
                  }
                }
              }
              if ( eventNumber == 4887 || eventNumber == 4888 || eventNumber == 4889 ) { //These event messages consists of Disposition: section after the value, which is cut off here.
            	// If "Disposition:" followed by a tab is absent, lastIndexOf returns -1 and delete
            	// throws out of parseEvent.
            	int indexToDeleteFrom =valueBuilder.lastIndexOf("Disposition:\t");
                valueBuilder.delete(indexToDeleteFrom, valueBuilder.length());
              }
              // Replaces the single-line value stored above for the same label.
              parsedEventData.put(arr[0], valueBuilder.toString().trim());
            }
          }
        }
      }
      else{
        parsedEventData.put(key, eventData.get(key));
      }
    }
    
    String message = (String)eventData.get("Message");
    if (eventNumber == 4898) { //Template Content
      String[] keyNames = {rbTemplateContent};
      setEventParams(message, parsedEventData, keyNames);
    }
    else if(eventNumber == 4900) //Old Template Content, New Template Content
    {
      String[] keyNames = {rbOldTemplateContent,rbNewTemplateContent};
      setEventParams(message, parsedEventData, keyNames);
    }
    else if(eventNumber == 4899) //Old Template Content, New Template Content
    {
      String[] keyNames = {rbOldTemplateContent,rbNewTemplateContent};
      setEventParams(message, parsedEventData, keyNames);
    }
    return parsedEventData;
  }
  
  /**
   * Skips six lines, then looks for each label followed by ':' in keyNames order. After a match,
   * non-blank lines up to the next line containing a colon are trimmed and joined with newlines.
   * That stopping line is checked against the next label without a new read, because lines are
   * read only when a line does not match. If the first pass already stored a field under the
   * label, the block is appended after a newline. The method returns once all labels are found or
   * the message ends.
   */
  private void setEventParams(String message, HashMap<String, Object> parsedEventData, String[] keyNames) throws IOException {
    BufferedReader messageReader = new BufferedReader(new StringReader(message));
    int i = 0;
    for(int j = 0 ; j< 6 ;j++) //Skipping some lines from begining which is not needed for us.
    {
      messageReader.readLine();
    }
    String nextLine = messageReader.readLine();
    while(nextLine != null)
    {  
      if (nextLine.contains(keyNames[i]+':')) {
        StringBuilder templateBuilder = new StringBuilder();
        while( (nextLine = messageReader.readLine()) != null) {
          if (nextLine.contains(":")) //The next key value pair header is reached so time to break
            break;
          if(!nextLine.trim().isEmpty()) //ignoring the space
            templateBuilder.append(nextLine.trim()).append(NEW_LINE);
        }       
        i++;
        if(parsedEventData.containsKey(keyNames[i-1])) //If already key with this value exist we are interested in adding this to same value string separated by newline
        {
          String currentValue = (String)parsedEventData.get(keyNames[i-1]);
          parsedEventData.put(keyNames[i-1], currentValue+NEW_LINE+templateBuilder.toString().trim());
        }
        else{
          parsedEventData.put(keyNames[i-1], templateBuilder.toString().trim());
        }
        if(i==keyNames.length)//If it matches all keys finished no need to read the next line
          break;
      }
      else {
        nextLine = messageReader.readLine();
      }
    }
  }    
}
