// Stand-in for Google Play services' GcmPubSub (topic subscription for GCM). Nothing is sent
// anywhere: a valid subscription is recorded in the "gms_stub" SharedPreferences under
// "gcm_topics" so it can be inspected.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub {
    static final String PREFS = "gms_stub";
    static final String KEY_TOPICS = "gcm_topics";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]+");

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * This stub makes no network call and never throws IOException, unlike the real subscribe,
     * which blocks.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) {
        if (TextUtils.isEmpty(registrationToken)) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (GcmPubSub.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            if (topics.add(topic)) {
                prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
            }
        }
    }
}
