package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: no Firebase service can be reached here. The token is made
 * on this device, once per run.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, while Firebase's can be before registration.
     */
    public String getToken() {
        return token;
    }
}
