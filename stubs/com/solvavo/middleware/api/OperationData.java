// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

public class OperationData {
    private final String serviceId;
    private final String objectId;
    private final String operationId;
    private final String httpMethod;

    public OperationData(String serviceId, String objectId, String operationId, String httpMethod) {
	this.serviceId = serviceId;
	this.objectId = objectId;
	this.operationId = operationId;
	this.httpMethod = httpMethod;
    }

    public String getServiceId() {
	return serviceId;
    }

    public String getObjectId() {
	return objectId;
    }

    public String getOperationId() {
	return operationId;
    }

    public String getHttpMethod() {
	return httpMethod;
    }
}
