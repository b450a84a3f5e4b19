/*
 * Turns an SDDL security descriptor string into a map of numeric and SID-string fields.
 * convertSDDL splits the text into owner/group, DACL and SACL sections. getACL makes one map per
 * parenthesized ACE and returns the text outside the parentheses, from which getControl sums the
 * Control bits, and getOwnerGroup resolves Owner and Group. Lookups use the shared sddlSI (code to
 * number) and sddlSS (code to SID string) tables, and the Control total builds up in one static
 * field that is zeroed for each conversion.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants.AccountSid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDDLUtil {
    
    private static Logger logger = Logger.getLogger(SDDLUtil.class.getName());

    /**
     * Running Control total shared across calls; it holds the current string's value only after
     * getControl has run for it.
     */
    private  static int control = 0;
    
    /**
     * Parsing goes on after this log, and the unmatched code is left out of the map or the sum.
     */
    private static void printError (String flag,String sddl,Row row) {
        
        logger.log(Level.INFO,  "Error : " + flag + " flag is missing in SDDLConstants package! SDDL value : "+sddl+"Row : " +row);
    }
    
    /**
     * Parses one section, e.g. "D:PAI(A;;RPWP;;;WD)": each ACE becomes a map in aclLists, the list
     * is stored under "Dacl" or "Sacl", and the text outside the parentheses, "D:PAI", is
     * returned. An empty section stores nothing and returns an empty string.
     */
    private static String getACL(SDDLConstants sddlObj , String acl, String matchString, boolean checkFlag, HashMap<String, Object> multiValueMap, ArrayList<Map<String, Object>> aclLists, Row row) {
        int index = 0, start = 0, end = 0;
        int lengthChar = 0;
        HashMap<String, Object> headerList;
        String aclComponent = "";
        String ACLstring = "";
        if(!acl.isEmpty()) {
            // A fresh list keeps DACL entries out of the list the SACL pass already stored.
            if(matchString.equals("DACL"))
                aclLists = new ArrayList<Map<String, Object>>();
            
            for (int i = 0; i < acl.length(); i++) {
                if (acl.charAt(i) == '(') {
                    String[] ACLseparate;
                    int sum = 0; 
                    int lastCharPos = 0;
                    // Runs only at the first '(': the cut removes characters after the last ')',
                    // all of which lie beyond i, so the scan position stays valid.
                    if (checkFlag) {
                        // Drop trailing characters after the last closing parenthesis
                        if (acl.charAt(acl.length() - 1) != ')') {
                            for (lastCharPos = acl.length() - 1; acl.charAt(lastCharPos) != ')'; lastCharPos--) {}
                            acl = acl.substring(0, lastCharPos + 1);
                        }
                        checkFlag = false;
                    }
                    headerList = new HashMap<>();
                    start = i + 1;
                    int j = start;
                    // Copies the ACE body while advancing i in step with j; the i++ after the loop
                    // lands on ')' and the for loop's step passes it. A missing ')' throws, and
                    // convertSDDL catches it.
                    while(acl.charAt(j) != ')') {
                        ACLstring += acl.charAt(j);
                        index++;
                        j++;
                        i++;
                    }
                    i++;
                    // Fields are 0 type, 1 flags, 2 rights, 3 object type, 4 inherited object type
                    // and 5 trustee; split drops trailing empty strings, so "A;;RP;;;" yields
                    // three fields and no Trustee.
                    ACLseparate = ACLstring.split(";");
                    for(int k = 0; k < ACLseparate.length; k++) {
                        int l = 0;
                        if(k == 0) {
                            if(sddlObj.sddlSI.containsKey(ACLseparate[k]))
                                headerList.put("AceType", sddlObj.sddlSI.get(ACLseparate[k]));
                            else
                                printError(ACLseparate[k],ACLstring,row);
                        } else if(k > 0) {
                            // A field without hyphens that does not start with "0x" is read as a
                            // run of two-letter codes; GUIDs, SID strings and hex masks take the
                            // else branch.
                            lengthChar = ACLseparate[k].length() - ACLseparate[k].replace(String.valueOf('-'), "").length();
                            if(lengthChar == 0  && !ACLseparate[k].startsWith("0x")) {
                                // Cuts the field into pairs, so rights "RPWP" sum 0x10 + 0x20 =
                                // 0x30 and flags "CIID" sum 0x2 + 0x10 = 0x12.
                                String[] array = ACLseparate[k].split("(?<=\\G.{2})");
                                sum = 0; l = 0;
                                if(!ACLseparate[k].isEmpty()) {
                                    for(l = 0; l < array.length; l++) {
                                        // The trustee code is looked up whole in sddlSS below, not
                                        // summed pair by pair.
                                        if(k == 5) {
                                            continue;
                                        }
                                        // Rights "FA" uses the key "FFA", because the key "FA" in
                                        // sddlSI holds the ACE flag value.
                                        if(k == 2 && array[l].equals("FA")) {
                                            sum += sddlObj.sddlSI.get("F" + array[l]);
                                        }
                                        else {
                                            if(sddlObj.sddlSI.containsKey(array[l]))
                                                sum += sddlObj.sddlSI.get(array[l]);
                                            else
                                                printError(array[l],ACLstring,row);
                                        }
                                    }
                                }
                                if(k == 1)
                                    headerList.put("AceFlags", sum);
                                else if(k == 2)
                                    headerList.put("AccessMask", sum);
                                else if(k == 5)
                                    if(sddlObj.sddlSS.containsKey(ACLseparate[k]))
                                        headerList.put("Trustee", sddlObj.sddlSS.get(ACLseparate[k]));
                                    else
                                        printError(ACLseparate[k],ACLstring,row);
                            } else {
                                // parseInt rejects masks above 0x7FFFFFFF, and that exception ends
                                // the conversion in convertSDDL's catch.
                                if(k == 2){
                                    ACLseparate[k] = ACLseparate[k].substring(2, ACLseparate[k].length());
                                    headerList.put("AccessMask",Integer.parseInt(ACLseparate[k], 16));
                                }
                                // GUIDs gain braces and upper case, so "ab-cd" becomes "{AB-CD}".
                                if(k == 3)
                                    headerList.put("ObjectType", "{" + ACLseparate[k].toUpperCase() + "}");
                                else if(k == 4)
                                    headerList.put("InheritedObjectType", "{"+ACLseparate[k].toUpperCase()+"}");
                                else if(k == 5)
                                    headerList.put("Trustee", ACLseparate[k]);
                            }
                        }
                    }
                    // The map is added even when some lookups failed, so an ACE with unknown codes
                    // gives a partial map.
                    aclLists.add(headerList);
                    ACLstring = "";
                }
                else {
                    aclComponent += acl.charAt(i);
                }
            }
            
            if(matchString.equals("SACL"))
                multiValueMap.put("Sacl", aclLists);
            else if(matchString.equals("DACL"))
                multiValueMap.put("Dacl", aclLists);
        }
        
        return aclComponent;
    }
    
    /**
     * For "D:PAI" this adds SE_DACL_PRESENT, then "DP" for the P, then "DAI"; a SACL uses the "S"
     * keys instead. "D:" alone adds only the present bit, since split drops the empty part after
     * the colon.
     */
    private static void getControlFromACL(SDDLConstants sddlObj,String aclComponent,String matchString,Row row){
        if(!aclComponent.isEmpty()){
            String[] OGComponentseparate;
            if(matchString.equals("DACL"))
                control+=sddlObj.sddlSI.get("SE_DACL_PRESENT");
            else if (matchString.equals("SACL"))
                control+=sddlObj.sddlSI.get("SE_SACL_PRESENT");
            
            OGComponentseparate=aclComponent.split(":");
            
            if(OGComponentseparate.length!=1){
                if(OGComponentseparate[1].startsWith("P")){
                    if(matchString.equals("DACL"))
                        control+=sddlObj.sddlSI.get("DP");
                    else if (matchString.equals("SACL"))
                        control+=sddlObj.sddlSI.get("SP");
                    
                    // Removes every "P", not only the leading one.
                    OGComponentseparate[1]=OGComponentseparate[1].replace("P","");
                }
                
                String[] arrayACLComponent = OGComponentseparate[1].split("(?<=\\G.{2})");
                
                for(int m=0; m<arrayACLComponent.length;m++){
                    if(matchString.equals("DACL")){
                        // 'D' + chunk is string concatenation, giving keys such as "DAI".
                        if(sddlObj.sddlSI.containsKey('D'+arrayACLComponent[m]))
                            control+=sddlObj.sddlSI.get('D'+arrayACLComponent[m]);
                        else
                            printError('D'+arrayACLComponent[m],aclComponent,row);
                    }
                    else if (matchString.equals("SACL")){
                        if(sddlObj.sddlSI.containsKey('S'+arrayACLComponent[m]))
                            control+=sddlObj.sddlSI.get('S'+arrayACLComponent[m]);
                        else
                            printError('S'+arrayACLComponent[m],aclComponent,row);
                    }
                }
            }
        }
    }
    
    /**
     * Needs the components that both getACL passes return; it adds the self-relative bit once,
     * then the bits of each section.
     */
    private static void getControl(SDDLConstants sddlObj, String daclComponent, String saclComponent, HashMap<String, Object> multiValueMap,Row row) {
        control+= sddlObj.sddlSI.get("SE_SELF_RELATIVE");
        
        getControlFromACL(sddlObj,daclComponent,"DACL",row);
        getControlFromACL(sddlObj,saclComponent,"SACL",row);
        multiValueMap.put("Control", control);
    }

    /**
     * For "O:DAG:DU" the parts are ["O","DAG","DU"]. A part without hyphens resolves by its first
     * two characters, and a SID owner drops the trailing 'G' of the "G:" tag, so "S-1-2-3G"
     * becomes "S-1-2-3". "O:BA" stores no Group.
     */
    private static void getOwnerGroup(SDDLConstants sddlObj,String ownerGroup, HashMap<String, Object> multiValueMap,Row row) {
        if(!ownerGroup.isEmpty()) {
            String temp = ""; int lenChar = 0;
            String[] OGComponentseparate = ownerGroup.split(":");
            lenChar = OGComponentseparate[1].length() - OGComponentseparate[1].replace(String.valueOf('-'), "").length();
            if(lenChar == 0) {
                temp += OGComponentseparate[1].charAt(0);
                temp += OGComponentseparate[1].charAt(1);
                if(sddlObj.sddlSS.containsKey(temp)) {
                    multiValueMap.put("Owner", sddlObj.sddlSS.get(temp));
                }
                else
                    printError(temp,ownerGroup,row);
            } else {
                if(OGComponentseparate[1].charAt(OGComponentseparate[1].length() - 1) == 'G') {
                    OGComponentseparate[1] = OGComponentseparate[1].substring(0, OGComponentseparate[1].length() - 1);
                }
                multiValueMap.put("Owner", OGComponentseparate[1]);
            }
            if(OGComponentseparate.length > 2) {
                temp = ""; lenChar = 0;
                lenChar = OGComponentseparate[2].length() - OGComponentseparate[2].replace(String.valueOf('-'), "").length();
                if(lenChar == 0) {
                    temp += OGComponentseparate[2].charAt(0);
                    temp += OGComponentseparate[2].charAt(1);
                    if(sddlObj.sddlSS.containsKey(temp))
                        multiValueMap.put("Group", sddlObj.sddlSS.get(temp));
                    else
                        printError(temp,ownerGroup,row);
                } else {
                    multiValueMap.put("Group", OGComponentseparate[2]);
                }
            }
        }
    }
    
    /**
     * Returns whichever of Owner, Group, Dacl, Sacl and Control were found; on any parsing
     * exception it logs the row and returns the map as filled so far.
     */
    public static HashMap<String, Object> convertSDDL(String domainRID, String value,Row row) {
        SDDLConstants sddlObj = SDDLConstants.getInstance();
        // Only the constructor's side effect counts: it writes this domain's SIDs into sddlSS
        // before parsing reads them.
        new AccountSid(domainRID);
        HashMap<String, Object> multiValueMap = new HashMap<>();
        ArrayList<Map<String, Object>> aclLists = new ArrayList<>();
        String DACL = "";
        String SACL = "";
        String ownerGroup = "";
        try {
            int flag = 0;
            // Zeroed before parsing so that an earlier call's bits do not carry over.
            control = 0;
            // Split the SDDL string into owner/group, DACL and SACL parts
            for (int i = 0; i < value.length(); i++) {
                // Text before "D:" is owner/group, text from "D:" up to "S:" is the DACL, and the
                // rest is the SACL, where scanning stops; e.g.
                // "O:BAG:SYD:(A;;GA;;;SY)S:(AU;SA;WP;;;WD)".
                if(value.charAt(i) == 'S' && (i+1)<value.length() && value.charAt(i+1) == ':') {
                    for(int j=i;j<value.length();j++) {
                       SACL+= value.charAt(j); 
                    }
                    break;
                } else if(value.charAt(i) == 'D' && (i+1)< value.length() && value.charAt(i + 1) == ':') {
                    flag = 1;
                    DACL += value.charAt(i);
                } else if(flag == 1) {
                    DACL += value.charAt(i);
                } else {
                    ownerGroup+= value.charAt(i);
                }
            }

            String saclComponent = getACL(sddlObj, SACL, "SACL", true, multiValueMap, aclLists, row);
            
            String daclComponent = getACL(sddlObj, DACL, "DACL", true, multiValueMap, aclLists, row);

            getControl(sddlObj,daclComponent,saclComponent,multiValueMap,row);

            getOwnerGroup(sddlObj,ownerGroup, multiValueMap,row);

            return multiValueMap;
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, "Row : " + row);
        }
        return multiValueMap;
    }
}
