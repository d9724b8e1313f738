// Example that plays the middleware host's part: runs the pre-processor that a request file names.
package com.solvavo.middleware;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvavo.eas.custom.code.EasConstants;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.api.processor.manager.impl.FabricRequestManagerImpl;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;
import com.solvavo.middleware.request.builder.RequestContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;

public class HostExample {
    private String processor, service, object, operation, httpMethod, accountId, userId, appStoreIdentityEnabled;
    private OperationSecurityLevel securityLevel;
    private Map<String, List<String>> grants = new HashMap<>();
    private JsonObject payload, records = new JsonObject();

    public static void main(String[] args) throws Exception {
	HostExample request = new Gson().fromJson(Files.readString(Path.of(args[0])), HostExample.class);
	Map<String, Object> clientAppProperties = new HashMap<>();
	if (request.appStoreIdentityEnabled != null) {
	    clientAppProperties.put(EasConstants.APP_STORE_IDENTITY_ENABLED, request.appStoreIdentityEnabled);
	}
	ServicesManager servicesManager = new ServicesManager(
		new OperationData(request.service, request.object, request.operation, request.httpMethod),
		new IdentityHandler(request.accountId, request.userId, request.grants), clientAppProperties, request.records);
	MockHttpServletRequest httpServletRequest = new MockHttpServletRequest(request.httpMethod, "/");
	httpServletRequest.setAttribute("requestcontext", new RequestContext(request.securityLevel));
	boolean[] wentOn = { false };
	FabricRequestChain chain = () -> {
	    wentOn[0] = true;
	    System.out.println("chain runs " + servicesManager.getOperationData().getOperationId() + " with payload "
		    + request.payload);
	};
	ObjectServicePreProcessor preProcessor = (ObjectServicePreProcessor) Class.forName(request.processor)
		.getDeclaredConstructor().newInstance();
	preProcessor.execute(new FabricRequestManagerImpl(servicesManager, httpServletRequest, request.payload),
		new FabricResponseManager() {}, chain);
	System.out.println(wentOn[0] ? "the request went on" : "the request stopped");
	System.out.println("records held: " + request.records);
    }
}
