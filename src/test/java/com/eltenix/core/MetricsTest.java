/*
 * Tests the SDK's metric data classes without a server. It covers how custom events merge and
 * serialize, how a timed record adds up its duration and how TimedEventsStorage numbers timed
 * events by name. It also checks the JSON of the push and device-token metrics, and that
 * RegistrationStore stops returning a saved registration ID once the stored app version changes.
 */
package com.eltenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventRecord;
import com.eltenix.core.data.metrics.aggregated.events.TimedEventsStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.push.metrics.DeviceIdSendMetric;
import com.eltenix.push.metrics.PushOpenMetric;
import com.eltenix.push.metrics.PushReceivedMetric;
import com.eltenix.push.prefs.RegistrationStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Test
    public void customEventsMergeByNameAndKeepTheirRecords() throws Exception {
        CustomEventParams params = new CustomEventParams();
        params.putString("s", "v");
        CustomEvent event = new CustomEvent("a", params);
        // An entry named a joins event a, an entry named b is kept apart, and a null entry is
        // refused with false. size counts all three.
        event.addEntry(new CustomEvent("a"));
        event.addEntry(new CustomEvent("b"));
        assertFalse(event.addEntry(null));
        assertEquals(3, event.size());

        JSONObject json = event.toJSON();
        // The JSON groups entries by name, so a and b give two entries.
        assertEquals(2, json.getJSONArray("entries").length());
        // The third constructor argument marks the event as timed. record is the first record of
        // its first entry.
        JSONObject record = new CustomEvent("c", params, true).toJSON()
                .getJSONArray("entries").getJSONObject(0).getJSONArray("entries").getJSONObject(0);
        // A timed record's end parameters take the start keys, empty.
        assertEquals("{\"s\":\"\"}", record.getJSONObject("p").getJSONObject("t2").getJSONObject("string").toString());
        // Before the event ends, the record has no t2 end time, though its parameters already hold
        // t2 keys.
        assertFalse(record.has("t2"));
    }

    @Test
    public void timedRecordsCountTheirDurations() throws Exception {
        CustomEventRecord record = new CustomEventRecord(null, true);
        long start = record.getStartTime();
        // Started inside the session, then running through a whole later one.
        record.updateDuration(start - 100, start + 50);
        assertEquals(50, record.toJSON().getInt("d"));
        record.updateDuration(start + 100, start + 130);
        assertEquals(80, record.toJSON().getInt("d"));
        // With the session started before the record, endEvent may add at most one more unit
        // beyond 80 and must set t2 no earlier than start.
        SDKClient.getInstance().setStartTime(start - 1000);
        record.endEvent(null);
        JSONObject ended = record.toJSON();
        assertTrue(ended.getInt("d") - 80 <= 1 && ended.getLong("t2") >= start);

        TimedEventsStorage storage = new TimedEventsStorage();
        // Indexes are per name: the first quest gets 0 and the second gets 1. Ending index 0
        // returns its record, a second end of 0 returns null, and the next add gives 0 again.
        assertEquals(0, storage.addTimedEvent("quest", null));
        assertEquals(1, storage.addTimedEvent("quest", null));
        assertTrue(storage.endCustomEvent("quest", 0, null).getEndTime() >= start);
        assertNull(storage.endCustomEvent("quest", 0, null));
        assertEquals(0, storage.addTimedEvent("quest", null));
    }

    @Test
    public void pushAndDeviceMetricsJson() throws Exception {
        JSONObject received = new PushReceivedMetric(7).toJSON();
        assertEquals(7, received.getInt("pushId"));
        // timestamp must be in the same Unix-time units as DeviceUtils.getCurrentUnixTime, within
        // 1.
        assertEquals(DeviceUtils.getCurrentUnixTime(), received.getLong("timestamp"), 1);
        assertEquals("po", new PushOpenMetric(8).getCode());
        assertEquals(8, new PushOpenMetric(8).toJSON().getInt("pushId"));
        assertEquals("{\"token\":\"tok\"}", new DeviceIdSendMetric("tok").toJSON().toString());
    }

    @Test
    public void registrationIdIsDroppedAfterAnUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", RegistrationStore.getRegistrationId(context));
        RegistrationStore.saveRegistrationId(context, "reg-1");
        assertEquals("reg-1", RegistrationStore.getRegistrationId(context));
        // Overwriting the stored appVersion with 0 makes it differ from the saved one, so the
        // registration ID must read back empty.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putInt("appVersion", 0).commit();
        assertEquals("", RegistrationStore.getRegistrationId(context));
    }
}
