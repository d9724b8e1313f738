// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor.manager.impl;

import com.google.gson.JsonElement;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.PayloadHandler;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;

import javax.servlet.http.HttpServletRequest;

public class FabricRequestManagerImpl implements FabricRequestManager {
    private final ServicesManager servicesManager;
    private final HttpServletRequest httpServletRequest;
    private final JsonElement payload;

    public FabricRequestManagerImpl(ServicesManager servicesManager, HttpServletRequest httpServletRequest,
	    JsonElement payload) {
	this.servicesManager = servicesManager;
	this.httpServletRequest = httpServletRequest;
	this.payload = payload;
    }

    public ServicesManager getServicesManager() {
	return servicesManager;
    }

    public HttpServletRequest getHttpServletRequest() {
	return httpServletRequest;
    }

    public PayloadHandler getPayloadHandler() {
	return () -> payload;
    }
}
