// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor;

public interface FabricRequestChain {
    void execute();
}
