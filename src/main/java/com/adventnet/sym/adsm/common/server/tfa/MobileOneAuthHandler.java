/*
 * Manages mobile-app authentication: which of the four modes (push, fingerprint, QR code, TOTP)
 * each device is enrolled for, the pending authentication requests raised for those devices, TOTP
 * checking, and the signed-request check for the native app. Enrollment is kept per device in
 * SSPMobileOneAuthEnrollment as an ENROLLED_MODES bit mask built from the mode ids, and per user
 * in SSPUserPropertyMap as an ENROLLMENT_TYPE sum with a separate weight per mode. A request is
 * created by updateBuffer as a row in SSPMobileOneAuthBuffer that lists the device tokens allowed
 * to answer it. The app finds it through getModeFromBuffer or getRequestCount and answers through
 * handleOneAuthResult, and the answer is read back with getStatusForRequest.
 * validateAndSetOneAuthTokenDetails stores the device's token in the ONE_AUTH_UNIQUE_TOKEN request
 * attribute, which the request-based methods here read, so it has to run before them.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.configuration.APCModuleHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.calvodex.adssp.server.configuration.EnrollmentNotifyHandler;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.file.FileUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileOneAuthHandler
{
	/**
	 * Table names used with the persistence layer: SSPMOBILEONEAUTH holds one row per enrolled
	 * device with its DEVICE_ID, UNIQUE_TOKEN, USER_LOGIN_ID and ENROLLED_MODES, and
	 * SSPMOBILEONEAUTHBUFFER holds one row per authentication request with its expiry, target
	 * tokens and answer.
	 */
	public static final String SSPPCMOBILEONEAUTH = "SSPPolicyVsOneAuthModes";
	public static final String SSPMOBILEONEAUTH = "SSPMobileOneAuthEnrollment";
	public static final String SSPMOBILEONEAUTHMODES = "SSPMobileOneAuthModes";
	public static final String SSPMOBILEONEAUTHBUFFER = "SSPMobileOneAuthBuffer";
	
	/**
	 * Values of the buffer's STATUS and PUSH_STATUS columns; a new request gets PUSH_STATUS FAIL,
	 * which becomes SUCCESS once setPushNotificationStatus marks delivery.
	 */
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String FAIL = "fail";
	public static final String DENY = "deny";
	public static final String LATER = "later";
	/**
	 * Each mode id is a single bit, so a device mask is the OR of its modes; push plus TOTP gives
	 * 64 | 512 = 576. The isXSet helpers below test the same bits by their decimal values.
	 */
	public static final long PUSH_NOTIFICATION_ID = 1L << 6; // 0100 0000
	public static final long FINGERPRINT_ID = 1L << 7; //1000 0000
	public static final long QR_CODE_ID = 1L << 8; // 1 0000 0000
	public static final long TOTP_ID = 1L << 9; //10 0000 0000
	public static final String PUSH_NOTIFICATION_AUTH = "PUSH_NOTIFICATION_AUTH";
	public static final String FINGER_PRINT_AUTH = "FINGER_PRINT_AUTH";
	public static final String QR_CODE_AUTH = "QR_CODE_AUTH";
	public static final String TOTP_AUTH = "TOTP_AUTH";
	public static final int TOTP_CODE_LENTH = 6;

	/**
	 * Parallel arrays: modeIds[i] belongs to modeNames[i], and every lookup here pairs them by
	 * index, so a new mode must be added to both at the same position.
	 */
	public static Long[] modeIds = {PUSH_NOTIFICATION_ID, FINGERPRINT_ID, QR_CODE_ID, TOTP_ID};
	public static String[] modeNames = {PUSH_NOTIFICATION_AUTH, FINGER_PRINT_AUTH, QR_CODE_AUTH, TOTP_AUTH};

	private static Logger logger = Logger.getLogger(MobileOneAuthHandler.class.getName());

	/**
	 * Builds a fresh array of {MODE_ID, MODE_NAME} objects from the parallel arrays on every call;
	 * getModeName and getModeId search it linearly.
	 */
	public static JSONArray getOneAuthProps()
	{
		JSONArray oneAuthProps = new JSONArray();

		try 
		{
			for (int i = 0; i < modeNames.length; i++) 
			{
				JSONObject mode = new JSONObject();

				mode.put("MODE_ID", modeIds[i]);
				mode.put("MODE_NAME", modeNames[i]);
				oneAuthProps.put(mode);
			}   
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return oneAuthProps;
	}

	/**
	 * number & -number keeps only the lowest set bit, so it equals number exactly when a single
	 * bit is set: 64 & -64 = 64 passes, while 96 & -96 = 32 fails. Zero is reported as true by the
	 * first condition.
	 */
	private static boolean isPowerOfTwo(long number)
	{
		if ((number != 0) && ((number & (-number)) != number))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the name paired with the given id, or null when no id matches; a null argument
	 * matches nothing because Long.equals(null) is false.
	 */
	public static String getModeName(Long modeId) 
	{
		try 
		{
			JSONArray oneAuthProps = getOneAuthProps();

			for (int i = 0; i < oneAuthProps.length(); i++)
			{
				JSONObject mode = oneAuthProps.getJSONObject(i);
				Long _modeId = mode.getLong("MODE_ID");

				if (_modeId.equals(modeId)) 
				{
					return mode.optString("MODE_NAME", null);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inverse of getModeName; an unknown or null name gives 0L, which is none of the four mode
	 * ids.
	 */
	public static Long getModeId(String modeNameVal)
	{
		try 
		{
			JSONArray oneAuthProps = getOneAuthProps();

			for (int i = 0; i < oneAuthProps.length(); i++) 
			{
				JSONObject mode = oneAuthProps.getJSONObject(i);
				String modeName = mode.optString("MODE_NAME", null);

				if (modeName.equals(modeNameVal)) 
				{
					return mode.getLong("MODE_ID");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * Takes the bit index of a single-bit id from the length of its binary form: 64 is "1000000",
	 * seven characters, so position 6, and 512 gives 9. Any value with more than one bit set
	 * returns 0, and so does 0 itself.
	 */
	public static long getModePos(Long modeIdValue) 
	{
		if (isPowerOfTwo(modeIdValue))
		{
			return Long.toBinaryString(modeIdValue).length() - 1;
		}
		return 0L;
	}

	/**
	 * Returns "1" or "0" for the bit at flagPos; with bitValue 576, bit 9 gives "1" and bit 7
	 * gives "0".
	 */
	public static String getBitValue(long flagPos, long bitValue) {
		if (((bitValue >> (int)flagPos) & 1) == 0)
		{
			return "0";
		}
		return "1";
	}

	/**
	 * Turns the id into a bit position and back into a mask, so for a single-bit id this is the
	 * same as enrolledValue & modeId: 512 becomes position 9 and mask 1 << 9 = 512. An id with
	 * several bits maps to position 0 and tests bit 0 instead.
	 */
	public static boolean isModeBitSet(Long enrolledValue, Long modeId)
	{
		if ((enrolledValue & (1L << (int)getModePos(modeId))) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * A random UUID with its hyphens stripped, giving 32 hexadecimal characters; null is returned
	 * only when an exception occurs.
	 */
	public static String getUniqueToken()
	{
		String uniqueToken = null;
		try
		{
			uniqueToken = UUID.randomUUID().toString();
			return uniqueToken.replaceAll("-", "");
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns the combined enrollment mask into a JSON object mapping each mode name to the string
	 * "true" or "false"; callers in this class compare against those strings, not booleans.
	 * checkNativeApp narrows the mask to the calling device when the request comes from the native
	 * app.
	 */
	public static JSONObject getMobileAppAuthRegValues(HttpServletRequest request, Long loginId, boolean checkNativeApp) 
	{
		JSONObject mobileAppAuthReg = new JSONObject();
		try{
			Long enrolledValues = getOneAuthEnrolledModes(request, loginId, checkNativeApp);

			for (int i = 0; i < modeNames.length; i++) 
			{
				// A mode counts only when all bits of its id are present in the mask; an
				// exception, such as a null mask, leaves the object with the modes filled so far.
				boolean isModeEnrolled = (enrolledValues & modeIds[i]) == modeIds[i] ? true : false;
				mobileAppAuthReg.put(modeNames[i], String.valueOf(isModeEnrolled));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return mobileAppAuthReg;
	}

	/**
	 * Without a request the native-app filter cannot apply, so the result covers every device of
	 * the user.
	 */
	public static JSONObject getMobileAppAuthRegValues(Long loginId) 
	{
		return getMobileAppAuthRegValues(null, loginId, false);
	}
	
	public static JSONObject getMobileAppAuthRegValues(HttpServletRequest request, Long loginId) 
	{
		return getMobileAppAuthRegValues(request, loginId, false);
	}

	public static long getOneAuthEnrolledModes(HttpServletRequest request, Long loginId)
	{
		return getOneAuthEnrolledModes(request, loginId, false);
	}
	
	/**
	 * ORs ENROLLED_MODES over every device row of the user, so a mode counts as enrolled if any
	 * device has it: rows of 64 and 512 give 576. No rows, or a failed query, gives 0.
	 */
	public static long getOneAuthEnrolledModes(HttpServletRequest request, Long loginId, boolean checkNativeApp)
	{
		Long enrolledValue = 0L;
		try {
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);            

			// For a native-app call with checkNativeApp set, only the row whose UNIQUE_TOKEN
			// equals the ONE_AUTH_UNIQUE_TOKEN request attribute is read, so the mask describes
			// the calling device alone.
			if (checkNativeApp && MobileUtil.isNativeApp(request)) {
				String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
				cri = cri.and(
					new Criteria(new Column(SSPMOBILEONEAUTH, "UNIQUE_TOKEN"), oneAuthUniqueToken, QueryConstants.EQUAL)
				);
			}

			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if(!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				while(it.hasNext())
				{
					Row r = (Row)it.next();
					Long bitValue = (Long)r.get("ENROLLED_MODES");
					enrolledValue = (enrolledValue | bitValue);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception occurred :: "+e.getMessage(),e);
		}
		return enrolledValue;
	}

	/**
	 * The four isXSet checks use fixed masks equal to FINGERPRINT_ID (128), PUSH_NOTIFICATION_ID
	 * (64), QR_CODE_ID (256) and TOTP_ID (512); a null argument throws on unboxing.
	 */
	public static boolean isFingerprintSet(Long bitValue)
	{
		return (bitValue.longValue() & 128) == 128;
	}

	public static boolean isPushNotificationSet(Long bitValue)
	{
		return (bitValue.longValue() & 64) == 64;
	}

	public static boolean isQRCodeSet(Long bitValue)
	{
		return (bitValue.longValue() & 256) == 256;
	}

	public static boolean isTOTPSet(Long bitValue) 
	{
		return (bitValue.longValue() & 512) == 512;
	}

	/**
	 * Collects the DEVICE_ID of every device row of the user whose mask has the push bit; an empty
	 * list means no such device or a failed query.
	 */
	public static ArrayList getPushEnrolledDeviceList(Long loginId) 
	{
		ArrayList pushEnrolledDeviceList = new ArrayList();
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				while (it.hasNext())
				{
					Row row = (Row)it.next();
					String deviceId = (String)row.get("DEVICE_ID");
					Long enrolledValue = (Long)row.get("ENROLLED_MODES");

					if (isPushNotificationSet(enrolledValue)) 
					{
						pushEnrolledDeviceList.add(deviceId);
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pushEnrolledDeviceList;
	}

	/**
	 * Same push filter, but rows are selected by UNIQUE_TOKEN instead of login id.
	 */
	public static ArrayList getPushEnrolledDevice(String oneAuthToken)
	{
		ArrayList pushEnrolledDeviceList = new ArrayList();
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"UNIQUE_TOKEN"), oneAuthToken, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				while (it.hasNext()) 
				{
					Row row = (Row)it.next();
					String deviceId = (String)row.get("DEVICE_ID");
					Long enrolledValue = (Long)row.get("ENROLLED_MODES");
					if (isPushNotificationSet(enrolledValue))
					{
						pushEnrolledDeviceList.add(deviceId);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pushEnrolledDeviceList;
	}

	/**
	 * Records a device's answer to a request: REQUEST_ID and RESULT come from request parameters
	 * and the device token from the ONE_AUTH_UNIQUE_TOKEN attribute. Only the first matching
	 * buffer row is examined.
	 */
	public static void handleOneAuthResult(HttpServletRequest request)
	{
		try 
		{
			String requestID = request.getParameter("REQUEST_ID");
			String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
			String result = request.getParameter("RESULT");

			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestID, QueryConstants.EQUAL);
			// CONTAINS is a substring test on the comma-joined token list, so the loop below
			// splits the list on commas and compares each token exactly before anything is
			// written.
			Criteria uniquetokenCrit = new Criteria(Column.getColumn(SSPMOBILEONEAUTHBUFFER, "UNIQUE_TOKEN"), oneAuthUniqueToken, QueryConstants.CONTAINS);
			cri = cri.and(uniquetokenCrit);

			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if (it.hasNext()) 
				{
					Row row = (Row) it.next();
					String status = (String) row.get("STATUS");
					String s = (String) row.get("UNIQUE_TOKEN");
					List<String> tokenList = new ArrayList(Arrays.asList(s.split(",")));
					Iterator<String> itToken = tokenList.iterator();

					while (itToken.hasNext()) {
						String token = itToken.next();
						if (token.equals(oneAuthUniqueToken)) {
							// STATUS is written only while it is still null, so the first answer
							// decides the result and later answers for the same request change
							// nothing; deleteStatus is what clears it again.
							if (status == null) {
								row.set("STATUS", result);
								dataObject.updateRow(row);
								CommonUtil.getPersistence().update(dataObject);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"Exception occurred :: "+e.getMessage(),e);
		}
	}

	/**
	 * Accepts the code if it matches any of the eleven time steps from five before to five after
	 * the current one; with 30-second steps that is 150 seconds either way. time is in
	 * milliseconds, so 90,000 ms is step 3. There is no catch here, so a null key or a non-numeric
	 * code throws to the caller.
	 */
	public static boolean verifyTotpCode(String secretKey, String code, Long time, String crypto, int noDigits) 
	{
		long timeUnit = (time / 1000) / 30;

		secretKey = secretKey.toUpperCase();

		// The HMAC key is the byte form of the uppercased secret string itself, not a decoded
		// value, so the device must derive its codes from the same bytes.
		byte[] secretBytes = secretKey.getBytes();
		long _code = Long.parseLong(code);

		for (int i = -5; i <= 5; i++)
		{
			long gCode = getCode(secretBytes, timeUnit + i, crypto, noDigits);

			if (gCode == _code)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Integer power by repeated squaring: power(10, 6) becomes power(100, 3), then 100 *
	 * power(10000, 1) = 1,000,000.
	 */
	private static long power(long base, long exponent) 
	{
		if (exponent == 0)
		{
			return 1;
		}
		if (exponent == 1)
		{
			return base;
		}
		if (exponent % 2 == 0)
		{
			return power(base * base, exponent / 2);
		}
		return base * power(base * base, exponent / 2);
	}

	/**
	 * Computes one HOTP-style value for a step counter: the counter as eight big-endian bytes is
	 * signed with the named HMAC algorithm, dynamic truncation picks four hash bytes, and the
	 * 31-bit result is reduced modulo 10 to the power noDigits. Any failure, such as an unknown
	 * algorithm name, returns 0.
	 */
	private static long getCode(byte[] secret, long timeUnit, String crypto, int noDigits) 
	{
		try
		{
			ByteBuffer buffer = ByteBuffer.allocate(8).putLong(timeUnit);
			byte[] timeBytes = buffer.array();
			Mac hmac = Mac.getInstance(crypto);
			SecretKeySpec macKey = new SecretKeySpec(secret, "RAW");

			hmac.init(macKey);

			byte[] hash = hmac.doFinal(timeBytes);
			// The low four bits of the last hash byte choose where to read; a last byte of 0x5A
			// gives offset 10, so bytes 10 to 13 form the number. Masking the first byte with 0x7f
			// keeps the result non-negative.
			int offset = hash[hash.length - 1] & 0xf;
			long truncatedHash = hash[offset] & 0x7f;

			for (int i = 1; i < 4; i++)
			{
				truncatedHash <<= 8;
				truncatedHash |= (hash[offset + i] & 0xff);
			}
			return (truncatedHash %= power(10,noDigits));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads STATUS of the first buffer row with this request id; null means no answer yet, no such
	 * request, or a failed query.
	 */
	public static String getStatusForRequest(String requestId)
	{
		String status = null;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if(!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					status = (String)row.get("STATUS");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Reads STATUS the same way as getStatusForRequest: the first row for the id, null when
	 * unanswered, absent or on failure.
	 */
	public static String getStatusFromBuffer(String requestId) 
	{
		String status = null;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if (it.hasNext()) 
				{
					Row row = (Row)it.next();
					status = (String)row.get("STATUS");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Removes the PNG named after imageName from server.home/webapps/adssp/temp/mfa. The file is
	 * deleted only when it is a regular file and FileUtil permits writing its canonical path under
	 * the MOBILE_MFA whitelist; a missing file is simply left alone.
	 */
	public static void deleteQRImage(String imageName)
	{
		String imageDir = System.getProperty( "server.home" ) + File.separator + "webapps" + File.separator +"adssp" + File.separator + "temp" + File.separator + "mfa" + File.separator;
		String imageNam = imageName + ".png";
		String imagePath = imageDir + imageNam;
		try 
		{
			File file = new File(imagePath);

			if (file.isFile() && FileUtil.isWritePermitted(file.getCanonicalPath(), FileUtil.WHITE_LISTED_FILE_PATHS.MOBILE_MFA)) 
			{
				file.delete();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts the user's buffer rows still open for this device: the token appears in UNIQUE_TOKEN,
	 * EXPIRY_TIME has not passed and STATUS is null. A push request also needs a PUSH_STATUS other
	 * than null or FAIL, so it is counted only after its delivery has been marked.
	 */
	public static int getRequestCount(String oneAuthUniqueToken, Long loginId) 
	{
		int requestCount = 0;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if(!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				while(it.hasNext())
				{
					Row row = (Row)it.next();
					String oneAuthTokens = (String) row.get("UNIQUE_TOKEN");
					String status = (String) row.get("STATUS");
					Long expiryTime = (Long) row.get("EXPIRY_TIME");
					Long modeId = (Long) row.get("MODE_ID");
					String modeName = getModeName(modeId);
					String pushStatus = (String) row.get("PUSH_STATUS");
					boolean skipCount = false;
					boolean isRequestExpired = isRequestExpired(expiryTime);
					
					if (modeName.equals(PUSH_NOTIFICATION_AUTH)) 
					{
						if (pushStatus == null ||  pushStatus.equals(FAIL)) 
						{
							skipCount = true;
						}
					}
					
					// contains is a substring test on the comma-joined token list, the same loose
					// match handleOneAuthResult narrows by splitting.
					if (!skipCount && oneAuthTokens.contains(oneAuthUniqueToken) && !isRequestExpired && status == null) 
					{
						requestCount = requestCount + 1;
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return requestCount;
	}

	/**
	 * Takes the push weight 256 off the user's ENROLLMENT_TYPE, but only when no device of the
	 * user still has the push bit, as read from the database; the device row must therefore be
	 * cleared and stored first. A total of 0 deletes the user's SSPUserPropertyMap row instead of
	 * updating it: 768 becomes 512 and is kept, while 256 becomes 0 and the row goes.
	 */
	public static void disenrollPushForUser(Long loginId)
	{
		try 
		{
			boolean deleteUser = false;
			JSONObject mobileAppAuth = getMobileAppAuthRegValues(loginId);
			boolean isPushEnrolled = mobileAppAuth.optString(PUSH_NOTIFICATION_AUTH, null).equals("true");

			if (!isPushEnrolled) 
			{
				Criteria c = new Criteria(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
				DataObject obj = CommonUtil.getPersistence().get("SSPUserPropertyMap", c);


				if (!obj.isEmpty()) 
				{
					Iterator it = obj.getRows("SSPUserPropertyMap");

					if (it.hasNext()) {
						Row row = (Row) it.next();
						Long enrollmentType = (Long) row.get("ENROLLMENT_TYPE");

						enrollmentType = enrollmentType - 256;
						row.set("ENROLLMENT_TYPE", enrollmentType);
						if (enrollmentType.equals(0L)) {
							deleteUser = true;
						}
						obj.updateRow(row);
					}
				}
				if(deleteUser)
				{
					Criteria cri = new Criteria(new Column("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
					CommonUtil.getPersistence().delete(cri);
				}
				else
				{
					// The update goes through getPersistenceLite, while the delete above uses
					// getPersistence.
					CommonUtil.getPersistenceLite().update(obj);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the push bit of the device row found by DEVICE_ID: 576 & ~64 = 512 is stored
	 * back, while 64 becomes 0 and the whole device row is deleted. The device change is written
	 * before disenrollPushForUser runs, because that call re-reads all the user's devices to
	 * decide whether the user-level push weight goes too. With no matching row, loginId stays null
	 * and is still passed on.
	 */
	public static void disenrollForPushNotification(String deviceId)
	{
		Long loginId = null;
		Long enrolledValue = null;
		String oneAuthUniqueToken = null;
		boolean deleteEnrollment = false;
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"DEVICE_ID"), deviceId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					loginId = (Long)row.get("USER_LOGIN_ID");
					oneAuthUniqueToken = (String) row.get("UNIQUE_TOKEN");
					enrolledValue = (Long)row.get("ENROLLED_MODES");
					enrolledValue = enrolledValue & (~(1L << (int)getModePos(PUSH_NOTIFICATION_ID))); // Removing only push notification bit value

					row.set("ENROLLED_MODES", enrolledValue);
					if(enrolledValue.equals(0L))
					{
						deleteEnrollment = true;
					}
					dataObject.updateRow(row);
				}
			}

			if(deleteEnrollment)
			{
				removeOldEnrollment(deviceId);
			}
			else
			{
				CommonUtil.getPersistence().update(dataObject);
			}
			
			disenrollPushForUser(loginId);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * REQUEST_NUMBER of the first row for the request, or 0 when none exists or the query fails.
	 */
	public static Long getRowNumber(String requestId)
	{
		Long rowNumber = 0L;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if(it.hasNext())
				{
					Row row = (Row) it.next();
					rowNumber = (Long) row.get("REQUEST_NUMBER");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowNumber;
	}

	/**
	 * USER_LOGIN_ID of the first device row with this DEVICE_ID, or 0 when none exists.
	 */
	public static Long getLoginIDForDeviceID(String deviceId) 
	{
		Long loginId = 0L;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"DEVICE_ID"), deviceId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					loginId = (Long)row.get("USER_LOGIN_ID");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return loginId;
	}

	/**
	 * ENROLLED_MODES of the first row for the device, or 0 when the device is unknown, which makes
	 * every isXSet check false.
	 */
	public static Long getEnrolledValuesForDevice(String deviceId)
	{
		Long enrolledValues = 0L;
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"DEVICE_ID"), deviceId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					enrolledValues = (Long)row.get("ENROLLED_MODES");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return enrolledValues;
	}

	/**
	 * Looks the device row up by UNIQUE_TOKEN and returns its USER_LOGIN_ID, or 0 when no row
	 * matches.
	 */
	public static Long getLoginIDForDevice(String oneAuthUniqueToken)
	{
		Long loginId = 0L;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"UNIQUE_TOKEN"), oneAuthUniqueToken, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					loginId = (Long)row.get("USER_LOGIN_ID");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return loginId;
	}

	/**
	 * True when any policy row of the ID_VERIFICATIONS module has at least one of the four mode
	 * bits in FLAG_BIT_VALS; no user is looked at, only whether some policy offers a mobile mode.
	 */
	public static boolean isMobileAppAuthEnabled() 
	{
		try 
		{
			Criteria cri = new Criteria(Column.getColumn("SSPPCPOLICYVSMODULES", "PC_MODULE_ID"), APCModuleHandler.getModuleId("ID_VERIFICATIONS"), QueryConstants.EQUAL);
			DataObject dataobject  = CommonUtil.getPersistence().get("SSPPCPOLICYVSMODULES",cri);

			if (!dataobject.isEmpty())
			{
				Iterator it = dataobject.getRows("SSPPCPOLICYVSMODULES");

				while(it.hasNext())
				{
					Row r = (Row)it.next();
					Long enabledBitValues = (Long)r.get("FLAG_BIT_VALS");

					if (isPushNotificationSet(enabledBitValues) || isFingerprintSet(enabledBitValues) || isQRCodeSet(enabledBitValues) || isTOTPSet(enabledBitValues))
					{
						return true;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Resolves the user's policy, then counts a mode only when the policy flags it "1" and the
	 * flags derived from the user's enrollment mask, over all devices and without the native-app
	 * filter, also show "1". The result is true when at least one mode passes and
	 * EnrollmentHandler reports mobile-auth enrollment enabled for that policy and user; missing
	 * user details give false.
	 */
	public static boolean isMobileAuthenticatorEnabled(HttpServletRequest request, Long loginId) 
	{
		boolean isMobileAuthEnabled = false;
		try 
		{
			Properties domainDetails = ADAuthHandler.getLoginUserDetails(loginId);

			if (!domainDetails.isEmpty()) 
			{
				String domainName = domainDetails.getProperty("LOGIN_DOMAIN_NAME");
				String logonName = domainDetails.getProperty("LOGIN_NAME");
				Hashtable policyHash = PolicyHandler.checkPermission(domainName, logonName);
				Long policyId = (Long)policyHash.get("policyId");
				JSONObject json = APCModuleHandler.getModuleFlagValues(policyId, "ID_VERIFICATIONS");
				long oneAuthEnrolledModes = getOneAuthEnrolledModes(request, loginId);
				JSONObject json2 = APCModuleHandler.getModuleFlagValue(oneAuthEnrolledModes, policyId, "ID_VERIFICATIONS");
				boolean isPushEnabled = json.optString(PUSH_NOTIFICATION_AUTH, null).equals("1") && json2.optString(PUSH_NOTIFICATION_AUTH, null).equals("1") ? true : false;
				boolean isFPEnabled = json.optString(FINGER_PRINT_AUTH, null).equals("1") && json2.optString(FINGER_PRINT_AUTH, null).equals("1") ? true : false;
				boolean isQREnabled = json.optString(QR_CODE_AUTH, null).equals("1") && json2.optString(QR_CODE_AUTH, null).equals("1") ? true : false;
				boolean isTotpEnabled = json.optString(TOTP_AUTH, null).equals("1") && json2.optString(TOTP_AUTH, null).equals("1") ? true : false;
				boolean isPolicyEnabled = EnrollmentHandler.isEnrollmentEnabledForMobileAuth(policyId, loginId);
				isMobileAuthEnabled = (isPushEnabled || isFPEnabled || isQREnabled || isTotpEnabled) && isPolicyEnabled;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isMobileAuthEnabled;
	}

	/**
	 * Tokens of the user's devices whose mask has the mode's bit; updateBuffer makes these the
	 * targets of a new request, and the list is empty when no device qualifies.
	 */
	public static List<String> getUniqueTokenList(Long modeId, Long loginId) 
	{
		List<String> uniqueList = new ArrayList<String>();
		try 
		{   
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (dataObject.isEmpty())
			{
				return uniqueList;
			}

			Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

			while (it.hasNext()) 
			{
				Row row = (Row) it.next();
				Long enrolledModes = (Long) row.get("ENROLLED_MODES");
				boolean isModeSet = isModeBitSet(enrolledModes, modeId);

				if (isModeSet)
				{
					uniqueList.add((String)row.get("UNIQUE_TOKEN"));
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uniqueList;
	}

	/**
	 * Moves the request's expiry to now plus sessionTime minutes. The minute-to-millisecond
	 * product is formed in int before the cast, so it stays exact only up to 35,791 minutes.
	 */
	public static void updateExpiryTime(String requestID, int sessionTime)
	{
		try 
		{
			Long sessionTimeinMillis = (long) (sessionTime * 60 * 1000);
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestID, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					Long expiryTime = System.currentTimeMillis() + sessionTimeinMillis;

					row.set("EXPIRY_TIME" , expiryTime);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates a pending request and returns its new REQUEST_ID. If the caller's token is non-empty
	 * and belongs to a device enrolled for the mode, only that device is targeted; otherwise every
	 * enrolled device is, joined with commas, so tokens a and b give "a,b" and no enrolled device
	 * gives "".
	 */
	public static String updateBuffer(String oneAuthToken, Long modeId, Long loginId, int sessionTime)
	{
		String uniqueTokens = null;
		Long maxRefNum = null;
		String uniqueId = null;

		try 
		{
			// The id is generated before any database work, so it is returned even when storing
			// the row fails afterwards.
			uniqueId = UUID.randomUUID().toString();
			List<String> tokenList = getUniqueTokenList(modeId, loginId);
			maxRefNum = getMaxReferenceNumber();

			if (oneAuthToken != null && !oneAuthToken.equals("") && tokenList.contains(oneAuthToken))
			{
				uniqueTokens = oneAuthToken;
			}
			else
			{
				uniqueTokens = String.join(",", tokenList);
			}
			Long sessionTimeinMillis = (long) (sessionTime * 60 * 1000);
			Long expiryTime = System.currentTimeMillis() + sessionTimeinMillis;

			DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
			Row row = new Row(SSPMOBILEONEAUTHBUFFER);

			row.set("REQUEST_ID", uniqueId);
			// REQUEST_NUMBER is one above the highest existing number, so on an empty table the
			// first request gets 1.
			row.set("REQUEST_NUMBER", (maxRefNum + 1L));
			row.set("MODE_ID", modeId);
			row.set("UNIQUE_TOKEN", uniqueTokens);
			row.set("USER_LOGIN_ID", loginId);
			row.set("EXPIRY_TIME", expiryTime);
			// Every request starts with PUSH_STATUS FAIL; for a push request this keeps it hidden
			// from the device lookups until setPushNotificationStatus runs.
			row.set("PUSH_STATUS", FAIL);
			dataObject.addRow(row);
			CommonUtil.getPersistence().add(dataObject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uniqueId;
	}

	/**
	 * Counts all buffer rows through a raw SQL string handed to QueryUtil; 0 on failure.
	 */
	public static int getTotalCount() 
	{
		String totalCountQuery = null;
		int totalCount = 0;
		try 
		{
			totalCountQuery = "select count(*) from SSPMobileOneAuthBuffer;";
			totalCount = QueryUtil.getRowsCount(totalCountQuery);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return totalCount;
	}

	/**
	 * Scans every buffer row for the largest REQUEST_NUMBER; an empty table or a failure gives 0.
	 */
	public static Long getMaxReferenceNumber() 
	{
		Long maxReferenceNum = 0L;
		try 
		{
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, (Criteria)null);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				while (it.hasNext()) 
				{
					Row row = (Row)it.next();
					Long refNum = (Long)row.get("REQUEST_NUMBER");

					if (refNum > maxReferenceNum)
					{
						maxReferenceNum = refNum;
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return maxReferenceNum;
	}

	/**
	 * Same as the token form of updateBuffer, but always targets every device enrolled for the
	 * mode.
	 */
	public static String updateBuffer(Long modeId, Long loginId, int sessionTime)
	{
		Long maxRefNum = null;
		String uniqueId = null;
		String uniqueTokens = null;

		try 
		{
			maxRefNum = getMaxReferenceNumber();
			uniqueId = UUID.randomUUID().toString();
			uniqueTokens = String.join(",", getUniqueTokenList(modeId, loginId));
			Long sessionTimeinMillis = (long) (sessionTime * 60 * 1000);
			Long expiryTime = System.currentTimeMillis() + sessionTimeinMillis;

			DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
			Row row = new Row(SSPMOBILEONEAUTHBUFFER);

			row.set("REQUEST_ID", uniqueId);
			row.set("REQUEST_NUMBER", (maxRefNum + 1L));
			row.set("MODE_ID", modeId);
			row.set("UNIQUE_TOKEN", uniqueTokens);
			row.set("USER_LOGIN_ID", loginId);
			row.set("EXPIRY_TIME", expiryTime);
			row.set("PUSH_STATUS", FAIL);
			dataObject.addRow(row);
			CommonUtil.getPersistence().add(dataObject);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return uniqueId;
	}

	/**
	 * A request expires only once the current time is strictly past EXPIRY_TIME; equal times still
	 * count as live.
	 */
	public static boolean isRequestExpired(long expiryTime) 
	{
		long currentTime = System.currentTimeMillis();

		if (currentTime > expiryTime) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Each id goes through deleteRequest, so its QR image is removed as well; an exception stops
	 * the remaining deletes.
	 */
	public static void deleteExpiredRequest(List<String> expiredReqList) 
	{
		try
		{
			for (Iterator it = expiredReqList.iterator(); it.hasNext();) 
			{
				String id = (String) it.next();
				deleteRequest(id);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scans every buffer row for the first open request addressed to this token, optionally
	 * limited to one mode id, and returns REQUEST_ROW_COUNT (the REQUEST_NUMBER), REQUEST_ID and
	 * MODE_NAME, or null when none exists. Expired rows seen on the way are collected and deleted,
	 * but only when the scan finds nothing, since a match returns before that cleanup.
	 */
	public static JSONObject getModeDetailsFromBuffer(String uniqueToken, Long mobileAppAuthId) 
	{
		try
		{
			JSONObject response = new JSONObject();
			ArrayList<String> expiredReqIds = new ArrayList<String>();
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, (Criteria)null);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				while (it.hasNext()) 
				{
					Row row = (Row) it.next();
					String uniqueTokens = (String) row.get("UNIQUE_TOKEN");
					Long expiryTime = (Long) row.get("EXPIRY_TIME");
					boolean requestExpired = isRequestExpired(expiryTime);

					if (requestExpired)
					{
						String requestId = (String) row.get("REQUEST_ID");
						expiredReqIds.add(requestId);
					}
					String status = (String) row.get("STATUS");

					if (uniqueTokens.contains(uniqueToken) && !requestExpired && status == null) 
					{
						Long modeId = (Long) row.get("MODE_ID");

						// A null mobileAppAuthId accepts any mode; otherwise the row's MODE_ID
						// must equal it.
						if (mobileAppAuthId == null || (mobileAppAuthId != null && mobileAppAuthId.equals(modeId)))
						{
							String requestID = (String) row.get("REQUEST_ID");
							String modeName = getModeName(modeId);
							String pushStatus = (String) row.get("PUSH_STATUS");

							// The test passes for any non-push mode at once, and for push only
							// when PUSH_STATUS is success, so a push request stays hidden until
							// setPushNotificationStatus has run.
							if (!modeName.equals(PUSH_NOTIFICATION_AUTH) || (!modeName.equals(PUSH_NOTIFICATION_AUTH) || (pushStatus != null && pushStatus.equals(SUCCESS))))
							{
								response.put("REQUEST_ROW_COUNT", row.get("REQUEST_NUMBER"));
								response.put("REQUEST_ID", requestID);
								response.put("MODE_NAME", modeName);
								return response;
							}
						}
					}
				}
			}

			if (expiredReqIds.size() > 0)
			{
				deleteExpiredRequest(expiredReqIds);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns SUCCESS as soon as any open request for the token has a delivered push; otherwise
	 * the PUSH_STATUS of the last open matching row, or null when none matches.
	 */
	public static String getPushStatusFromBuffer(String uniqueToken)
	{
		String pushStatus = null;
		try 
		{
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, (Criteria)null);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				while (it.hasNext()) 
				{
					Row row = (Row) it.next();
					String uniqueTokens = (String) row.get("UNIQUE_TOKEN");
					Long expiryTime = (Long) row.get("EXPIRY_TIME");
					String status = (String) row.get("STATUS");
					boolean requestExpired = isRequestExpired(expiryTime);

					if (uniqueTokens.contains(uniqueToken) && !requestExpired && status == null) 
					{
						pushStatus = (String) row.get("PUSH_STATUS");

						if (pushStatus.equals(SUCCESS))
						{
							return pushStatus;
						}
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pushStatus;
	}

	/**
	 * An empty or null mode name searches every mode; otherwise the name becomes an id first, and
	 * an unknown name becomes 0L.
	 */
	public static JSONObject getModeFromBuffer(String uniqueToken, String modeName) 
	{
		Long modeId = null;

		if (modeName == null || modeName.equals(""))
		{
			return getModeDetailsFromBuffer(uniqueToken, null);
		}
		modeId = MobileOneAuthHandler.getModeId(modeName);
		return getModeDetailsFromBuffer(uniqueToken, modeId);
	}

	/**
	 * Walks token to first device row, to login id, to domain and login name, to the policy id
	 * returned by PolicyHandler.checkPermission; null when any step finds nothing.
	 */
	public static Long getPolicyId(String uniqueToken)
	{
		Long policyId = null;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"UNIQUE_TOKEN"), uniqueToken, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Row row = dataObject.getFirstRow(SSPMOBILEONEAUTH);
				Long userLoginId = (Long) row.get("USER_LOGIN_ID");
				Properties domainDetails = ADAuthHandler.getLoginUserDetails(userLoginId);

				if (!domainDetails.isEmpty()) 
				{
					String domainName = domainDetails.getProperty("LOGIN_DOMAIN_NAME");
					String logonName = domainDetails.getProperty("LOGIN_NAME");
					Hashtable policyHash = PolicyHandler.checkPermission(domainName, logonName);
					policyId = (Long)policyHash.get("policyId");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return policyId;
	}

	/**
	 * Login id of the first device row with this token, or null when none exists, unlike
	 * getLoginIDForDevice, which gives 0.
	 */
	public static Long getLoginId(String uniqueToken)
	{
		Long userLoginId = null;
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"UNIQUE_TOKEN"), uniqueToken, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Row row = dataObject.getFirstRow(SSPMOBILEONEAUTH);
				userLoginId = (Long) row.get("USER_LOGIN_ID");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return userLoginId;
	}

	public static JSONObject getModeFromBuffer(String uniqueToken)
	{
		return getModeDetailsFromBuffer(uniqueToken, null);
	}

	/**
	 * Marks push delivery on the request; from then on getRequestCount and
	 * getModeDetailsFromBuffer show the push request to its devices.
	 */
	public static void setPushNotificationStatus(String requestId)
	{
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if (it.hasNext()) 
				{
					Row row = (Row)it.next();
					row.set("PUSH_STATUS" , SUCCESS);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when any row with this request id exists, whatever its expiry or status; false on
	 * failure as well.
	 */
	public static boolean isRequestAvailable(String requestId)
	{
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (dataObject.isEmpty())
			{
				return false;
			}
			return true;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Resets STATUS to null, which reopens the request: handleOneAuthResult can write an answer
	 * again and the lookups treat it as open until it expires.
	 */
	public static void deleteStatus(String requestId)
	{
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTHBUFFER, "REQUEST_ID"), requestId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTHBUFFER, cri);

			if (!dataObject.isEmpty())
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTHBUFFER);

				if(it.hasNext()) 
				{
					Row row = (Row)it.next();
					row.set("STATUS", null);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the given table whose column equals the value; table and column are
	 * used exactly as passed.
	 */
	public static void deleteOneAuthRecord(String tableName , String columnName , String columnValue)
	{
		try
		{
			Criteria cri = new Criteria(new Column(tableName,columnName), columnValue, QueryConstants.EQUAL);
			CommonUtil.getPersistence().delete(cri);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The QR image shares its name with the request id, so both are removed together.
	 */
	public static void deleteRequest(String requestId)
	{
		deleteOneAuthRecord(SSPMOBILEONEAUTHBUFFER , "REQUEST_ID", requestId);
		deleteQRImage(requestId);
	}

	/**
	 * Deletes every device row carrying this DEVICE_ID.
	 */
	public static void removeOldEnrollment(String deviceId)
	{
		deleteOneAuthRecord(SSPMOBILEONEAUTH , "DEVICE_ID", deviceId);
	}

	/**
	 * When the device is already registered to a different login, its row is deleted first and the
	 * earlier owner's user-level weights are reduced afterwards. That order matters because
	 * removeOneAuthEnrollment re-reads the earlier owner's remaining devices, so modes held only
	 * by this device now read "false" and are subtracted. The same login leaves everything
	 * unchanged.
	 */
	public static void checkOneAuthEnrollment(Long loginId, String devcieUniqueId)
	{
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"DEVICE_ID"), devcieUniqueId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				if (it.hasNext()) 
				{
					Row row = (Row)it.next();
					Long _loginId = (Long) row.get("USER_LOGIN_ID");
				
					if(!_loginId.equals(loginId))
					{
						Long enrolledValues = (Long) row.get("ENROLLED_MODES");
						removeOldEnrollment(devcieUniqueId);
						removeOneAuthEnrollment(_loginId, enrolledValues);
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Subtracts a weight for each listed mode name that no device of the user still holds, as read
	 * from the database: push 256, fingerprint 512, QR code 1024, TOTP 2048. For example, 2304
	 * (256 + 2048) with push and TOTP listed and both gone drops to 0 and the user's row is
	 * deleted; a listed mode still on some device keeps its weight.
	 */
	public static void disenrollMobileOneAuth(ArrayList disEnrollmentList, Long loginId)
	{
		boolean deleteUser = false;
		try 
		{
			JSONObject mobileAppAuth = getMobileAppAuthRegValues(loginId);

			Criteria c = new Criteria(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject obj = CommonUtil.getPersistence().get("SSPUserPropertyMap", c); 
			if (!obj.isEmpty())
			{
				Iterator it = obj.getRows("SSPUserPropertyMap"); 
				if (it.hasNext())
				{
					Row row = (Row) it.next(); 
					Long enrollmentType = (Long) row.get("ENROLLMENT_TYPE");

					if (disEnrollmentList.contains(PUSH_NOTIFICATION_AUTH) && mobileAppAuth.optString(PUSH_NOTIFICATION_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 256;
					}
					if (disEnrollmentList.contains(FINGER_PRINT_AUTH) && mobileAppAuth.optString(FINGER_PRINT_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 512;
					}
					if (disEnrollmentList.contains(QR_CODE_AUTH) && mobileAppAuth.optString(QR_CODE_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 1024;
					}
					if (disEnrollmentList.contains(TOTP_AUTH) && mobileAppAuth.optString(TOTP_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 2048;
					}
					row.set("ENROLLMENT_TYPE", enrollmentType);
					if (enrollmentType.equals(0L))
					{
						deleteUser = true;
					}
					obj.updateRow(row);
				}
				if (deleteUser)
				{
					Criteria cri = new Criteria(new Column("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
					CommonUtil.getPersistence().delete(cri);
				}
				else
				{
					CommonUtil.getPersistenceLite().update(obj);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same subtraction as disenrollMobileOneAuth, but the candidate modes come from the removed
	 * device's mask: for 640 (128 + 512), fingerprint and TOTP are candidates, and if neither
	 * remains on another device 512 + 2048 is subtracted.
	 */
	public static void removeOneAuthEnrollment(Long loginId, Long enrolledValueInDevice)
	{
		try 
		{
			boolean deleteUser = false;
			JSONObject mobileAppAuth = getMobileAppAuthRegValues(loginId);
			Criteria c = new Criteria(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject obj = CommonUtil.getPersistence().get("SSPUserPropertyMap", c); 

			if (!obj.isEmpty())
			{
				Iterator it = obj.getRows("SSPUserPropertyMap"); 

				if (it.hasNext())
				{
					Row row = (Row)it.next();
					Long enrollmentType = (Long)row.get("ENROLLMENT_TYPE");

					if(isPushNotificationSet(enrolledValueInDevice) && mobileAppAuth.optString(PUSH_NOTIFICATION_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 256;
					}
					if (isFingerprintSet(enrolledValueInDevice) && mobileAppAuth.optString(FINGER_PRINT_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 512;
					}
					if (isQRCodeSet(enrolledValueInDevice) && mobileAppAuth.optString(QR_CODE_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 1024;
					}
					if (isTOTPSet(enrolledValueInDevice) && mobileAppAuth.optString(TOTP_AUTH, null).equals("false"))
					{
						enrollmentType = enrollmentType - 2048;
					}
					row.set("ENROLLMENT_TYPE", enrollmentType);
					if (enrollmentType.equals(0L))
					{
						deleteUser = true;
					}
					obj.updateRow(row);
				}
				if (deleteUser) 
				{
					Criteria cri = new Criteria(new Column("SSPUserPropertyMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
					CommonUtil.getPersistence().delete(cri);
				}
				else
				{
					CommonUtil.getPersistenceLite().update(obj);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when some device row has this UNIQUE_TOKEN; false when none does or the query fails.
	 */
	public static boolean checkOneAuthTokenExist(String oneAuthToken)
	{
		boolean isOneAuthTokenExist = false;
		try
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"UNIQUE_TOKEN"), oneAuthToken, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				isOneAuthTokenExist = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isOneAuthTokenExist;
	}

	/**
	 * Collapses the four mobile verification ids into one entry: all four are removed and
	 * PN_VERIFICATION_ID is appended once if any of them was present. The list passed in is
	 * changed and returned, and remove drops only the first occurrence of each id.
	 */
	public static ArrayList convertList(ArrayList idList)
	{
		ArrayList finalList = idList;

		boolean isPush = idList.indexOf(IdentityVerifyHandler.PN_VERIFICATION_ID) != -1 ? true : false;
		boolean isFP = idList.indexOf(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID) != -1 ? true : false;
		boolean isQR = idList.indexOf(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID) != -1 ? true : false;
		boolean isTotp = idList.indexOf(IdentityVerifyHandler.TOTP_VERIFICATION_ID) != -1 ? true : false;
		boolean isOneAuth = isPush || isFP || isQR || isTotp;

		finalList.remove(IdentityVerifyHandler.PN_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.TOTP_VERIFICATION_ID);
		if (isOneAuth) 
		{
			finalList.add(IdentityVerifyHandler.PN_VERIFICATION_ID);
		}       
		return finalList;
	}

	/**
	 * True only when a single device row matches both the token and the device id.
	 */
	public static boolean isOneAuthTokenValid(String oneAuthToken, String deviceId)
	{
		try {
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH, "UNIQUE_TOKEN"), oneAuthToken, QueryConstants.EQUAL);
			cri = cri.and(new Criteria(new Column(SSPMOBILEONEAUTH, "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
			DataObject dataObject = CommonUtil.getPersistence().get(SSPMOBILEONEAUTH, cri);

			if (dataObject.isEmpty())
			{
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Merges the four mobile verification entries of identityDetails into one with VERIFICATION_ID
	 * 7, the localized heading as display name, the smallest of their priorities, and IS_MANDATORY
	 * true if any was mandatory. Old entries are removed by the key equal to their priority, so
	 * the object is expected to be keyed by priority: push at 3 and TOTP at 5 lose keys "3" and
	 * "5", and the merged entry is stored under "3".
	 */
	public static void convertIdentityDetails(JSONObject identityDetails, HttpServletRequest request) 
	{
		try 
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			Long pushId = IdentityVerifyHandler.PN_VERIFICATION_ID;
			Long fpId = IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID;
			Long qrId = IdentityVerifyHandler.QR_CODE_VERIFICATION_ID;
			Long totpId = IdentityVerifyHandler.TOTP_VERIFICATION_ID;
			String  mobileAppAuth = rb.getString("adssp.enrollment.mobile_one_auth.heading");

			// 11 is the starting value for the minimum; with none of the four modes present it
			// stays 11 and the merged entry is still added under key "11". A per-mode priority of
			// 0 means the mode was not seen, so no key is removed for it.
			Long priority = 11L;
			Long verifId = 7L;
			Long pushP = 0L;
			Long fpP = 0L;
			Long qrP = 0L;
			Long totpP = 0L;
			boolean isMandatory = false;
			boolean pushM = false;
			boolean fpM = false;
			boolean qrM = false;
			boolean totpM = false;

			for (Iterator iterator = identityDetails.keys(); iterator.hasNext();)
			{
				String key = (String)iterator.next();
				JSONObject jsonProp = (JSONObject)identityDetails.get(key);
				Long identityID = (Long)jsonProp.get("VERIFICATION_ID");
				if(identityID.equals(pushId)) 
				{
					if (jsonProp.has("PRIORITY")) 
					{
						pushP = (Long)jsonProp.get("PRIORITY");
						priority = Math.min(priority, pushP);
					}
					pushM = jsonProp.has("IS_MANDATORY") ? (Boolean)jsonProp.get("IS_MANDATORY") : false;
				}
				else if(identityID.equals(fpId)) 
				{
					if (jsonProp.has("PRIORITY")) 
					{
						fpP = (Long)jsonProp.get("PRIORITY");
						priority = Math.min(priority, fpP);
					}
					fpM = jsonProp.has("IS_MANDATORY") ? (Boolean)jsonProp.get("IS_MANDATORY") : false;
				}
				else if(identityID.equals(qrId)) 
				{
					if (jsonProp.has("PRIORITY")) 
					{
						qrP = (Long)jsonProp.get("PRIORITY");
						priority = Math.min(priority, qrP);
					}
					qrM = jsonProp.has("IS_MANDATORY") ? (Boolean)jsonProp.get("IS_MANDATORY") : false;
				}
				else if(identityID.equals(totpId))
				{
					if (jsonProp.has("PRIORITY")) 
					{
						totpP = (Long)jsonProp.get("PRIORITY");
						priority = Math.min(priority, totpP);
					}
					totpM = jsonProp.has("IS_MANDATORY") ? (Boolean)jsonProp.get("IS_MANDATORY") : false;
				}
			}

			isMandatory = pushM || fpM || qrM || totpM;
			JSONObject oneAuth = new JSONObject();
			oneAuth.put("VERIFICATION_DISPLAY_NAME", mobileAppAuth);
			oneAuth.put("PRIORITY", priority);
			oneAuth.put("IS_MANDATORY", isMandatory);
			oneAuth.put("VERIFICATION_ID", verifId);
			if (!pushP.equals(0L)) 
			{
				identityDetails.remove(String.valueOf(pushP));
			}
			if (!fpP.equals(0L)) 
			{
				identityDetails.remove(String.valueOf(fpP));
			}
			if (!qrP.equals(0L)) 
			{
				identityDetails.remove(String.valueOf(qrP));
			}
			if (!totpP.equals(0L)) 
			{
				identityDetails.remove(String.valueOf(totpP));
			}
			identityDetails.put(Long.toString(priority), oneAuth);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Like convertList, this changes and returns enrollList, removing the four ids and then
	 * appending PN_VERIFICATION_ID once when the combined entry counts as enrolled; mandatoryList
	 * is only read. With TOTP mandatory and only push enrolled nothing is appended, while with
	 * nothing mandatory and push enrolled it is.
	 */
	public static ArrayList convertEnrollList(ArrayList enrollList, ArrayList mandatoryList)
	{
		ArrayList finalList = enrollList;

		boolean isPushE = enrollList.indexOf(IdentityVerifyHandler.PN_VERIFICATION_ID) != -1 ? true : false;
		boolean isFPE = enrollList.indexOf(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID) != -1 ? true : false;
		boolean isQRE = enrollList.indexOf(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID) != -1 ? true : false;
		boolean isTotpE = enrollList.indexOf(IdentityVerifyHandler.TOTP_VERIFICATION_ID) != -1 ? true : false;
		boolean isPushM = mandatoryList.indexOf(IdentityVerifyHandler.PN_VERIFICATION_ID) != -1 ? true : false;
		boolean isFPM = mandatoryList.indexOf(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID) != -1 ? true : false;
		boolean isQRM = mandatoryList.indexOf(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID) != -1 ? true : false;
		boolean isTOTPM = mandatoryList.indexOf(IdentityVerifyHandler.TOTP_VERIFICATION_ID) != -1 ? true : false;

		finalList.remove(IdentityVerifyHandler.PN_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID);
		finalList.remove(IdentityVerifyHandler.TOTP_VERIFICATION_ID);

		// If any one auth mode is mandatory, one auth counts as enrolled only when every mandatory mode is enrolled.
		// Otherwise any enrolled one auth mode is enough.
		boolean isOneAuth = false;
		if (isPushM || isFPM || isQRM || isTOTPM )
		{
			isOneAuth = ((!isPushM || isPushE) && (!isFPM || isFPE) && (!isQRM || isQRE) && (!isTOTPM || isTotpE));
		}
		else 
		{
			isOneAuth = isPushE || isFPE || isQRE || isTotpE;
		}
		if (isOneAuth) 
		{
			finalList.add(IdentityVerifyHandler.PN_VERIFICATION_ID);
		}
		return finalList;
	}

	/**
	 * Audits delivery only when STATUS reads success; a null object or any other status does
	 * nothing. Appending "" turns whatever STATUS holds into a string before the comparison.
	 */
	public static void addPushNotificationAudit(JSONObject pushJSON)
	{
		try 
		{
			if(pushJSON != null) 
			{
				Hashtable notificationProps = new Hashtable();

				notificationProps.put("ACTION_NAME", "adssp.reports.audit_report.notification_delivery_report.mfa_notificaiton");
				notificationProps.put("NOTIFICATION_FROM", "MFA_NOTIFICATION");

				String returnValue = pushJSON.get("STATUS") + "";
				if (returnValue.equals(SUCCESS)) 
				{
					JSONArray notifiedUserList = (JSONArray) pushJSON.getJSONArray("DELIVERY_DETAILS");
					EnrollmentNotifyHandler.auditProcess(notifiedUserList, notificationProps);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the policy's verification code length when it lies from 1 to 10, otherwise or on
	 * failure 8.
	 */
	public static int getTOTPCodeLength(Long policyId) 
	{
		int totpLength = 8;

		try 
		{
			totpLength = IdentityVerifyHandler.getVerificationCodeLength(policyId);
			if(totpLength <= 0 || totpLength > 10) 
			{
				totpLength = 8;
			}
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		return totpLength;
	}
	
	/**
	 * Adds MOBILE_APP_AUTH_REQ_COUNT and IS_MOBILE_APP_AUTH_ENABLED to jObject for the token in
	 * the ONE_AUTH_UNIQUE_TOKEN attribute. On a normal call an unknown token also writes a blank
	 * ONE_AUTH_UNIQUE_TOKEN and leaves the count at 0 and the flag false.
	 */
	public static void setMobileOneAuthDetails(HttpServletRequest request, JSONObject jObject) throws Exception
	{
		boolean oneAuthTokenExists = true;

		String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
		// The homePropsAPICall attribute must equal the string "true"; any other value counts as a
		// normal call.
		boolean isHomePropsCall = request.getAttribute("homePropsAPICall") !=null && request.getAttribute("homePropsAPICall").equals("true") ? true : false;
		if (!MobileOneAuthHandler.checkOneAuthTokenExist(oneAuthUniqueToken) && !isHomePropsCall) 
		{
			oneAuthTokenExists = false;
			jObject.put("ONE_AUTH_UNIQUE_TOKEN", "");
		}
		boolean isMobileAuthEnabled = false;
		int mobileAppAuthReqCount = 0;
		if (!StringUtil.isEmpty(oneAuthUniqueToken) && oneAuthTokenExists)
		{
			Long loginID = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");
			// On a home-props call the login id comes from the token's device row instead of the
			// ADMP_SESSION_LOGIN_ID session attribute.
			if(request.getAttribute("homePropsAPICall") !=null && request.getAttribute("homePropsAPICall").equals("true")) 
			{
				loginID = MobileOneAuthHandler.getLoginIDForDevice(oneAuthUniqueToken);
			}
			if(loginID != null) 
			{
				isMobileAuthEnabled = MobileOneAuthHandler.isMobileAuthenticatorEnabled(request, loginID);
				mobileAppAuthReqCount = MobileOneAuthHandler.getRequestCount(oneAuthUniqueToken, loginID);					
			}
		}
		jObject.put("MOBILE_APP_AUTH_REQ_COUNT", mobileAppAuthReqCount);
		jObject.put("IS_MOBILE_APP_AUTH_ENABLED", isMobileAuthEnabled);
	}
	
	/**
	 * UNIQUE_TOKEN of the last row for the device, or "" when none exists or the query fails;
	 * validateAndGetOneAuthToken tests for that empty string.
	 */
	public static String getOneAuthTokenForDevice(String deviceID) 
	{
		String oneAuthUniqueToken = "";
		try 
		{
			Criteria cri = new Criteria(new Column(SSPMOBILEONEAUTH,"DEVICE_ID"), deviceID, QueryConstants.EQUAL);
			DataObject dataObject = DBUtil.getDataObject(SSPMOBILEONEAUTH, cri);

			if (!dataObject.isEmpty()) 
			{
				Iterator it = dataObject.getRows(SSPMOBILEONEAUTH);

				while (it.hasNext()) 
				{
					Row row = (Row)it.next();
					oneAuthUniqueToken = (String) row.get("UNIQUE_TOKEN");
				}
			}
		} 
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"Exception occurred :: "+e.getMessage(),e);
		}
		return oneAuthUniqueToken;
	}
	
	/**
	 * Always sets the ONE_AUTH_UNIQUE_TOKEN attribute through finally: the validated token for a
	 * hash-capable app that sent both parameters, the raw parameter when
	 * IGNORE_ONE_AUTH_TOKEN_HASHING is on, and "" otherwise. An UNAUTHORIZED_ACCESS from either
	 * place is caught and logged here, so it never reaches the caller and the attribute stays "";
	 * a null from validateAndGetOneAuthToken is stored as null.
	 */
	public static void validateAndSetOneAuthTokenDetails(HttpServletRequest request) throws Exception 
	{
		String oneAuthUniqueToken = "";

		try
		{
			if(com.calvodex.adssp.server.mobile.MobileUtil.isOneAuthTokenHashSupportedNativeApp(request))
			{
				String deviceID = (String)request.getParameter("DEVICE_ID");
				String clientHash = (String)request.getParameter("ONE_AUTH_UNIQUE_TOKEN");

				if(deviceID != null && clientHash != null)
				{
					oneAuthUniqueToken = validateAndGetOneAuthToken(request);
				}
			}
			else if(!ADSSPPersUtil.getSymParamInBool("IGNORE_ONE_AUTH_TOKEN_HASHING"))
			{
				logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken : Please update the mobile app.");
				throw new Exception("UNAUTHORIZED_ACCESS");
			}
			else
			{
				oneAuthUniqueToken = (String) request.getParameter("ONE_AUTH_UNIQUE_TOKEN");
			}
		}
		catch (Exception e) 
		{
			logger.log(Level.INFO, "Exception occurred :: "+e.getMessage(), e);
		}
		finally
		{
			request.setAttribute("ONE_AUTH_UNIQUE_TOKEN", oneAuthUniqueToken);
		}
	}
	
	/**
	 * For a hash-capable app, DEVICE_ID and ONE_AUTH_UNIQUE_TOKEN must both be present; DEVICE_ID
	 * is Base64-decoded and stored as a request attribute, the signed data is built, and the
	 * device's stored token is loaded. An HMAC-SHA256 value is computed from that token and the
	 * data, and the client's value must equal Base64 of the server hash string's bytes before the
	 * token is returned.
	 */
	public static String validateAndGetOneAuthToken(HttpServletRequest request) throws Exception
	{
		String oneAuthUniqueToken = null;
		
		try
		{
			if(com.calvodex.adssp.server.mobile.MobileUtil.isOneAuthTokenHashSupportedNativeApp(request))
			{
				String deviceID = (String)request.getParameter("DEVICE_ID");
				String clientHash = (String)request.getParameter("ONE_AUTH_UNIQUE_TOKEN");
				
				if(StringUtil.isEmpty(deviceID))
				{
					throw new Exception("NULL_DEVICE_ID");
				}
				else if(StringUtil.isEmpty(clientHash))
				{
					throw new Exception("NULL_CLIENT_HASH");
				}
				
				// The decoded id is what selects the device row, while buildHashData reads the
				// DEVICE_ID parameter still in its Base64 form.
				deviceID = StringUtil.base64Decode(deviceID);
				request.setAttribute("DEVICE_ID", deviceID);
				
				String hashData = buildHashData(request);
				oneAuthUniqueToken = MobileOneAuthHandler.getOneAuthTokenForDevice(deviceID);
				
				// When the device has no stored token, the empty string is returned without any
				// hash comparison.
				if(!StringUtil.isEmpty(oneAuthUniqueToken))
				{
					String serverHash = SecurityHandler.getHMACHash(oneAuthUniqueToken, hashData, "HmacSHA256");
					
					if(StringUtil.isEmpty(serverHash))
					{
						logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken : unable to construct server hash.");
						throw new Exception("SERVER_HASH_ERROR");
					}
					else if(!clientHash.equals(Base64.encodeBase64String(serverHash.getBytes())))
					{
						logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken : Client hash and Server hash mismatch.");
						throw new Exception("HASH_MISMATCH");
					}
				}
			}
			else if(!ADSSPPersUtil.getSymParamInBool("IGNORE_ONE_AUTH_TOKEN_HASHING"))
			{
				logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken : Please update the mobile app.");
				throw new Exception("UNAUTHORIZED_ACCESS");
			}
			else
			{
				oneAuthUniqueToken = (String) request.getParameter("ONE_AUTH_UNIQUE_TOKEN");
			}
		}
		catch (Exception e)
		{
			// Outcomes of a failure: a missing device id or client hash gives "", every other
			// failure gives null, and only UNAUTHORIZED_ACCESS is thrown on.
			oneAuthUniqueToken = null;
			
			if(e.getMessage().equalsIgnoreCase("NULL_DEVICE_ID") || e.getMessage().equalsIgnoreCase("NULL_CLIENT_HASH"))
			{
				logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken "+e.getMessage());
				oneAuthUniqueToken = "";
			}
			else
			{
				logger.log(Level.SEVERE, "MobileOneAuthHandler :: validateAndGetOneAuthToken "+e.getMessage());
			}
			
			if(e.getMessage().equalsIgnoreCase("UNAUTHORIZED_ACCESS"))
			{
				throw new Exception("UNAUTHORIZED_ACCESS");
			}
		}
		
		return oneAuthUniqueToken;
	}
	
	/**
	 * Builds the string the client must sign: the idm-date header, the HTTP method, the DEVICE_ID
	 * parameter as sent, and the request path without the context path. With context "/adssp",
	 * method POST and URI "/adssp/api/x", the result is the date, "POST", the device parameter and
	 * "/api/x" run together; a forwarded request uses the original forward URI when it differs.
	 */
	public static String buildHashData(HttpServletRequest request) throws Exception
	{
		StringBuilder apiRequestData = new StringBuilder();
		String contentType = request.getHeader("Content-Type");
		
		// The whole Content-Type value is compared, ignoring case, so a header that adds a charset
		// suffix is rejected.
		if(StringUtil.isEmpty(contentType) || !"application/x-www-form-urlencoded".equalsIgnoreCase(contentType))
		{
			logger.log(Level.WARNING, "MobileOneAuthHandler :: buildHashData : Invalid Content-Type header");
			throw new Exception("INVALID_AUTH_REQUEST_DATA");
		}
		String date = request.getHeader("idm-date");
		
		if(StringUtil.isEmpty(date))
		{
			logger.log(Level.WARNING, "MobileOneAuthHandler :: buildHashData : Invalid Date header");
			throw new Exception("INVALID_AUTH_REQUEST_DATA");
		}
		else
		{
			// The idm-date value is parsed in RFC 2822 style; a date 90 seconds or more behind the
			// server clock is rejected with AUTH_FAILED, and an unparseable one throws
			// ParseException.
			SimpleDateFormat rfc2822DateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			rfc2822DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dateObj = rfc2822DateFormat.parse(date);
			
			if((new Date().getTime() - dateObj.getTime()) >= 90000)
			{
				logger.log(Level.WARNING, "MobileOneAuthHandler :: buildHashData : Time varies more than 90 seconds : Replay attack or earlier request or invalid time settings at the client");
				throw new Exception("AUTH_FAILED");
			}
		}
		
		apiRequestData.append(date);
		apiRequestData.append(request.getMethod());
		apiRequestData.append(request.getParameter("DEVICE_ID"));
		
		String apiURI = SecurityUtil.getNormalizedURI(request.getRequestURI());
		// This attribute is set by the servlet container on a forwarded request and holds the URI
		// the client originally called.
		String parentAPIURI = (String) request.getAttribute("javax.servlet.forward.request_uri");
		String contextPath = request.getContextPath();
		
		if(!StringUtil.isEmpty(contextPath) && apiURI.contains(contextPath))
		{
			logger.log(Level.INFO, "MobileOneAuthHandler :: contextPath : "+contextPath);
			// replace removes every occurrence of the context path in the URI, not only a leading
			// one.
			apiURI = apiURI.replace(contextPath, "");
		}
		
		if(apiURI == null)
		{
			throw new Exception("URI_NOT_ALLOWED");
		}
		
		if(parentAPIURI != null)
		{
			if(!StringUtil.isEmpty(parentAPIURI) && parentAPIURI.contains(contextPath))
			{
				logger.log(Level.INFO, "MobileOneAuthHandler :: contextPath : " + contextPath);
				parentAPIURI = parentAPIURI.replace(contextPath, "");
			}
			
			// The forward URI is signed whenever it differs from the current one, since that is
			// the address the client actually requested.
			if(!apiURI.equals(parentAPIURI))
			{
				apiRequestData.append(parentAPIURI);
			}
			else
			{
				apiRequestData.append(apiURI);
			}
		}
		else
		{
			apiRequestData.append(apiURI);
		}
		
		return apiRequestData.toString();
	}

}

/* Mode ID's & Names
*    PUSH_NOTIFICATION_AUTH 1000000
*    FINGER_PRINT_AUTH 10000000
*    QR_CODE_AUTH 100000000
*    TOTP_AUTH 1000000000
*/
