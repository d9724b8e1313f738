// Stand-in for the middleware host's API.
package com.solvavo.middleware.api;

public enum OperationsEnum {
    get, update
}
