// Stand-in for Play services' GoogleSignInAccount: an in-memory account; its ID token is a JSON claim set
// (sub, email, name) that the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.signin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        Map<String, String> claims = new HashMap<>();
        claims.put("sub", getId());
        claims.put("email", email);
        if (displayName != null) {
            claims.put("name", displayName);
        }
        return new JSONObject(claims).toString();
    }
}
