// Stand-in for Firebase Auth's FirebaseUser (sign-in service, not served here): the signed-in
// user as created by the stand-in sign-in screen; it has no phone number.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    public FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in's sign-in asks for no phone, so there is never one. */
    public String getPhoneNumber() {
        return null;
    }
}
