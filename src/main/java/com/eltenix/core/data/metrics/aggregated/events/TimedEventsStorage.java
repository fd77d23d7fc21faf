/*
 * Keeps running timed event records per event name in up to 100 numbered slots. addTimedEvent
 * places a new record and returns its slot as the record id. endCustomEvent ends and removes the
 * record under that id. updateDurations adds a given interval's running time to every stored
 * record.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

/** 
 * Stores running timed events by event name and record id.
 *
 */
public final class TimedEventsStorage implements Serializable {

	private static final long serialVersionUID = 5L;
	public static final String NAME = TimedEventsStorage.class.getSimpleName();

	private HashMap<String, HashMap<Integer, CustomEventRecord>> recordsByName;
	
	public TimedEventsStorage() {
		recordsByName = new HashMap<>();
	}

	public int addTimedEvent(String name, CustomEventParams params) {
		HashMap<Integer, CustomEventRecord> recordsMap = recordsByName.get(name);
		// The first record of a new name always gets id 0. Later ones take a free slot, or replace
		// the oldest record when all 100 slots are taken, which drops that record without ending
		// it. A return of -1 means nothing was stored.
		int index = 0;
		if (recordsMap == null) {
			recordsMap = new HashMap<>();
			recordsMap.put(index, new CustomEventRecord(params, true));
			recordsByName.put(name, recordsMap);
		} else {
			index = getFreeId(recordsMap);
			if (index >= 0 && index < 100) {
				recordsMap.put(index, new CustomEventRecord(params, true));
			} else {
				index = -1;
			}
		}
		return index;
	}

	public CustomEventRecord endCustomEvent(String eventName, int recordId, CustomEventParams endParams) {
		CustomEventRecord item = null;
		HashMap<Integer, CustomEventRecord> events = recordsByName.get(eventName);
		if (events != null) {
			item = events.get(recordId);
			if (item != null) {
				item.endEvent(endParams);
			}
			// The slot is freed even when no record was found, and null is returned in that case.
			events.remove(recordId);
		}
		return item;
	}

	/** Returns the first empty slot, else the slot of the oldest record, or -1. */
	public int getFreeId(HashMap<Integer, CustomEventRecord> map) {
		int index = -1;
		long oldestStartTime = DeviceUtils.getCurrentUnixTime();
		// Only records that started before now can be chosen as oldest, so a full map whose
		// records all started at the current time yields -1.
		for (int i = 0; i < 100; ++i) {
			CustomEventRecord r = map.get(i);
			if (r == null) {
				index = i;
				break;
			}
			if (oldestStartTime > r.getStartTime()) {
				oldestStartTime = r.getStartTime();
				index = i;
			}
		}
		return index;
	}

	public void updateDurations(long startTime, long stopTime) {
		try {
			if (recordsByName != null && recordsByName.size() > 0) {
				for (HashMap<Integer, CustomEventRecord> records : recordsByName.values()) {
					for (CustomEventRecord record : records.values()) {
						record.updateDuration(startTime, stopTime);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
