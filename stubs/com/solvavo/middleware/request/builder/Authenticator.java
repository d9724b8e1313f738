// Stand-in for the middleware host's API.
package com.solvavo.middleware.request.builder;

public class Authenticator {
}
