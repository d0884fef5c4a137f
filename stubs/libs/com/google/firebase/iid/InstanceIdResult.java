// Stand-in for firebase-iid's com.google.firebase.iid.InstanceIdResult (see FirebaseInstanceId):
// the instance id and the push token of this app install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
