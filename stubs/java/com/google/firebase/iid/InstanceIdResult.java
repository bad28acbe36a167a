// Stand-in for the Firebase InstanceIdResult (the push service's client library is not served):
// the device token that the push server sends messages to.
package com.google.firebase.iid;

/**
 * Firebase's result also has getId; this stub offers only the token.
 */
public interface InstanceIdResult {

    String getToken();
}
