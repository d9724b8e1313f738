/*
 * Checks when EasBaseAuthFilterProcessor lets a create of nativeappinfo go on down the chain, by
 * building the host's objects for each case and seeing whether the chain was called. The tests
 * expect that without app-store login only account "accounts" may use a verb other than GET. With
 * app-store login the identity also needs a non-blank user id and a grant for the request's verb.
 * That grant must be on the object path for an authenticated request and on the service path for
 * an anonymous one.
 */
package com.solvavo.eas.custom.code;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.api.processor.manager.impl.FabricRequestManagerImpl;
import com.solvavo.middleware.request.builder.RequestContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class EasBaseAuthFilterProcessorTest {
    private static final String AUTHENTICATED_PATH = "/api/services/EASMetaServices/objects.nativeappinfo.create";
    private static final String ANONYMOUS_PATH = "/api/services/EASMetaServices";
    private static final OperationSecurityLevel AUTHENTICATED = OperationSecurityLevel.AUTHENTICATED_APP_USER;

    /**
     * Returns true only if the processor called the chain. A null appStoreIdentityEnabled is still
     * put as a key with a null value, and the grant covers only grantedPath with the request's own
     * verb, so an empty path grants nothing that matters here.
     */
    private static boolean goesOn(String httpMethod, String accountId, String appStoreIdentityEnabled, String userId,
	    OperationSecurityLevel securityLevel, String grantedPath) throws Exception {
	Map<String, Object> clientAppProperties = new HashMap<>();
	clientAppProperties.put(EasConstants.APP_STORE_IDENTITY_ENABLED, appStoreIdentityEnabled);
	ServicesManager servicesManager = new ServicesManager(
		new OperationData("EASMetaServices", "nativeappinfo", "create", httpMethod),
		new IdentityHandler(accountId, userId, Map.of(grantedPath, List.of(httpMethod))), clientAppProperties,
		new JsonObject());
	MockHttpServletRequest httpServletRequest = new MockHttpServletRequest(httpMethod, "/");
	// Set under the same name the host uses, so the security level reaches the processor.
	httpServletRequest.setAttribute("requestcontext", new RequestContext(securityLevel));
	// A one-element array, because the lambda may only change what an effectively final variable
	// refers to.
	boolean[] wentOn = { false };
	new EasBaseAuthFilterProcessor().execute(
		new FabricRequestManagerImpl(servicesManager, httpServletRequest, new JsonObject()), null,
		() -> wentOn[0] = true);
	return wentOn[0];
    }

    @Test
    public void postFromAccountsGoesOn() throws Exception {
	assertTrue(goesOn("POST", "accounts", null, null, AUTHENTICATED, ""));
    }

    @Test
    public void readsGoOnFromAnyAccountButOtherVerbsOnlyFromAccounts() throws Exception {
	assertTrue(goesOn("GET", "other", null, null, AUTHENTICATED, ""));
	// A POST from another account stops even with a user id and the matching grant.
	assertFalse(goesOn("POST", "other", "false", "user", AUTHENTICATED, AUTHENTICATED_PATH));
    }

    @Test
    public void withAppStoreLoginTheIdentityNeedsItsPathAndVerbAndAUserId() throws Exception {
	assertTrue(goesOn("POST", "accounts", "true", "user", AUTHENTICATED, AUTHENTICATED_PATH));
	// A grant on the service path alone is not enough for an authenticated request.
	assertFalse(goesOn("POST", "accounts", "true", "user", AUTHENTICATED, ANONYMOUS_PATH));
	// A user id of only a space counts as none.
	assertFalse(goesOn("POST", "accounts", "true", " ", AUTHENTICATED, AUTHENTICATED_PATH));
	// For an anonymous request the service path is the grant needed; the next line shows that the
	// object path alone does not do.
	assertTrue(goesOn("POST", "accounts", "true", "user", OperationSecurityLevel.ANONYMOUS_APP_USER, ANONYMOUS_PATH));
	assertFalse(goesOn("POST", "accounts", "true", "user", OperationSecurityLevel.ANONYMOUS_APP_USER, AUTHENTICATED_PATH));
    }
}
