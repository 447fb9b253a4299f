// Stand-in for Google Play services' SafetyNet entry point. Attestation works offline: for a
// connected client built with SafetyNet.API it succeeds with a JWS-shaped string
//   base64url(header JSON) . base64url(payload JSON) . base64url(SHA-256 of the first two parts)
// whose payload carries the nonce (base64), timestampMs, ctsProfileMatch and basicIntegrity.
// The third part is only a digest, NOT a real signature; nothing about the device is checked.
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SafetyNet {
    public static final Api API = new Api("SafetyNet.API");

    public static final SafetyNetApi SafetyNetApi = new OfflineSafetyNetApi();

    private SafetyNet() {
    }

    private static final class OfflineSafetyNetApi implements SafetyNetApi {
        @Override
        public PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce) {
            if (client == null || !client.isConnected() || !client.hasApi(API) || nonce == null) {
                return new PendingResult<AttestationResult>(
                        new Attestation(new Status(Status.NOT_CONNECTED), null));
            }
            return new PendingResult<AttestationResult>(
                    new Attestation(new Status(Status.SUCCESS), buildJws(nonce)));
        }
    }

    private static final class Attestation implements SafetyNetApi.AttestationResult {
        private final Status status;
        private final String jws;

        Attestation(Status status, String jws) {
            this.status = status;
            this.jws = jws;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public String getJwsResult() {
            return jws;
        }
    }

    private static String buildJws(byte[] nonce) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "none");
            header.put("typ", "JWT");

            JSONObject payload = new JSONObject();
            payload.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
            payload.put("timestampMs", System.currentTimeMillis());
            payload.put("ctsProfileMatch", true);
            payload.put("basicIntegrity", true);

            String signedPart = base64Url(header.toString().getBytes(StandardCharsets.UTF_8))
                    + "." + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(signedPart.getBytes(StandardCharsets.US_ASCII));
            return signedPart + "." + base64Url(digest);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
