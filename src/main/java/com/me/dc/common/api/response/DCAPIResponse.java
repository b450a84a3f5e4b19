/*
 * Builds the JSON bodies and JAX-RS Responses that the REST layer sends for errors and successes.
 * Every builder fills a HashMap with a numeric code and a message, translated from an I18N key and
 * its arguments. Error maps use "errorCode" and "errorMsg", plus "referenceURI" when one is given.
 * Success maps use "successCode" and "message". The overloads differ only in the HTTP status they
 * pick and in whether they return the map or a built Response. A nested enum supplies HTTP 207,
 * which Response.Status does not define.
 */
package com.me.dc.common.api.response;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class DCAPIResponse {
	/**
	 * These are the JSON key names that clients see. Renaming one changes the response contract.
	 */
	private static final String ERROR_CODE = "errorCode";
	private static final String ERROR_MSG = "errorMsg";
	private static final String REFERENCE_URI = "referenceURI";
	private static final String SUCCESS_CODE = "successCode";
	private static final String MESSAGE = "message";
	private static Logger logger = Logger.getLogger(DCAPIResponse.class.getName());

	/**
	 * This is the shared core for most error builders. It stores the code, then replaces the key
	 * with its translated text, filling in the arguments.
	 */
	private static HashMap<String, Object> constructErrorResponse(Response.Status httpStatus, Long productErrorCode,
			String productErrorMsg, Object... errorMsgArgs) {
		HashMap<String, Object> errorResponse = new HashMap();
		errorResponse.put(ERROR_CODE, productErrorCode);

		// If translation fails, the untranslated key is used as the message
		try {
			productErrorMsg = I18N.getMsg(productErrorMsg, errorMsgArgs);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while translating the Key: " + productErrorMsg + " with args: "
					+ errorMsgArgs, ex);
		}
		errorResponse.put(ERROR_MSG, productErrorMsg);
		return errorResponse;
	}

	/**
	 * Returns only the map, for callers that build their own Response. The reference URI is added
	 * only when it is non-null and non-empty.
	 */
	public static HashMap<String, Object> constructErrorResponse(
			Long productErrorCode,
			String referenceURI,
			String productErrorMsg,
			Object... errorMsgArgs
	) {
		HashMap<String, Object> errorResponse = constructErrorResponse(null, productErrorCode, productErrorMsg, errorMsgArgs);
		if ((referenceURI != null) && (!referenceURI.isEmpty())) {
			errorResponse.put(REFERENCE_URI, referenceURI);
		}
		return errorResponse;
	}

	/**
	 * Wraps the translated error map in a JSON Response with the given HTTP status.
	 */
	public static Response dcErrorResponse(
			Response.Status httpStatus,
			Long productErrorCode,
			String productErrorMsg,
			String... errorMsgArgs
	) {
		HashMap<String, Object> errorResponse = constructErrorResponse(httpStatus, productErrorCode, productErrorMsg, errorMsgArgs);
		return Response.status(httpStatus).entity(errorResponse).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Same as the overload above, but it can add "referenceURI" under the same non-null, non-empty
	 * rule.
	 */
	public static Response dcErrorResponse(
			Response.Status httpStatus,
			String productReferenceURI,
			Long productErrorCode,
			String productErrorMsg,
			Object... errorMsgArgs
	) {
		HashMap<String, Object> errorResponse = constructErrorResponse(httpStatus, productErrorCode, productErrorMsg, errorMsgArgs);
		if ((productReferenceURI != null) && (!productReferenceURI.isEmpty())) {
			errorResponse.put(REFERENCE_URI, productReferenceURI);
		}
		return Response.status(httpStatus).entity(errorResponse).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Sends 400 with INSUFFICIENT_DATA. The missing parameter's name is passed as the message
	 * argument.
	 */
	public static Response missingParamErrorResponse(String missingParam) {
		return dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA,
				"dc.rest.api_param_missing", missingParam);
	}

	public static Response missingHeaderErrorResponse(String missingHeader) {
		return dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA,
				"dc.rest.api_header_missing", missingHeader);
	}

	/**
	 * Picks the overload by whether the exception has a reference URI, so the key is left out
	 * entirely when the URI is absent.
	 */
	public static Response dcErrorResponse(DCAPIException apiException) {
		if ((apiException.getReferenceURI() != null) && (!apiException.getReferenceURI().isEmpty())) {
			return dcErrorResponse(apiException.getHttpStatus(), apiException.getReferenceURI(), apiException.getErrorCode(), apiException.getErrorMsg());
		}
		return dcErrorResponse(apiException.getHttpStatus(), apiException.getErrorCode(), apiException.getErrorMsg());
	}

	/**
	 * Rebuilds a response from an existing status alone. The HTTP code becomes the product code
	 * and the reason phrase is used as the message key. For example, 404 gives errorCode 404 with
	 * the "Not Found" phrase. fromStatusCode returns null for codes that Response.Status lacks,
	 * such as 207, so the reason-phrase call then throws.
	 */
	public static Response dcErrorResponse(Response errorResponse) {
		int status = errorResponse.getStatus();
		Response.Status errorStatus = Response.Status.fromStatusCode(status);
		return dcErrorResponse(errorStatus, Long.valueOf(status), errorStatus.getReasonPhrase());
	}

	/**
	 * Builds the same map as the private builder, but returns it without a Response.
	 */
	public static Map<String, Object> dcErrorResponse(
			Long productErrorCode,
			String productErrorMsg,
			String... errorMsgArgs
	) {
		HashMap<String, Object> errorResponse = new HashMap();
		errorResponse.put(ERROR_CODE, productErrorCode);
		try {
			productErrorMsg = I18N.getMsg(productErrorMsg, errorMsgArgs);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while translating the Key: " + productErrorMsg + " with args: "
					+ errorMsgArgs, ex);
		}
		errorResponse.put(ERROR_MSG, productErrorMsg);
		return errorResponse;
	}

	/**
	 * Uses 200 OK as the default status.
	 */
	public static Response dcSuccessResponse(
			Long productSuccessCode,
			String productSuccessMsg,
			String... successMsgArgs
	) {
		return dcSuccessResponse(Response.Status.OK, productSuccessCode, productSuccessMsg, successMsgArgs);
	}

	/**
	 * Success bodies use "successCode" and "message" instead of the error keys. A failed
	 * translation leaves the key as the message.
	 */
	public static Response dcSuccessResponse(
			Response.Status statusCode,
			Long productSuccessCode,
			String productSuccessMsg,
			String... successMsgArgs
	) {
		HashMap<String, Object> successResponse = new HashMap();
		successResponse.put(SUCCESS_CODE, productSuccessCode);
		try {
			productSuccessMsg = I18N.getMsg(productSuccessMsg, successMsgArgs);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while translating the Key: " + productSuccessMsg + " with args: "
					+ successMsgArgs, ex);
		}
		successResponse.put(MESSAGE, productSuccessMsg);
		return Response.status(statusCode).entity(successResponse).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Always sends 500, whatever the code. The int is carried into the body as a Long, so 1001
	 * becomes errorCode 1001.
	 */
	public static Response dcErrorResponse(int errorCode,
			String messageKey,
			String... arguments) {
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(dcErrorResponse(Long.valueOf(Long.parseLong(String.valueOf(errorCode))), messageKey, arguments)).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Sends a ready-made map as a 500 response.
	 */
	public static Response dcErrorResponse(Map<String, Object> errorResponseObject) {
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponseObject).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Sends a ready-made map as a 412 response.
	 */
	public static Response dcErrorResponsePreConditionFailure(Map<String, Object> errorResponseObject) {
		return Response.status(Response.Status.PRECONDITION_FAILED).entity(errorResponseObject).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Implements StatusType so it can be passed where Response.Status cannot express 207.
	 */
	public static enum Status
			implements Response.StatusType {
		MULTI_STATUS(207, "Multi Status");

		private final int code;
		private final String reason;
		private final Response.Status.Family family;

		private Status(int statusCode, String reasonPhrase) {
			this.code = statusCode;
			this.reason = reasonPhrase;
			// The family is taken from the code, so 207 falls in SUCCESSFUL.
			this.family = Response.Status.Family.familyOf(statusCode);
		}

		public Response.Status.Family getFamily() {
			return this.family;
		}

		public int getStatusCode() {
			return this.code;
		}

		/**
		 * The reason phrase and toString both return the phrase given to the constructor.
		 */
		public String getReasonPhrase() {
			return toString();
		}

		public String toString() {
			return this.reason;
		}
	}
}
