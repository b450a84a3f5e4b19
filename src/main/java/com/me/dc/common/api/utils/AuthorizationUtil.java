/*
 * Gathers all inputs of a JAX-RS request into one multivalued map of strings. The entity body is
 * read and parsed as JSON first, then path parameters and then query parameters are laid over it,
 * so a later source replaces a same-named key from an earlier one. Reading consumes the body, so
 * the collected text is put back as the entity stream for later readers. A read failure becomes a
 * bad-request DCAPIException, while JSON parse errors are unchecked and pass through.
 */
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorizationUtil {

	private static Logger logger = Logger.getLogger(AuthorizationUtil.class.getName());

	public static MultivaluedMap<String, String> getParameters(final ContainerRequestContext containerRequestContext) throws DCAPIException {
		logger.log(Level.INFO, "Inside the getParameters method of AuthorizationUtil");
		try {

			final MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
			final MultivaluedMap<String, String> queryParameters = containerRequestContext.getUriInfo().getQueryParameters();
			final MultivaluedMap<String, String> parameters = new MultivaluedHashMap<>();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(containerRequestContext.getEntityStream()));
			final StringBuilder streamContext = new StringBuilder();
			
			// Reading stops at end of stream or at a line that trims to the --EOF-- marker, and
			// anything after that line is dropped. Lines are joined with no separator, so {"a":
			// and 1} become {"a":1}.
			for (String line = reader.readLine(); line != null && !line.trim().equals("--EOF--"); line = reader.readLine()) {
				streamContext.append(line);
			}
			
			if(streamContext.length() > 0) {
				// The first non-blank character picks the parse: '[' means an array, and anything
				// else is parsed as an object.
				char firstChar = (streamContext.toString()).trim().charAt(0);
				if(firstChar == '[') { // JSON array
					final JSONArray jsonArray = new JSONArray(streamContext.toString());
					LinkedList<String> values=new LinkedList();
					for (Object value : jsonArray) {
						values.add(value.toString());
					}
					// Array elements are kept under the single key inputArray, each as its
					// toString text.
					parameters.put("inputArray", values);
				} else { // JSON object
					final JSONObject jsonObject = new JSONObject(streamContext.toString());
					LinkedList<String> values;
					// jsonObject may hold arrays as values
					for (String key : jsonObject.keySet()) {
						values = new LinkedList();
						// A key whose value prints as null, such as JSON null, is left out of the
						// map altogether.
						if (!jsonObject.get(key).toString().equals("null")) {
							// Array values are flattened, so {"ids":[1,2],"name":"x"} yields
							// ids→["1","2"] and name→["x"].
							if(jsonObject.get(key) instanceof JSONArray )	{
								for (Object value : jsonObject.getJSONArray(key)) {
									values.add(value.toString());
								}
							}
							else {
								values.add(jsonObject.get(key).toString());
							}
							parameters.put(key, values);
						}
					}
				}
				// The replacement stream holds only the joined text, without line breaks or the
				// marker.
				containerRequestContext.setEntityStream(IOUtils.toInputStream(streamContext));
			}
			
			final Iterator<String> pathParamItr = pathParameters.keySet().iterator();
			String key;
			while (pathParamItr.hasNext()) {
				key = pathParamItr.next();
				parameters.put(key, pathParameters.get(key));
			}
			final Iterator<String> queryParamItr = queryParameters.keySet().iterator();
			while (queryParamItr.hasNext()) {
				key = queryParamItr.next();
				parameters.put(key, queryParameters.get(key));
			}
			return parameters;
		} catch (IOException exception) {
			logger.log(Level.SEVERE, "Exception occurred while reading stream data from payload", exception);
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.rest.api_param_missing");
		}
	}
}
