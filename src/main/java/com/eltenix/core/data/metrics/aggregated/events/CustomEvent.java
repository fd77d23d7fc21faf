/*
 * Collects custom event records grouped by event name so they can be merged and sent as one
 * aggregated metric. Each constructor starts a map holding a single name with one record. addEntry
 * folds another event's groups into this one, size counts records over all names, and toJSON
 * writes each name with its records' JSON under an "entries" array.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEvent extends AggregatedMetric<CustomEvent> {

	/**
	 * Maps an event name to its records; a list may be shared with an event merged in through
	 * addEntry.
	 */
	private HashMap<String, ArrayList<CustomEventRecord>> recordsByName;

    public CustomEvent(String eventName) {
        this(eventName, null, false);
    }

    public CustomEvent(String eventName, CustomEventParams params) {
        this(eventName, params, false);
    }

    public CustomEvent(String eventName, CustomEventParams params, boolean timed) {
        super("Custom Event", "ce");
        recordsByName = new HashMap<>();
        recordsByName.put(eventName, new ArrayList<>());
        recordsByName.get(eventName).add(new CustomEventRecord(params, timed));
    }

    public CustomEvent(String eventName, CustomEventRecord record) {
        super("Custom Event", "ce");
        recordsByName = new HashMap<>();
        recordsByName.put(eventName, new ArrayList<>());
        recordsByName.get(eventName).add(record);
    }

	/**
	 * Merges by name. A name new to this map takes the other event's list object itself, so later
	 * changes to that list show up here too. A known name has the records appended. Returns false
	 * only for null.
	 */
	@Override
	public boolean addEntry(CustomEvent entry) {
        if (entry != null) {
            for (Map.Entry<String, ArrayList<CustomEventRecord>> mEntry : entry.recordsByName.entrySet()){
                if (recordsByName.get(mEntry.getKey()) == null) {
                    recordsByName.put(mEntry.getKey(), mEntry.getValue());
                } else {
                    recordsByName.get(mEntry.getKey()).addAll(mEntry.getValue());
                }
            }
            return true;
        }
        return false;
    }

    public String getEventName() {
        return null;
    }

    @Override
	public int size(){
        int recordsCount = 0;
        for (ArrayList<CustomEventRecord> aRecordsByName : recordsByName.values()) {
            recordsCount += aRecordsByName.size();
        }
        return recordsCount;
    }

	@Override
	public JSONObject toJSON() {
		// Produces {"entries":[{"name":n,"entries":[...]}]}. A JSONException is only printed, and
		// the returned object then stays empty because the outer array is added last.
		JSONObject customEventsJson = new JSONObject();
		try {
			JSONArray eventsByName = new JSONArray();
			for (Map.Entry<String, ArrayList<CustomEventRecord>> entry : recordsByName.entrySet()) {
				JSONObject eventByName = new JSONObject();
				eventByName.put("name", entry.getKey());
				JSONArray eventRecords = new JSONArray();
				for (CustomEventRecord record : entry.getValue()) {
					eventRecords.put(record.toJSON());
				}
				eventByName.put("entries", eventRecords);
				eventsByName.put(eventByName);
			}
			customEventsJson.put("entries", eventsByName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customEventsJson;
	}
}
