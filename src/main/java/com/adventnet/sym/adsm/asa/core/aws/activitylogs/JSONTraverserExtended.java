/*
 * Follows a parsed list of tokens through a CloudTrail event JSON, stepping into objects, indexing
 * into or fanning out over arrays, and reading the final key through the inherited getTypedValue.
 * Where a field holds one value instead of an array, the value is wrapped into a one-element
 * array, so one path fits events with one or many resources.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;
import com.adventnet.sym.adsm.asa.orm.Token;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONTraverserExtended.
 * <p>
 * 
 * The JSONTraverserExtended class is an extension of the JSONTraverser class
 * and provides additional functionality specific for traversing 'JSON'
 * structures. It extends the capabilities of JSONTraverser and should only be
 * used with 'JSON' data.
 *
 */

class JSONTraverserExtended extends JSONTraverser {
	@Override
	public Object getValueHelper(Object data, List<Token> tokens, int startIndex, PropertyType propertyType) {
		JSONObject currentObject = (JSONObject) data;
		for (int i = startIndex; i < tokens.size(); i++) {
			try {

				Token token = tokens.get(i);
				switch (token.type) {
					case OBJECT:

						currentObject = currentObject.optJSONObject(token.value);
						if (currentObject == null) {
							return getDefaultValueForType(propertyType);
						}
						break;

					case ARRAY:

						int idx = token.index;
						JSONArray array = currentObject.optJSONArray(token.value);
						//CloudTrail Event details(per event) looks different for single and multiple resources. 
						if (array == null && currentObject.has(token.value) && i < tokens.size() - 1
								&& currentObject.get(token.value) instanceof JSONObject) {
	
							// toJSONArray with the key as its only name returns a one-element
							// array holding that key's value, so a lone object is treated as an
							// array of one.
							array = currentObject.toJSONArray(new JSONArray().put(token.value));
						}
						// At the last token any present value is wrapped the same way, not only an
						// object.
						if (array == null && currentObject.has(token.value) && i == tokens.size() - 1) {
							array = currentObject.toJSONArray(new JSONArray().put(token.value));
						}
						if (array == null) {
							return getDefaultValueForType(propertyType);
						}

						// Index -1 fans out: each object element is resolved with the remaining
						// tokens and the results are returned as a list. If a String element is
						// met, the whole array goes to JsonArrayToListString instead, and other
						// element types are skipped.
						if (idx == -1) {
							List<Object> objects = new ArrayList<>();
							for (int j = 0; j < array.length(); j++) {
								if (array.get(j) instanceof JSONObject) { 
									JSONObject object = array.getJSONObject(j);
									objects.add(getValueHelper(object, tokens, i + 1, propertyType));
								} else if (array.get(j) instanceof String){
									return JsonArrayToListString(array);
								}
							}
							return objects;
						} else {
							currentObject = array.optJSONObject(idx);
							if (currentObject == null) {
								return getDefaultValueForType(propertyType);
							}
						}
						break;

					case KEY:

						return getTypedValue(currentObject, token.value, propertyType);

					default:
						throw new IllegalArgumentException("Illegal token type: " + token.type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached when the tokens run out without a KEY token, so a path must end in a key to
		// yield a value.
		return null;
	}
}
