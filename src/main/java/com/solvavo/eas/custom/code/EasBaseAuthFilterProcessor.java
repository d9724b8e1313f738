/*
 * Screens object-service requests before they run. execute builds a resource path from the
 * operation data and first checks the HTTP verb against the caller's account id. When the client
 * app property APP_STORE_IDENTITY_ENABLED reads as true, it also requires the identity handler to
 * grant permission on that path and verb and to report a non-blank user id. The path uses only the
 * service id for anonymous security levels, and the service, object and operation ids otherwise.
 * Only requests that pass reach executeCore, which continues the chain; a rejection only logs and
 * returns, so the later chain steps do not run.
 */
package com.solvavo.eas.custom.code;

import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;
import com.solvavo.middleware.request.builder.Authenticator;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.utilities.RequestUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EasBaseAuthFilterProcessor implements ObjectServicePreProcessor{
	private static final Logger LOGGER = LogManager.getLogger(Authenticator.class);
	private static final String AUTH_0_ACCOUNT_ID = "accounts";
	/**
	 * Example: service id s1, object id o1 and operation id op give
	 * /api/services/s1/objects.o1.op, while the anonymous form gives /api/services/s1.
	 */
	private static final String AUTHENTICATED_RESOURCE_PATH = "/api/services/%s/objects.%s.%s";
	private static final String ANONYMOUS_RESOURCE_PATH = "/api/services/%s";
	public void execute(FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
			FabricRequestChain fabricRequestChain) throws Exception {
		
		
		LOGGER.info("Into EasBaseAuthFilterProcessor.execute()");
		// Boolean.valueOf below treats only a case-insensitive "true" as enabled, so a missing
		// value (null) or any other text skips the identity check.
		String appStoreIdentityEnabled = getClientConfigurationByKey(fabricRequestManager, EasConstants.APP_STORE_IDENTITY_ENABLED);
		LOGGER.info("APP_STORE_IDENTITY_ENABLED : {}", appStoreIdentityEnabled);
		IdentityHandler gatewayHandler = fabricRequestManager.getServicesManager().getIdentityHandler();
		OperationData operationData = fabricRequestManager.getServicesManager().getOperationData();
		String resourcePath = null;
		if(isAnonymousService(fabricRequestManager)) {
			resourcePath = String.format(ANONYMOUS_RESOURCE_PATH, operationData.getServiceId());
		} else {
			resourcePath = String.format(AUTHENTICATED_RESOURCE_PATH, operationData.getServiceId(), operationData.getObjectId(), operationData.getOperationId());
		}
		String httpMethod = operationData.getHttpMethod();
		String accountId = gatewayHandler.getAccountId();
		// The verb is lower-cased because isAuthorizedToInvoke compares it with the enum constant
		// name get, so GET and Get both count as reads.
		if(!isAuthorizedToInvoke(httpMethod.toLowerCase(), accountId)) {
			LOGGER.error("Invoking Resource :{} , verb :{} with AccountId:{} , is not allowed.", resourcePath, httpMethod, accountId);
			// Returning without calling the chain stops the request here; this method writes no
			// response of its own.
			return;
		}
		
		if (Boolean.valueOf(appStoreIdentityEnabled)) {
			// Both the path permission and a non-blank user id are required, so a caller granted
			// the permission but with no user id is still refused.
			if (gatewayHandler.hasPermission(resourcePath, httpMethod) && StringUtils.isNotBlank(gatewayHandler.getUserId())) {
				LOGGER.info("Preprocessor authentication succeded for resource path : {} and for verb : {} ", resourcePath, httpMethod);
				executeCore(fabricRequestManager, fabricResponseManager, fabricRequestChain);
			}
			else {
				LOGGER.error("hasPermission() returned false for resourcePath : {} and for httpMethod : {}", resourcePath, httpMethod);
			}
		} else {
			LOGGER.info("APP_STORE_IDENTITY_ENABLED is false, executing request with out pre processor authentication");
			executeCore(fabricRequestManager, fabricResponseManager, fabricRequestChain);
		}
	}

	/**
	 * Runs the rest of the request chain; execute reaches it only after every check it applies has
	 * passed.
	 */
	public void executeCore(FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
			FabricRequestChain fabricRequestChain) throws Exception {
		fabricRequestChain.execute();
	}

    /**
     * Looks the key up among all client app properties and casts the value to String.
     */
    private String getClientConfigurationByKey(FabricRequestManager fabricRequestManager, String key) {
	ServicesManager servicesManager = fabricRequestManager.getServicesManager();
	return (String) servicesManager.getConfigurableParametersHelper().getAllClientAppProperties().get(key);
    }
    
    // Read operations are always allowed; other verbs require an Auth0-issued token
    private boolean isAuthorizedToInvoke(String httpMethod, String accountId) {
    	if(OperationEnum.get.name().equals(httpMethod)) {
    		return true;
    	}
    	return isInvokedWithAuth0Token(accountId);
    }
    private boolean isInvokedWithAuth0Token(String accountId) {
    	return AUTH_0_ACCOUNT_ID.equals(accountId);
    }
    
    /**
     * Reads the RequestContext stored on the servlet request under the attribute requestcontext
     * and asks OperationSecurityLevel whether its security level is that of an anonymous app user.
     */
    private boolean isAnonymousService(FabricRequestManager fabricRequest) {
    	HttpServletRequest httpServletRequest = fabricRequest.getHttpServletRequest();
    	RequestContext requestContext = (RequestContext) RequestUtils.getAttribute(httpServletRequest, "requestcontext");
    	return OperationSecurityLevel.isAnonymousAppUser(requestContext.getSecurityLevel());
    }


}
