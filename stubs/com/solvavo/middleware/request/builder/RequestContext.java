// Stand-in for the middleware host's API.
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.api.OperationSecurityLevel;

/** What the host knows of a request; it puts this on the servlet request under "requestcontext". */
public class RequestContext {
    private final OperationSecurityLevel securityLevel;

    public RequestContext(OperationSecurityLevel securityLevel) {
	this.securityLevel = securityLevel;
    }

    public OperationSecurityLevel getSecurityLevel() {
	return securityLevel;
    }
}
