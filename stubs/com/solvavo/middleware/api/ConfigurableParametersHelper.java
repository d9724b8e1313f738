// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

import java.util.Map;

public interface ConfigurableParametersHelper {
    Map<String, Object> getAllClientAppProperties();
}
