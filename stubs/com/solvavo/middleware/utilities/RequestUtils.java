// Stand-in for the middleware host's API.
package com.solvavo.middleware.utilities;

import javax.servlet.http.HttpServletRequest;

public class RequestUtils {
    public static Object getAttribute(HttpServletRequest request, String name) {
	return request.getAttribute(name);
    }
}
