// Stand-in for the middleware host's API.
package com.solvavo.middleware.api.processor;

import com.google.gson.JsonElement;

public interface PayloadHandler {
    JsonElement getPayloadAsJson();
}
