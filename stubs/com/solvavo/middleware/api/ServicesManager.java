// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.api.processor.IdentityHandler;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    // "name eq value" terms joined by " and "; a term in braces holds terms joined by " or ". A value is a
    // word (null for no value) or a string literal in quotes, its own quotes doubled
    private static final Pattern CONDITION = Pattern.compile("\\G\\(?(\\w+) eq ('(?:[^']|'')*+'|[^ ')]+)\\)?( and | or |$)");

    private static boolean matches(JsonObject record, String filter) {
	Matcher condition = CONDITION.matcher(filter);
	boolean allMatch = true;
	boolean anyMatches = false;
	int end = 0;
	while (condition.find()) {
	    JsonElement field = record.get(condition.group(1));
	    String value = condition.group(2);
	    value = value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'")
		    : "null".equals(value) ? null : value;
	    anyMatches |= Objects.equals(field == null || field.isJsonNull() ? null : field.getAsString(), value);
	    if (!" or ".equals(condition.group(3))) {
		allMatch &= anyMatches;
		anyMatches = false;
	    }
	    end = condition.end();
	}
	if (end != filter.length()) {
	    throw new IllegalArgumentException("Not a $filter: " + filter);
	}
	return allMatch;
    }
}
