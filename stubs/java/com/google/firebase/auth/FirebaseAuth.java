// Stand-in for Firebase Authentication: accounts are kept in memory for the life of the process (one per e-mail
// address); every call's Task completes on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Accepts any password and any e-mail text; the SDK rejects malformed addresses and passwords
     * under six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email) != null) {
            return fail(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), "password", email, null, password);
        users.add(user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null || !"password".equals(user.provider)) {
            // Both failures here use the base FirebaseAuthException, where the SDK throws its
            // invalid-user and invalid-credentials subclasses.
            return fail(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return fail(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(user);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), "anonymous", null, null, null));
    }

    /** The token is a JSON claim set (sub, email, name), as the sign-in stand-ins make it. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims;
        try {
            claims = new JSONObject(credential.token == null ? "" : credential.token);
        } catch (JSONException e) {
            return fail(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed."));
        }
        // The uid is built from provider and subject, so "facebook.com" with sub "42" gives
        // "facebook.com:42"; the SDK assigns its own uid and checks the token with the provider.
        String uid = credential.provider + ":" + claims.optString("sub");
        String email = claims.optString("email", null);
        for (FirebaseUser user : users) {
            if (user.uid.equals(uid)) {
                return signIn(user);
            }
        }
        if (email != null && findByEmail(email) != null) {
            return fail(new FirebaseAuthUserCollisionException("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                    "An account already exists with the same email address but different sign-in credentials."));
        }
        FirebaseUser user = new FirebaseUser(uid, credential.provider, email, claims.optString("name", null), null);
        users.add(user);
        return signIn(user);
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        List<String> methods = new ArrayList<>();
        FirebaseUser user = findByEmail(email);
        if (user != null) {
            methods.add(user.provider);
        }
        return complete(() -> () -> methods);
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        return complete(() -> {
            currentUser = user;
            return () -> user;
        });
    }

    private static <T> Task<T> fail(Exception error) {
        return complete(() -> {
            throw error;
        });
    }

    /** Completes the task on the main looper with what result gives or throws. */
    private static <T> Task<T> complete(Callable<T> result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(result.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
