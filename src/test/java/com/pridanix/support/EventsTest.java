/*
 * Checks, through the page bridge of a started shell, that custom events reach the stub tracking
 * server with their data and device id, that Adjust events are tracked, and that role reports fill
 * SdkState and log createRole or roleUpgrade. The offline test stops the stub server so an event
 * lands in TrackingDataStore. It restarts the server in finally, then expects the kept event to
 * reach the server exactly once and leave the store.
 */
package com.pridanix.support;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.evtelin.Util.TrackingDataStore;
import com.pridanix.bean.SdkState;

import org.json.JSONObject;
import org.junit.Test;

import server.StubServer;

/** Events and the role report reach the tracking server and Adjust. */
public class EventsTest extends ShellTestBase {

    @Test
    public void pageEventsReachTheTrackingServerAndAdjust() throws Exception {
        MainActivity activity = startShell();
        callBridge(activity, "uploadCustomEvent", "{\"action\":\"levelUp\",\"extrasParams\":{\"level\":5}}");
        // The event is polled for rather than read at once, since the assertions below only hold
        // after the request has reached the stub server.
        waitFor("custom event", () -> event("levelUp") != null);
        // extrasParams travels as a JSON string in the data field, not as a nested object.
        assertEquals("{\"level\":5}", event("levelUp").getString("data"));
        assertEquals("a1b2c3d4e5f60708", event("levelUp").getString("androidid"));

        callBridge(activity, "uploadAdjustEvent", "{\"eventToken\":\"tok42\"}");
        // Read right after the call with no wait, so the Adjust event must be tracked before
        // callBridge returns.
        assertEquals("tok42", Adjust.TRACKED.get(0).eventToken);
    }

    @Test
    public void roleReportFillsTheStateAndTracksCreationOrUpgrade() throws Exception {
        MainActivity activity = startShell();
        // One template serves both reports: the first %s is userRoleLevel, the second
        // isCreateRole; serverId is sent as the string "3" and read back from SdkState as the int
        // 3.
        String role = "{\"serverId\":\"3\",\"serverName\":\"S3\",\"userRoleName\":\"Hero\",\"userRoleId\":\"r9\",\"userRoleLevel\":\"%s\","
                + "\"vipLevel\":\"2\",\"userRoleBalance\":\"100\",\"partyName\":\"P\",\"uid\":\"u77\",\"isCreateRole\":%s}";
        callBridge(activity, "updateRole", String.format(role, "1", "true"));
        waitFor("createRole", () -> event("createRole") != null);
        JSONObject created = event("createRole");
        assertEquals("u77", created.getString("uid"));
        assertEquals("r9", new JSONObject(created.getString("data")).getString("roleid"));
        assertEquals("Hero", SdkState.getRoleName());
        assertEquals(3, SdkState.getServerId());

        // The same role at level 12 with isCreateRole false must be logged as roleUpgrade, and the
        // level string "12" must become the int 12 in SdkState.
        callBridge(activity, "updateRole", String.format(role, "12", "false"));
        waitFor("roleUpgrade", () -> event("roleUpgrade") != null);
        assertEquals("12", new JSONObject(event("roleUpgrade").getString("data")).getString("rolelevel"));
        assertEquals(12, SdkState.getRoleLevel());
    }

    @Test
    public void anEventThatCannotBeSentIsKeptThenSentAndRemoved() throws Exception {
        MainActivity activity = startShell();
        StubServer.stop();
        try {
            callBridge(activity, "uploadCustomEvent", "{\"action\":\"offlineOne\",\"extrasParams\":{}}");
            waitFor("kept event", () -> kept(activity, "offlineOne"));
        } finally {
            // Restarted in finally so a failed wait does not leave later tests without a server.
            StubServer.start();
        }
        callBridge(activity, "uploadCustomEvent", "{\"action\":\"onlineOne\",\"extrasParams\":{}}");
        // After this second event both must be on the server and the kept request must be gone
        // from the store.
        waitFor("both sent", () -> event("offlineOne") != null && event("onlineOne") != null && !kept(activity, "offlineOne"));
        shadowSleep();
        // Exactly one offlineOne request may arrive, so a kept copy sent twice fails here.
        assertEquals(1, StubServer.EVENTS.stream().filter(e -> e.optString("event").equals("offlineOne")).count());
    }

    private static boolean kept(MainActivity activity, String name) {
        // Matches the quoted name, so "offlineOne" is found in the stored request text while a
        // longer action such as offlineOneX is not.
        return TrackingDataStore.getInstance().getList(activity).stream().anyMatch(request -> request.contains("\"" + name + "\""));
    }

    /** Lets late requests arrive, so a duplicate would be seen. */
    private static void shadowSleep() throws InterruptedException {
        Thread.sleep(300);
    }
}
