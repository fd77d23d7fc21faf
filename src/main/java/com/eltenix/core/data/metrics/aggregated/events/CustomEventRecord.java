/*
 * Represents one occurrence of a custom event: its start time and parameters, plus an end time,
 * end parameters and an accumulated duration for timed events. endEvent closes a timed record, and
 * updateDuration adds running time for intervals handed in from the store of running events.
 * toJSON turns the record into the compact form used by CustomEvent and aligns the end parameters
 * to the start parameters' keys along the way. The id is only held here and is set through setId.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for holding user defined events. 
 *
 */
public final class CustomEventRecord implements Serializable {
	private CustomEventParams startParams;
	private CustomEventParams endParams;
	private long startTime;
	private long endTime;

	/**
	 * Accumulated running time in the same units as the start and end times, narrowed to int.
	 */
	private int duration;
	private boolean timed;
	private int recordId;

	public CustomEventRecord(CustomEventParams params, boolean timed) {
		this.startParams = params;
		this.startTime 	 = DeviceUtils.getCurrentUnixTime();
		this.timed 		 = timed;
	}

    /**
     * Groups parameters by type under "double", "string" and "date" and leaves out empty groups,
     * e.g. {"double":{"n":2},"string":{"s":"x"}}. A failing put inside a loop stops that group
     * early, but the part already built is still added.
     */
    private static JSONObject paramsToJson(CustomEventParams parameters) {
        JSONObject result = new JSONObject();
        HashMap<String, Number> numberParams = parameters.getNumberParams();

        // double
        int numberCount = numberParams.size();
        if (numberCount > 0) {
            JSONObject numberJson = new JSONObject();
            try {
                for (Map.Entry<String, Number> param : numberParams.entrySet()) {
                    numberJson.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("double", numberJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> stringParams = parameters.getStringParams();

        // string
        int stringCount = stringParams.size();
        if (stringCount > 0) {
            JSONObject stringJson = new JSONObject();

            try {
                for (Map.Entry<String, String> param : stringParams.entrySet()) {
                    stringJson.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("string", stringJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Long> dateParams = parameters.getDateParams();

        // date
        int dateCount = dateParams.size();
        if (dateCount > 0) {
            JSONObject dateJson = new JSONObject();
            try {
                for (Map.Entry<String, Long> param : dateParams.entrySet()) {
                    dateJson.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("date", dateJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Does nothing for untimed records. The added time counts from the later of the record's start
     * and the client's start time, so earlier time is left to updateDuration: start 900, client
     * start 1000 and now 1300 add 300.
     */
    public void endEvent(CustomEventParams params) {
		if (timed) {
			this.endTime 	= DeviceUtils.getCurrentUnixTime();
			this.endParams 	= params;
			long sessionStartTime = SDKClient.getInstance().getStartTime();
			if (startTime < sessionStartTime) {
		    	this.duration += (int)(DeviceUtils.getCurrentUnixTime() - sessionStartTime);
			} else {
				this.duration += (int)(DeviceUtils.getCurrentUnixTime() - startTime);
			}
		}
	}

	public long getEndTime() {
		return endTime;
	}

	public int getId() {
		return recordId;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isTimed() {
		return timed;
	}

	public void setId(int id) {
		recordId = id;
	}

	/**
	 * Writes t1, then t2 and d only when they are nonzero, then under p the start parameters as t1
	 * and the end parameters as t2. For a timed record with start parameters, the end parameters
	 * are rewritten in place here and created if absent, so this call changes the record's state.
	 */
	public JSONObject toJSON() {

		JSONObject record = new JSONObject();
		try {
			record.put("t1", startTime);
			if (endTime != 0) {
				record.put("t2", endTime);
			}
			if (duration != 0) {
				record.put("d", duration);
			}
			JSONObject params = new JSONObject();
			if (startParams != null && startParams.getParamsCount() > 0) {
				JSONObject parsedParams = new JSONObject();
                parsedParams.put("t1", paramsToJson(startParams));
				if (timed) {
					if (endParams == null) {
						// The constructor also refreshes the shared parameter limit; the puts
						// below go straight into the maps and bypass that limit.
						endParams = new CustomEventParams();
					}
					// end params get the same keys as the start params
					for (String key : startParams.getNumberParams().keySet()) {
						if (!endParams.getNumberParams().containsKey(key)) {
                            endParams.getNumberParams().put(key, 0);
                        }
					}
					for (String key : startParams.getStringParams().keySet()) {
						if (!endParams.getStringParams().containsKey(key)) {
                            endParams.getStringParams().put(key, "");
                        }
					}
                    for (String key : startParams.getDateParams().keySet()) {
                        if (!endParams.getDateParams().containsKey(key)) {
                            endParams.getDateParams().put(key, 0L);
                        }
                    }
					// Removal goes through the iterator so the key set can shrink during the walk
					// without a ConcurrentModificationException.
					for (Iterator<String> keys = endParams.getNumberParams().keySet().iterator(); keys.hasNext(); ) {
						if (!startParams.getNumberParams().containsKey(keys.next())) {
                            keys.remove();
                        }
					}
					for (Iterator<String> keys = endParams.getStringParams().keySet().iterator(); keys.hasNext(); ) {
						if (!startParams.getStringParams().containsKey(keys.next())) {
                            keys.remove();
                        }
					}
                    for (Iterator<String> keys = endParams.getDateParams().keySet().iterator(); keys.hasNext(); ) {
                        if (!startParams.getDateParams().containsKey(keys.next())) {
                            keys.remove();
                        }
                    }
				}
				if (endParams != null && endParams.getParamsCount() > 0) {
					parsedParams.put("t2", paramsToJson(endParams));
				}
				if (parsedParams.length() > 0) {
					record.put("p", parsedParams);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return record;
	}

	public String toString() {
		String description = "";
		description += "Record Id: " + recordId
                + " StartTime: " + startTime
                + " EndTime: " + endTime
                + " Duration: " + duration
                + " IsTimed: " + timed;
		return description;
	}
	
	/**
	 * Adds the part of the interval from startSessionTime to stopSessionTime during which the
	 * record was running. A record started at 500 with the interval 400 to 700 gains 200; one
	 * started at 300 gains 300.
	 */
	public void updateDuration(long startSessionTime, long stopSessionTime) {
		if (startTime > startSessionTime) {
			duration += (int)(stopSessionTime - startTime);
		} else {
			duration += (int)(stopSessionTime - startSessionTime);
		}
	}
}
