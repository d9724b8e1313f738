// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

public enum OperationSecurityLevel {
    ANONYMOUS_APP_USER, AUTHENTICATED_APP_USER;

    public static boolean isAnonymousAppUser(OperationSecurityLevel level) {
	return level == ANONYMOUS_APP_USER;
    }
}
