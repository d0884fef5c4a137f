// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served): the account a
// sign-in or create-user call of the in-memory FirebaseAuth signed in.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
