// Stand-in for Firebase Auth's FirebaseUser: an account kept in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;
    final String provider;
    final String email;
    final String displayName;
    final String password;

    FirebaseUser(String uid, String provider, String email, String displayName, String password) {
        this.uid = uid;
        this.provider = provider;
        this.email = email;
        this.displayName = displayName;
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }
}
