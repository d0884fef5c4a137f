// Stand-in for firebase-iid's com.google.firebase.iid.FirebaseInstanceId. The real token comes
// from Google Play services and Google's installation server, neither of which can be reached
// here, so its task fails. This one gives the app a push token made locally: an id generated once
// per process, handed out through an already completed Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        final String id = UUID.randomUUID().toString();
        final String token = "local:" + id;
        result = new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
