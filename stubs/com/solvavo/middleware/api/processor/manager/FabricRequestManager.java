// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.PayloadHandler;

import javax.servlet.http.HttpServletRequest;

public interface FabricRequestManager {
    ServicesManager getServicesManager();

    HttpServletRequest getHttpServletRequest();

    PayloadHandler getPayloadHandler();
}
