// Stand-in for the middleware host's API.
package com.solvavo.middleware.common.objectservice;

import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;

public interface ObjectServicePreProcessor {
    void execute(FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
	    FabricRequestChain fabricRequestChain) throws Exception;
}
