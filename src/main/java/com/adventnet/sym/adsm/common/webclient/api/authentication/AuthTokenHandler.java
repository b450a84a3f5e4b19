/*
 * Manages the mobile app's auth tokens, kept as rows in SSPMobileAuthToken. generateAuthToken
 * makes a random UUID and stores it through saveAuthToken with the login id, the directory's
 * pwdLastSet value and a generation time. It then returns the token encrypted natively and
 * Base64-encoded, and clients send that encrypted form back. decryptAuthToken reverses the
 * encoding before a token is looked up or removed. isAuthTokenExist loads the stored row into a
 * caller's JSON, where isExpiredAuthToken and isMismatchedPasswordLastSet can check it, and expiry
 * deletes the row.
 */
package com.adventnet.sym.adsm.common.webclient.api.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.ads.fw.jni.ADSNativeHandler;

import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * Auth token repository handler for the mobile app
 * 
 */

public class AuthTokenHandler implements AuthConstants
{
	private static Logger authTokenLogger = Logger.getLogger(AuthTokenHandler.class.getName());

	/**
	 * If a row is found for oldAuthToken it is reused: only AUTH_TOKEN and PWD_LAST_SET change,
	 * while LOGIN_ID and GENERATED_DATE keep their first values, so expiry still counts from the
	 * first generation. Failures are logged, not thrown, so callers cannot tell whether the save
	 * happened.
	 */
	public static void saveAuthToken(String newAuthToken,String oldAuthToken, Long loginId, Long pwdLastSet, Long generatedDate)
	{
		try
		{
			Criteria oldAuthExistence = new Criteria(Column.getColumn("SSPMobileAuthToken","AUTH_TOKEN"),oldAuthToken,0);
			DataObject dataObj = CommonUtil.getPersistence().get("SSPMobileAuthToken",oldAuthExistence);
			
			if(dataObj.isEmpty())
			{
				dataObj = CommonUtil.getPersistence().constructDataObject();
				Row newAuthTokenRow = new Row("SSPMobileAuthToken");
				newAuthTokenRow.set("AUTH_TOKEN", newAuthToken);
				newAuthTokenRow.set("LOGIN_ID", loginId);
				newAuthTokenRow.set("GENERATED_DATE", generatedDate);
				newAuthTokenRow.set("PWD_LAST_SET", pwdLastSet);
				dataObj.addRow(newAuthTokenRow);
				CommonUtil.getPersistence().add(dataObj);
			}
			else
			{
				// When several rows match, only the first is rewritten.
				Row userAuthTokenRow = dataObj.getFirstRow("SSPMobileAuthToken");
				userAuthTokenRow.set("AUTH_TOKEN", newAuthToken);
				userAuthTokenRow.set("PWD_LAST_SET", pwdLastSet);
				dataObj.updateRow(userAuthTokenRow);
				CommonUtil.getPersistence().update(dataObj);
			}
		}
		catch(Exception e)
		{
			authTokenLogger.log(Level.SEVERE,":: Exception in the saveAuthToken :: "+e.getMessage(),e);
		}
	}
	
	/**
	 * Takes the decrypted token, as stored, and deletes every row the criteria select; errors are
	 * only logged.
	 */
	public static void removeAuthToken(String authToken) 
	{
		try
		{
			Criteria removeCrit = new Criteria(new Column("SSPMobileAuthToken","AUTH_TOKEN"),authToken,0);
			CommonUtil.getPersistence().delete(removeCrit);
			authTokenLogger.log(Level.INFO,"Invalidated AuthToken ");
		}
		catch(Exception e)
		{
			authTokenLogger.log(Level.SEVERE,":: Exception in the removeAuthToken :: "+e.getMessage(),e);
		}
	}
	
	/**
	 * Fills userProps as a side effect with the row's non-null columns plus DOMAINNAME and NAME.
	 * Any exception yields false, even if userProps was already partly filled.
	 */
	public static boolean isAuthTokenExist(String authToken,JSONObject userProps)
	{
		try
		{
			Criteria authTokenMatchCrit = new Criteria(Column.getColumn("SSPMobileAuthToken","AUTH_TOKEN"),authToken,0);
			DataObject dataObj = CommonUtil.getPersistence().get("SSPMobileAuthToken",authTokenMatchCrit);
			
			if(getTableFirstRowAsJSON(dataObj, "SSPMobileAuthToken", userProps)!=null)
			{
				// The cast needs LOGIN_ID to be stored as a Long; otherwise the ClassCastException
				// is caught and false is returned.
				Long loginId = (Long)userProps.get("LOGIN_ID");
				UserUtil.getUserDetailsFromLoginId(loginId, new String[] {"DOMAINNAME", "NAME"}, userProps);
				authTokenLogger.log(Level.INFO,"AuthToken is exist");
				return true;
			}
		}
		catch(Exception e)
		{
			authTokenLogger.log(Level.SEVERE,":: Exception in the isAuthTokenExist :: "+e.getMessage(),e);
		}
		authTokenLogger.log(Level.INFO,"AuthToken doesn't exist");
		return false;
	}
	
	/**
	 * Returns the same JSON object it was given, or null when the DataObject is empty or reading
	 * fails. Null columns are skipped, so their keys are absent rather than set to JSON null.
	 */
	public static JSONObject getTableFirstRowAsJSON(DataObject dataObj, String tableName, JSONObject tableDataJSON) 
	{
		try 
		{
			if(dataObj.isEmpty()) 
			{
				return null;
			}
			Row row = dataObj.getFirstRow(tableName);
			Iterator columnsIterator = row.getColumns().iterator();
			
			while(columnsIterator.hasNext())
			{
				String columnName = (String)columnsIterator.next();
				Object colValue = row.get(columnName);
				
				if(colValue!=null)
				{
					tableDataJSON.put(columnName,colValue);
				}
			}
			return tableDataJSON;
		}
		catch(Exception e) 
		{
			authTokenLogger.log(Level.SEVERE,":: Exception in the getTableFirstRowAsJSON :: "+e.getMessage(),e);
		}
		return null;
	}
	
	public static String decryptAuthToken(String authToken) 
	{
		// Inverse of encryptAuthToken; both use the platform default charset. trim drops leading
		// and trailing characters up to space that the decrypted bytes may carry.
		String decryptedAuthToken = new String(ADSNativeHandler.decryptBytes(Base64.decodeBase64(authToken)));
		return decryptedAuthToken.trim();
	}
	
	/**
	 * Checks whether the AuthToken given by mobile is expired or not; an expired token is removed
	 * @param authToken   authToken String itself
	 * @param generatedDate  date in Millis format
	 * @return true if the authToken is expired
	 */
	
	public static boolean isExpiredAuthToken(String authToken,Long generatedDate)
	{
		Long todayDate = System.currentTimeMillis();
		// getAuthTokenAge returns -1 when no settings row exists or reading fails, and that -1 is
		// passed on here unchanged.
		Long expiryDate = TimeZoneUtil.getDateInMillis( generatedDate, getAuthTokenAge());
		// Strictly greater, so a token at exactly its expiry instant is still valid.
		if(todayDate>expiryDate)
		{
			removeAuthToken(authToken);
			authTokenLogger.log(Level.INFO,"AuthToken expired");
			return true;
		}
		return false;
	}
	
	
	/**
	 * Method to check mismatched password lastset
	 * @param pwdLastSet  stored user password lastset
	 * @param pwdLastSetAD user password lastset from AD
	 * @return boolean
	 */
	public static boolean isMismatchedPasswordLastSet(Long pwdLastSet, Long pwdLastSetAD)
	{
		authTokenLogger.log(Level.INFO,"AuthToken mismatched pwdLastSet :"+ pwdLastSet +" From AD pwdLastSet:"+ pwdLastSetAD);
		// Compares the boxed Longs by value; a null pwdLastSet throws NullPointerException.
		return !pwdLastSet.equals(pwdLastSetAD);
	}
	
	
	/**
	 * To generate the new AuthToken and encrypt it
	 * @param loginId login id of the user
	 * @param session HttpSession
	 * @param oldAuthToken Old AuthToken
	 * @return authToken
	 * @throws Exception
	 */
	public static String generateAuthToken(Long loginId,HttpSession session,String oldAuthToken) throws Exception
	{
		// Keeps the trim() call at the save from throwing on a null old token.
		if(oldAuthToken == null) {
			oldAuthToken = "";
		}
		JSONObject userObj = new JSONObject();
		UserUtil.getUserDetailsFromLoginId(loginId, new String[] {"DOMAINNAME", "NAME"}, userObj);
		String domainName = userObj.optString("DOMAINNAME",null);
		String userName = userObj.optString("NAME",null);
		Properties userObjProp = UserUtil.getUserObjectDetails(userName, domainName, new String[]{"pwdLastSet"}, Boolean.FALSE, "samAccountName", true);
		// Stays 0 when the directory returns nothing, and that 0 is what gets stored as
		// PWD_LAST_SET.
		Long pwdLastSetAD = 0L;
		if(userObjProp != null && userObjProp.get("pwdLastSet") != null) {
			pwdLastSetAD = Long.valueOf((String)userObjProp.get("pwdLastSet"));
		}
		String newAuthToken = UUID.randomUUID().toString();
		// The plain UUID is stored, and only its encrypted form leaves this method.
		saveAuthToken(newAuthToken.trim(),oldAuthToken.trim(), loginId, pwdLastSetAD, TimeZoneUtil.getDateInMillis(System.currentTimeMillis(), 0));
		newAuthToken = encryptAuthToken(newAuthToken);
		return newAuthToken;
	}

	
	public static String encryptAuthToken(String authToken)
	{
		// Null and empty input are returned unchanged, without encryption.
		if(authToken != null && !authToken.equals(""))
		{
			authToken = Base64.encodeBase64String(ADSNativeHandler.encryptBytes(authToken.getBytes()));	
		}
		return authToken;
	}
	
	/**
	 * Removing single cached authToken for particular user
	 * @param session
	 */
	public static void invalidateAuthToken(HttpSession session)
	{
	  // The session attribute holds the encrypted token; without it, nothing is removed.
	  String authToken = (String)session.getAttribute("AUTH_TOKEN");
	  if(authToken != null) {
		  removeAuthToken(decryptAuthToken(authToken));
	  }
	}
	
	/**
	 * Remove AuthTokens by given authToken
	 * @param authToken
	 */
	public static void invalidateAuthToken(String authToken) {
		// Expects the encrypted form, the same as the session variant, with no null check.
		removeAuthToken(decryptAuthToken(authToken));
	}
	
	
	public static int getAuthTokenAge() 
	{
		try 
		{
			// Reads the whole settings table, and only its first row is used.
			DataObject dataObj = CommonUtil.getPersistence().get("SSPMobileAppSettings",(Criteria)null);
			
			if (dataObj.isEmpty()) 
			{
				return -1;
			}
			Row appSettingRow = dataObj.getFirstRow("SSPMobileAppSettings");
			// AUTH_TOKEN_AGE must be a Long; otherwise the exception is caught and -1 returned.
			// intValue keeps only the low 32 bits.
			return ((Long) appSettingRow.get("AUTH_TOKEN_AGE")).intValue();
		} 
		catch (Exception e) 
		{
			authTokenLogger.log(Level.SEVERE,":: Exception in the getAuthTokenAge :: "+e.getMessage(),e);
		}
		return -1;
	}

}
