// Stand-in for Firebase Auth's SignInMethodQueryResult: the providers an e-mail address signs in with.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
