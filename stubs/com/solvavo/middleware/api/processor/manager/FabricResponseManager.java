// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor.manager;

public interface FabricResponseManager {
}
