// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: carries the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
