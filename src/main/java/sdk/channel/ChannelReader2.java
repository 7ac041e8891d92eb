/*
 * Decodes a JSON object, stored as UTF-8 under a fixed id in the APK signing block, into a string
 * map. get then builds a ChannelInfo by taking the "dmchannel" entry out of that map.
 */
package sdk.channel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader2 {
    /**
     * Returns null when no value exists under the id. UTF-8 is a charset every Java platform must
     * support, so the decode itself does not fail on encoding lookup.
     */
    private static String readChannelJson(File apkFile) {
        byte[] bytes = ApkSigningBlockReader.get(apkFile, 1903654775);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The removal changes the map that getMap just built, so extraInfo holds every key except
     * "dmchannel". If that key is absent, the channel string is null.
     */
    public static ChannelInfo get(File apkFile) {
        Map<String, String> channelMap = getMap(apkFile);
        if (channelMap == null) {
            return null;
        }
        String channel = channelMap.get("dmchannel");
        channelMap.remove("dmchannel");
        return new ChannelInfo(channel, channelMap);
    }

    /**
     * Malformed JSON prints a stack trace and yields null. An empty object yields an empty map.
     */
    public static Map<String, String> getMap(File apkFile) {
        try {
            String json = readChannelJson(apkFile);
            if (json == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            Iterator keys = jsonObject.keys();
            HashMap channelMap = new HashMap();
            String key;
            while (keys.hasNext()) {
                key = keys.next().toString();
                channelMap.put(key, jsonObject.getString(key));
            }
            return channelMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
