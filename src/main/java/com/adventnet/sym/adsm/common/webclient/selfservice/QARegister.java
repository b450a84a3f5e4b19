/*
 * Validates and stores a user's security question-and-answer enrollment for a policy. Questions
 * arrive as parallel request parameters: ids of mandatory (manQuest) and predefined (preQuest)
 * questions, plus free-text user questions (userQues). Answers are matched to them by index,
 * either from a JSON payload in QA_REG_DATA on the browser path or from plain
 * manAns/preAns/userAns parameters on the mobile path. loadRegisteredSQ must run first in the
 * session, because validate and validateMobileRequest read the policy limits it stores under
 * enrollmentProps/policyProps. Validation reports through a Hashtable holding errorStatus and
 * errorMessage; register and registerMobileAppRequest then replace the user's saved questions
 * through PolicyHandler.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.webclient.util.HtmlUtil;
import com.calvodex.adssp.server.security.ClientEncryptionHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class QARegister {

    /**
     * Answer i in each JSON array belongs to the question id at index i of the matching parameter,
     * so each array must be at least as long as its id list. A shorter array, a missing array
     * (optJSONArray yields null) or a non-numeric id throws, and then nothing is deleted or
     * written, since all parsing happens before the PolicyHandler calls.
     */
    public static void register(HttpServletRequest request, Long loginId, Long policyId) throws Exception{
        String []mQIds = (String[]) request.getParameterValues("manQuest");
        String []pqIds = (String[]) request.getParameterValues("preQuest");
        
        // QA_REG_DATA is HTML-unescaped, passed through ClientEncryptionHandler.getPlainText and
        // must then parse as a JSON object holding the manAns, preAns and userAns arrays.
        JSONObject qaRegData = new JSONObject(ClientEncryptionHandler.getPlainText(HtmlUtil.htmlUnescape(request.getParameter("QA_REG_DATA"))));
        // Insertion-ordered map from question id to answer. Mandatory ids go in before predefined
        // ones, and an id sent twice keeps its first position but takes the later answer.
        LinkedHashMap<Long, String> buildInQA = new LinkedHashMap<Long, String>();
        
        if(mQIds != null){
        	JSONArray manAnsArray = qaRegData.optJSONArray("manAns");
            for(int i = 0; i < mQIds.length; i++){
            	buildInQA.put( new Long(mQIds[i]), manAnsArray.getString(i));
            }
        }
        if(pqIds != null){
        		JSONArray preAnsArray = qaRegData.optJSONArray("preAns");
            for(int i = 0; i < pqIds.length; i++){
            	buildInQA.put( new Long(pqIds[i]), preAnsArray.getString(i));
            }
        }
        String []userQuesArray = (String[]) request.getParameterValues("userQues");
        // Each user-defined pair becomes a Properties with Q_TEXT and A_TEXT, the shape that
        // addCustomQA receives.
        ArrayList qaList = new ArrayList();
        if(userQuesArray != null){
        	JSONArray userAnsArray = qaRegData.optJSONArray("userAns");
            for(int i = 0; i < userQuesArray.length; i++){
            	Properties p = new Properties();
            	p.put("Q_TEXT", userQuesArray[i]);
            	p.put("A_TEXT", userAnsArray.getString(i));
            	qaList.add(p);
            }
        }
        // Existing questions are removed only when at least one new pair was collected, so a
        // submission with no questions leaves the previous enrollment in place. The delete runs
        // before both adds, so built-in and custom pairs replace the old set together.
        if(!buildInQA.isEmpty() || !qaList.isEmpty())
        {
        	PolicyHandler.deleteUserQuestions(loginId);
        }
        if(!buildInQA.isEmpty()){
            PolicyHandler.addBuildInQA(loginId, policyId, buildInQA);
        }
        if(!qaList.isEmpty())
        {
        	PolicyHandler.addCustomQA(loginId, policyId, qaList);
        }
    }

    /**
     * Same flow as register, but answers come as plain request parameter arrays instead of the
     * JSON payload. A missing answer parameter leaves a null array and indexing it throws, as does
     * an answer array shorter than its id array.
     */
    public static void registerMobileAppRequest(HttpServletRequest request, Long loginId, Long policyId) throws Exception{
        String []mQIds = (String[]) request.getParameterValues("manQuest");
        String []pqIds = (String[]) request.getParameterValues("preQuest");
        LinkedHashMap<Long, String> buildInQA = new LinkedHashMap<Long, String>();
        
        if(mQIds != null){
        	String []manAnsArray = (String[]) request.getParameterValues("manAns");
            for(int i = 0; i < mQIds.length; i++){
            	buildInQA.put( new Long(mQIds[i]), manAnsArray[i]);
            }
        }
        if(pqIds != null){
            String []preAnsArray = (String[]) request.getParameterValues("preAns");
            for(int i = 0; i < pqIds.length; i++){
            	buildInQA.put( new Long(pqIds[i]), preAnsArray[i]);
            }
        }
        String []userQuesArray = (String[]) request.getParameterValues("userQues");
        ArrayList qaList = new ArrayList();
        if(userQuesArray != null){
        	String []userAnsArray = (String[]) request.getParameterValues("userAns");
            for(int i = 0; i < userQuesArray.length; i++){
            	Properties p = new Properties();
            	p.put("Q_TEXT", userQuesArray[i]);
            	p.put("A_TEXT", userAnsArray[i]);
            	qaList.add(p);
            }
        }
        if(!buildInQA.isEmpty() || !qaList.isEmpty())
        {
        	PolicyHandler.deleteUserQuestions(loginId);
        }
        if(!buildInQA.isEmpty()){
            PolicyHandler.addBuildInQA(loginId, policyId, buildInQA);
        }
        if(!qaList.isEmpty())
        {
        	PolicyHandler.addCustomQA(loginId, policyId, qaList);
        }
    }
    
    /**
     * Must run before either validate method in the same session. It reads the enrollmentProps
     * object already in the session (a missing one makes the put throw) and stores the policy's QA
     * settings in it under policyProps. It then exposes the policy's predefined questions to the
     * view as the preDefinedSet request attribute.
     */
    public static void loadRegisteredSQ(Long policyId, HttpServletRequest request)throws Exception{
        
        HttpSession session=request.getSession();
        Properties prop=(Properties)session.getAttribute("enrollmentProps");
        Hashtable hash=PolicyHandler.getQASettings(policyId);
        prop.put("policyProps", hash);          
        ArrayList preDefinedList=PolicyHandler.getQuestionDetails(policyId);
        request.setAttribute("preDefinedSet", preDefinedList);
    }
    
    /**
     * Linear search of question rows by QUESTION_ID; Long.equals compares by value, so ids need
     * not be the same object. The first match wins, and an empty string is returned when no row
     * matches.
     */
    public static String getQuestion(ArrayList quesList,Long qId){
        
        String que="";
        
        for(int i=0;i<quesList.size();i++){
            
            Properties prop=(Properties)quesList.get(i);
            Long quesId=(Long)prop.get("QUESTION_ID");
            
            if(quesId.equals(qId)){
                
                que=(String)prop.get("QUESTION_TEXT");
                break;
            }
        }
        return que;
    }
    
    /**
     * Mobile counterpart of validate: it reads answers from plain parameters and gathers every
     * answer in a fixed-size array for the duplicate check. Any exception ends in errorStatus
     * error with the localized failure text. That includes a missing policy setting (unboxing a
     * null Integer) and more answers than the array can hold.
     */
    public static Hashtable validateMobileRequest(HttpServletRequest request, Long policyId){
     
    	Hashtable result = new Hashtable();
        String errorStatus = "success";
        String errorMessage = "adssp.common.text.success";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        
        try {
            ArrayList preDefinedList=PolicyHandler.getQuestionDetails(policyId);
            HttpSession session=request.getSession();
            Properties policyProp=(Properties)session.getAttribute("enrollmentProps");
            Hashtable hash=(Hashtable)policyProp.get("policyProps");
            
            int preQues=(Integer)hash.get("PRE_DEFINED_QUESTIONS");
            int userQues=(Integer)hash.get("USER_DEFINED_QUESTIONS");
            int minQuesLength=(Integer)hash.get("QUES_MIN_LENGTH");
            int maxQuesLength=(Integer)hash.get("QUES_MAX_LENGTH");
            int minAnsLength=(Integer)hash.get("ANS_MIN_LENGTH");
            int maxAnsLength=(Integer)hash.get("ANS_MAX_LENGTH");
            String dupAns=(String)hash.get("DENY_DUP_ANS");
            String denyWords=(String)hash.get("DENY_WORD_FRM_QUE");
            
            int indexToCopy = 0;
            String []mQIds = (String[]) request.getParameterValues("manQuest");
            String []pqIds = (String[]) request.getParameterValues("preQuest");
            String []userQuesArray = (String[]) request.getParameterValues("userQues");
            
            int manQues = mQIds != null ? mQIds.length : 0;
                    
            // Slots are the larger of the policy's predefined count and the number of mandatory
            // ids, plus the user-defined count. Example: preQues 3, two manQuest ids and userQues
            // 2 give 5 slots. Predefined answers fill from index 0, then mandatory answers, then
            // user answers, each group starting at indexToCopy.
            String []allAns = new String[ (preQues>manQues ? preQues : manQues) + userQues ];
            Properties prop=new Properties();
            prop.put("minAnsLen", minAnsLength );
            prop.put("maxAnsLen", maxAnsLength );
            prop.put("denyWords", denyWords );
                    
            if(pqIds != null){
            	String []preAnsArray = (String[]) request.getParameterValues("preAns");
                System.arraycopy(preAnsArray, 0, allAns, 0, preAnsArray.length);
                // Advances by the number of predefined question ids, so the mandatory answers
                // start right after the predefined block.
                indexToCopy += pqIds.length;
                JSONArray preAnsJSONArray = new JSONArray(Arrays.asList(preAnsArray));
                if(!validateQA(preAnsJSONArray, pqIds, prop, preDefinedList, result, rb)){
                    return result;
                }
            }
            if(mQIds != null){
            	String []manAnsArray = (String[]) request.getParameterValues("manAns");
                System.arraycopy(manAnsArray, 0, allAns, indexToCopy, manAnsArray.length);
                indexToCopy += mQIds.length;
                JSONArray manAnsJSONArray = new JSONArray(Arrays.asList(manAnsArray));
                if(!validateQA(manAnsJSONArray, mQIds, prop, preDefinedList, result, rb)){
                    return result;
                }
            }
            if(userQuesArray != null)
            {
            	ArrayList qaList = new ArrayList();
            	String []userAnsArray = (String[]) request.getParameterValues("userAns");
                System.arraycopy(userAnsArray, 0, allAns, indexToCopy, userAnsArray.length);
                
                // Question length limits are added only here because validateQA checks question
                // text only when no predefined list is passed, which is the user-defined case.
                prop.put("minQuesLength", minQuesLength );
                prop.put("maxQuesLength", maxQuesLength );
                JSONArray userAnsJSONArray = new JSONArray(Arrays.asList(userAnsArray));
                if(!validateQA(userAnsJSONArray, userQuesArray, prop, null, result, rb)){
                    return result;
                }
            }
            
            // A DENY_DUP_ANS value of "1" turns on a cross-group check, so the same answer is
            // refused even when it appears once among predefined answers and once among
            // user-defined ones.
            if(dupAns.equals("1") && isDuplicateAnsExist(new JSONArray(Arrays.asList(allAns)), result)){
                    return result;
            }
        } catch(Exception e) {
            errorStatus = "error";
            errorMessage = rb.getString("adssp.domain_user.enrollment.status_msg.failure");
            e.printStackTrace();
        }
        
        // Reached when every check passed or an exception was caught. On success errorMessage
        // holds the resource key itself, while the failure path stores text already resolved from
        // the bundle.
        result.put("errorStatus", errorStatus);
        result.put("errorMessage", errorMessage);
        return result;
    }
    
    /**
     * Browser validation path: answers come from the QA_REG_DATA JSON, in the same arrays register
     * later reads. Each group is checked in turn (predefined, then mandatory, then user-defined),
     * and the first failing group returns at once with the message validateQA wrote.
     */
    public static Hashtable validate(HttpServletRequest request, Long policyId){
     
        Hashtable result = new Hashtable();
        String errorStatus = "success";
        String errorMessage = "adssp.common.text.success";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        
        try {
            ArrayList preDefinedList=PolicyHandler.getQuestionDetails(policyId);
            HttpSession session=request.getSession();
            Properties policyProp=(Properties)session.getAttribute("enrollmentProps");
            Hashtable hash=(Hashtable)policyProp.get("policyProps");
            
            int preQues=(Integer)hash.get("PRE_DEFINED_QUESTIONS");
            int userQues=(Integer)hash.get("USER_DEFINED_QUESTIONS");
            int minQuesLength=(Integer)hash.get("QUES_MIN_LENGTH");
            int maxQuesLength=(Integer)hash.get("QUES_MAX_LENGTH");
            int minAnsLength=(Integer)hash.get("ANS_MIN_LENGTH");
            int maxAnsLength=(Integer)hash.get("ANS_MAX_LENGTH");
            String dupAns=(String)hash.get("DENY_DUP_ANS");
            String denyWords=(String)hash.get("DENY_WORD_FRM_QUE");
            
            JSONObject qaRegData = new JSONObject(ClientEncryptionHandler.getPlainText(HtmlUtil.htmlUnescape(request.getParameter("QA_REG_DATA"))));
            
            String []mQIds = (String[]) request.getParameterValues("manQuest");
            String []pqIds = (String[]) request.getParameterValues("preQuest");
            String []userQuesArray = (String[]) request.getParameterValues("userQues");
            
            int manQues = mQIds != null ? mQIds.length : 0;
                    
            // Growable array, so every answer from every group is collected whatever the policy
            // counts say; it feeds the duplicate check.
            JSONArray allAns = new JSONArray();
            Properties prop=new Properties();
            prop.put("minAnsLen", minAnsLength );
            prop.put("maxAnsLen", maxAnsLength );
            prop.put("denyWords", denyWords );
                    
            if(pqIds != null){
            	JSONArray preAnsArray = qaRegData.optJSONArray("preAns");
                for(int i=0 ; i< preAnsArray.length(); i++){
                	allAns.put(preAnsArray.get(i));
                }
                if(!validateQA(preAnsArray, pqIds, prop, preDefinedList, result, rb)){
                    return result;
                }
            }
            if(mQIds != null){
            	JSONArray manAnsArray = qaRegData.optJSONArray("manAns");
            	for(int i=0 ; i< manAnsArray.length(); i++){
                	allAns.put(manAnsArray.get(i));
                }
                if(!validateQA(manAnsArray, mQIds, prop, preDefinedList, result, rb)){
                    return result;
                }
            }
            if(userQuesArray != null)
            {
            	JSONArray userAnsArray = qaRegData.optJSONArray("userAns");
            	for(int i=0 ; i< userAnsArray.length(); i++){
                	allAns.put(userAnsArray.get(i));
                }
                
                prop.put("minQuesLength", minQuesLength );
                prop.put("maxQuesLength", maxQuesLength );
                if(!validateQA(userAnsArray, userQuesArray, prop, null, result, rb)){
                    return result;
                }
            }
            
            if(dupAns.equals("1") && isDuplicateAnsExist(allAns, result)){
                    return result;
            }
        } catch(Exception e) {
            errorStatus = "error";
            errorMessage = rb.getString("adssp.domain_user.enrollment.status_msg.failure");
            e.printStackTrace();
        }
        
        result.put("errorStatus", errorStatus);
        result.put("errorMessage", errorMessage);
        return result;
    }
    
    /**
     * Walks the question array and stops at the first failing pair; answer i must exist for each
     * question i or getString throws. When preDefQues is null the entries are question texts and
     * their lengths are checked too; otherwise they are numeric question ids. Always writes
     * errorStatus and errorMessage into result, as empty strings when all pairs pass, and the
     * caller later overwrites them.
     */
    private static Boolean validateQA(JSONArray ansArray, String []quesArray, Properties prop, ArrayList preDefQues, Hashtable result, AdventNetResourceBundle rb) {
    	
    	String errorStatus   = "";
        String errorMessage  = "";
        Boolean isValid      = true;
        
        for(int i = 0; i < quesArray.length; i++){
            int preAnsLen = ansArray.getString(i).length();
            int minAnsLen = (Integer)prop.get("minAnsLen");
            int maxAnsLen = (Integer)prop.get("maxAnsLen");
                        
            if(preDefQues == null){
                int quesLen = quesArray[i].length();
                int minQuesLen = (Integer)prop.get("minQuesLength");
                int maxQuesLen = (Integer)prop.get("maxQuesLength");
        
                if(quesLen < minQuesLen || quesLen > maxQuesLen){
                    errorStatus   = "error";
                    errorMessage = MessageFormat.format(rb.getString("adssp.enrollment.sec_qa.alert_the_ques_should_between_to_chars_long"), minQuesLen, maxQuesLen);

                    isValid       = false;
                    break;
                }
            }
            
            // Bounds are inclusive: with limits 3 and 10, answers of 3 to 10 characters pass, so
            // "ab" fails and "abc" passes.
            if(preAnsLen < minAnsLen || preAnsLen > maxAnsLen){
                errorStatus   = "error";
                errorMessage = MessageFormat.format(rb.getString("adssp.enrollment.sec_qa.alert_the_ans_should_between_to_chars_long"), minAnsLen, maxAnsLen);

                isValid       = false;
                break;
            }
            
            // For a predefined question, the stored QUESTION_TEXT is used as a bundle key, so the
            // check runs against the localized question wording.
            if(prop.getProperty("denyWords").equalsIgnoreCase("1")){
                String que = preDefQues == null ? quesArray[i] : rb.getString(getQuestion(preDefQues, Long.valueOf(Long.parseLong(quesArray[i]))));
            
                // Case-sensitive substring test of the whole answer within the question. With the
                // question "Name of your first pet", the answer "pet" is rejected while "Pet" is
                // not.
                if(que.contains(ansArray.getString(i))){
                    errorStatus   = "error";
                    // Unlike the length messages, this one is stored as a resource key rather than
                    // resolved text.
                    errorMessage  = "adssp.enrollment.sec_qa.alert_dont_use_qwords";
                    isValid       = false;
                    break;
                }
            }
        }
        
        result.put("errorStatus", errorStatus);
        result.put("errorMessage", errorMessage);
        return isValid;
    }
    
    /**
     * Compares every pair i<j by exact, case-sensitive string equality and stops at the first
     * match; for ["blue", "red", "blue"], pair 0 and 2 matches. Zero or one answer never reports a
     * duplicate. The error message is stored as a resource key.
     */
    private static Boolean isDuplicateAnsExist(JSONArray ansArray, Hashtable result){
    	for(int i = 0; i < ansArray.length()-1; i++){
            for(int j = i+1; j < ansArray.length(); j++){
                if(ansArray.getString(i).equals(ansArray.getString(j))){
                    result.put("errorStatus", "error");
                    result.put("errorMessage", "adssp.enrollment.sec_qa.use_different_ans");
                    return true;
                }
            }
        }
        return false;
    }
    
}
