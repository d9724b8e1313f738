package com.solvavo.eas.custom.code.utils;

import com.solvavo.middleware.api.ServicesManager;

import java.util.HashMap;
import java.util.Map;

public class EasUtils {

    // Runs the operation of the object in the given service with the filter as its $filter; returns the JSON answer
    public static String invokeServiceAndGetJson(ServicesManager servicesManager, String filter, String objectId,
	    String operationId, String serviceId, Map<String, Object> properties) {
	Map<String, Object> params = properties == null ? new HashMap<>() : new HashMap<>(properties);
	params.put("$filter", filter);
	return servicesManager.invokeOperation(serviceId, objectId, operationId, params);
    }

    // The same, in the service of the current request
    public static String invokeDeleteOperationForUpsert(ServicesManager servicesManager, String filter, String objectId,
	    String operationId, Map<String, Object> properties) {
	return invokeServiceAndGetJson(servicesManager, filter, objectId, operationId,
		servicesManager.getOperationData().getServiceId(), properties);
    }
}
