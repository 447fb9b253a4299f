// Stand-in for Google Play services' GoogleAuthUtil.getToken: returns an ID token for a Google
// account and audience scope. Offline, the token is JWT-shaped:
//   base64url(header) . base64url({"email", "aud", "iat"}) . base64url(SHA-256 of the first two)
// The third part is only a digest: the token is UNSIGNED and proves nothing about the account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException {
        // This stub has no main-thread check, unlike the real getToken, which throws
        // IllegalStateException there.
        if (account == null || TextUtils.isEmpty(account.name)) {
            throw new IllegalArgumentException("Account cannot be null or empty");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new IllegalArgumentException("Scope cannot be null or empty");
        }
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "none");
            header.put("typ", "JWT");

            JSONObject payload = new JSONObject();
            payload.put("email", account.name);
            payload.put("aud", scope);
            payload.put("iat", System.currentTimeMillis() / 1000);

            String body = encode(header.toString().getBytes(StandardCharsets.UTF_8))
                    + "." + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(body.getBytes(StandardCharsets.US_ASCII));
            return body + "." + encode(digest);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }
}
