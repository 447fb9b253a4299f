// Stand-in for Google Play services' InstanceID. Offline: the install's id is a random value
// made once and kept in the "gms_stub" SharedPreferences ("instance_id"); a token is that id
// joined with a base64url SHA-256 of (id, authorizedEntity, scope), so it is stable for this
// install and differs per sender/scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFS = "gms_stub";
    private static final String KEY_ID = "instance_id";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String id = getId();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (id + "|" + authorizedEntity + "|" + scope).getBytes(StandardCharsets.UTF_8));
            return id + ":" + Base64.encodeToString(digest, FLAGS);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, FLAGS);
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
