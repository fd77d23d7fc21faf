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

	private int duration;
	private boolean timed;
	private int recordId;

	/**
	 * Start time is taken here. endTime and duration stay 0 until the record is ended or its
	 * duration is updated.
	 */
	public CustomEventRecord(CustomEventParams params, boolean timed) {
		this.startParams = params;
		this.startTime 	 = DeviceUtils.getCurrentUnixTime();
		this.timed 		 = timed;
	}

    /**
     * Each type section is written only when it has entries, so parameters with none yield an
     * empty object.
     */
    private static JSONObject paramsToJson(CustomEventParams parameters) {
        JSONObject result = new JSONObject();
        HashMap<String, Number> parsed_d_map = parameters.getNumberParams();

        // double
        int floatCount = parsed_d_map.size();
        if (floatCount > 0) {
            JSONObject parsed_d_json = new JSONObject();
            try {
                for (Map.Entry<String, Number> param : parsed_d_map.entrySet()) {
                    parsed_d_json.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("double", parsed_d_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> parsed_s_map = parameters.getStringParams();

        // string
        int stringCount = parsed_s_map.size();
        if (stringCount > 0) {
            JSONObject parsed_s_json = new JSONObject();

            try {
                for (Map.Entry<String, String> param : parsed_s_map.entrySet()) {
                    parsed_s_json.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("string", parsed_s_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Long> parsed_date_map = parameters.getDateParams();

        // date
        int dateCount = parsed_date_map.size();
        if (dateCount > 0) {
            JSONObject parsed_date_json = new JSONObject();
            try {
                for (Map.Entry<String, Long> param : parsed_date_map.entrySet()) {
                    parsed_date_json.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                result.put("date", parsed_date_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Only timed records take an end time. Duration counts from the later of the event start and
     * the current session start, and is added to time already accumulated by updateDuration.
     * Example: event start 100, session start 150, now 200 adds 50.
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
	 * "t1" is always written, while "t2" and "d" appear only when nonzero. An untimed record
	 * therefore carries just its start time and any parameters.
	 */
	public JSONObject toJSONString() {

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
			// Parameters are written only when start parameters exist; end parameters alone never
			// reach the output.
			if (startParams != null && startParams.getParamsCount() > 0) {
				JSONObject parsedParams = new JSONObject();
                parsedParams.put("t1", paramsToJson(startParams));
				// For timed records, end params are created if absent and rewritten in place. Keys
				// missing from the start params are dropped, and absent start keys get 0, "" or
				// 0L. Serialising therefore changes the record's stored end params.
				if (timed) {
					if (endParams == null) {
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
	 * Adds the part of a session during which the event ran, starting from the event start if it
	 * began inside the session. Example: session 100–300 with event start 150 adds 150; with event
	 * start 50 it adds 200. The result is cast to int.
	 */
	public void updateDuration(long StartSessionTime, long StopSessionTime) {
		if (startTime > StartSessionTime) {
			duration += (int)(StopSessionTime - startTime);
		} else {
			duration += (int)(StopSessionTime - StartSessionTime);
		}
	}
}
