// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.api.processor.IdentityHandler;

import java.util.Map;

/**
 * The host's services for one request. It answers object operations from the records that it holds,
 * {"<object>": [records]}: a get returns the records that match the "$filter", a delete removes them.
 */
public class ServicesManager {
    private OperationData operationData;
    private final IdentityHandler identityHandler;
    private final Map<String, Object> clientAppProperties;
    private final JsonObject records;

    public ServicesManager(OperationData operationData, IdentityHandler identityHandler,
	    Map<String, Object> clientAppProperties, JsonObject records) {
	this.operationData = operationData;
	this.identityHandler = identityHandler;
	this.clientAppProperties = clientAppProperties;
	this.records = records;
    }

    public OperationData getOperationData() {
	return operationData;
    }

    public IdentityHandler getIdentityHandler() {
	return identityHandler;
    }

    public ConfigurableParametersHelper getConfigurableParametersHelper() {
	return () -> clientAppProperties;
    }

    /** Changes the operation that the chain then runs. */
    public void updateOperation(String operationId) {
	operationData = new OperationData(operationData.getServiceId(), operationData.getObjectId(), operationId,
		operationData.getHttpMethod());
    }

    /** Runs an operation of an object with the given request parameters and returns the JSON answer. */
    public String invokeOperation(String serviceId, String objectId, String operationId, Map<String, Object> params) {
	JsonArray matching = new JsonArray();
	JsonArray kept = new JsonArray();
	JsonArray held = records.has(objectId) ? records.getAsJsonArray(objectId) : new JsonArray();
	for (JsonElement record : held) {
	    (matches(record.getAsJsonObject(), (String) params.get("$filter")) ? matching : kept).add(record);
	}
	if ("delete".equals(operationId)) {
	    records.add(objectId, kept);
	} else if (!"get".equals(operationId)) {
	    throw new UnsupportedOperationException(operationId);
	}
	JsonObject answer = new JsonObject();
	answer.add(objectId, matching);
	return answer.toString();
    }

    // "name eq value" terms joined by " and "; a term in braces holds terms joined by " or "
    private static boolean matches(JsonObject record, String filter) {
	for (String term : filter.split(" and ")) {
	    boolean anyMatches = false;
	    for (String condition : term.replaceAll("^\\(|\\)$", "").split(" or ")) {
		String[] nameAndValue = condition.split(" eq ", 2);
		JsonElement field = record.get(nameAndValue[0]);
		anyMatches |= (field == null || field.isJsonNull() ? "null" : field.getAsString()).equals(nameAndValue[1]);
	    }
	    if (!anyMatches) {
		return false;
	    }
	}
	return true;
    }
}
