// Stand-in for the middleware host's API.
package com.solvavo.middleware.appservices.common.constants;

public enum OperationEnum {
    get
}
