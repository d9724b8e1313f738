// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor;

import java.util.List;
import java.util.Map;

public class IdentityHandler {
    private final String accountId;
    private final String userId;
    private final Map<String, List<String>> grantedVerbsByPath;

    public IdentityHandler(String accountId, String userId, Map<String, List<String>> grantedVerbsByPath) {
	this.accountId = accountId;
	this.userId = userId;
	this.grantedVerbsByPath = grantedVerbsByPath;
    }

    public String getAccountId() {
	return accountId;
    }

    public String getUserId() {
	return userId;
    }

    public boolean hasPermission(String resourcePath, String httpMethod) {
	return grantedVerbsByPath.getOrDefault(resourcePath, List.of()).contains(httpMethod);
    }
}
