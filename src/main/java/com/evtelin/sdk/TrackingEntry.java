/*
 * Builds one JSON object per event from the caller's arguments and DeviceInfo values, then posts
 * it with HttpRequestSender. The request travels as a string, so the same text can be stored in
 * TrackingDataStore, matched in the resending set and deleted again later. A failed first send
 * stores that string. A finished first send walks the stored list and resends each entry that is
 * not already in flight. A stored entry is deleted only when its own resend finishes. Its
 * in-flight mark is dropped whether the resend finishes or fails. adjustEvent skips this path and
 * goes straight to the Adjust library.
 */
package com.evtelin.sdk;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.evtelin.Util.DeviceInfo;
import com.evtelin.Util.HttpRequestSender;
import com.evtelin.Util.ResponseCallback;
import com.evtelin.Util.TrackingDataStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's and the SDK's events to the tracking server. An event that cannot be sent is
 * kept in TrackingDataStore; the kept ones are sent again after the next event gets through, and
 * each is removed once sent.
 */
public class TrackingEntry {
    private static final String TRACK_URL = "https://track.evtelin.example/v1/event";
    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls still
     * produce one instance and share one resending set.
     */
    private static TrackingEntry instance;

    /**
     * Kept events being sent again, so that two sends in a row do not send one twice.
     */
    private final Set<String> resending = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized TrackingEntry getInstance() {
        if (instance == null) {
            instance = new TrackingEntry();
        }
        return instance;
    }

    /**
     * A null uid is sent as an empty string. json goes in as a plain string value under data and
     * is not parsed. If a put throws JSONException, the fields filled so far are still sent. The
     * application context is handed to send, so the callbacks and the store keep no reference to
     * the activity.
     */
    public void customEvent(Activity activity, String uid, String eventName, String json) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("uid", uid == null ? "" : uid);
            event.put("data", json);
            event.put("time", DeviceInfo.getTime());
            event.put("uuid", DeviceInfo.getUuid(activity));
            event.put("androidid", DeviceInfo.getAndroidid(activity));
            event.put("package_name", DeviceInfo.getPackagename(activity));
            event.put("app_version", DeviceInfo.getAppversion(activity));
            event.put("channel", DeviceInfo.getChannel(activity));
            event.put("os", DeviceInfo.getOsname());
            event.put("os_version", DeviceInfo.getOsversion());
            event.put("model", DeviceInfo.getModel());
            event.put("network", DeviceInfo.getNetwork(activity));
            event.put("language", DeviceInfo.getLanguage());
            event.put("sdk_version", DeviceInfo.getSdkversion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(activity.getApplicationContext(), event.toString(), false);
    }

    public void createRole(Activity activity, String uid, String json) {
        customEvent(activity, uid, "createRole", json);
    }

    /**
     * Only eventToken is used; activity plays no part, and nothing is stored or resent on this
     * path.
     */
    public void adjustEvent(Activity activity, String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * kept is true only for a resend of a stored entry. The string is parsed again into a
     * JSONObject for the post, but the original text stays the key for the set and the store.
     */
    private void send(final Context context, final String request, final boolean kept) {
        try {
            HttpRequestSender.sendPostRequest(TRACK_URL, new JSONObject(request), new ResponseCallback() {
                @Override
                public void onError(Exception exception) {
                    // A failed resend only clears its in-flight mark, so the entry stays stored
                    // for the next successful event. A failed first send is stored.
                    if (kept) {
                        resending.remove(request);
                    } else {
                        TrackingDataStore.getInstance().insert(context, request);
                    }
                }

                @Override
                public void onFinish(int responseCode, String responseMsg, String content) {
                    if (kept) {
                        TrackingDataStore.getInstance().delete(context, request);
                        resending.remove(request);
                    } else {
                        for (String keptRequest : TrackingDataStore.getInstance().getList(context)) {
                            // add returns false while the same text is in flight. Example: events
                            // X and Y both finish while stored entry A is pending; X's callback
                            // adds A and resends it, and Y's callback sees add fail, so A goes out
                            // once.
                            if (resending.add(keptRequest)) {
                                send(context, keptRequest, true);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
