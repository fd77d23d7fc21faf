/*
 * Holds an event's parameters in three maps, for numbers, strings and dates as epoch milliseconds,
 * and caps their combined count. The cap is a static field that is refreshed from the client's
 * network storage each time an instance is built, so every instance shares it, and it falls back
 * to 10 when no storage is available. Each put method drops null keys and checks the free slot
 * count across all three maps. When the cap is reached it logs instead of storing.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public final class CustomEventParams implements Serializable {

    private static final String TAG = CustomEventParams.class.getSimpleName();

	/**
	 * Because this is static, the limit read by the newest construction applies to existing
	 * instances as well.
	 */
	private static int maxParams = 10;
    private HashMap<String, Number> numberParams;
    private HashMap<String, String> stringParams;
    private HashMap<String, Long> dateParams;
	
	public CustomEventParams() {
		numberParams = new HashMap<>();
		stringParams = new HashMap<>();
        dateParams = new HashMap<>();
        NetworkStorage storage = SDKClient.getInstance().getNetworkStorage();
        maxParams = storage == null ? 10 : storage.getMaxParams();
	}

    /**
     * Counts the three maps together: with a limit of 10, 4 numbers, 3 strings and 3 dates leave
     * no slot. Once full, a put to a key that is already present is refused too, even though it
     * would not raise the count.
     */
    private boolean hasFreeSlot() {
        return (getParamsCount() < maxParams);
    }

	public HashMap<String, Long> getDateParams() {
		return dateParams;
	}

	public HashMap<String, Number> getNumberParams() {
		return numberParams;
	}

	public int getParamsCount() {
		return (numberParams.size() + stringParams.size() + dateParams.size());
	}

	public HashMap<String, String> getStringParams() {
		return stringParams;
	}

    public void putDate(String key, Date date) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            // A null date stores the current time; Date.getTime gives milliseconds since the
            // epoch.
            dateParams.put(key, date == null ? (new Date()).getTime() : date.getTime());
        } else {
            CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

	public void putDouble(String key, double value) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            numberParams.put(key, value);
        } else {
            CoreLog.d(TAG, "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
	}

	public void putFloat(String key, float value) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            numberParams.put(key, value);
        } else {
            CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
	}

	public void putInteger(String key, int value) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            numberParams.put(key, value);
        } else {
            CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
	}

	public void putLong(String key, long value) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            numberParams.put(key, value);
        } else {
            CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
	}

	public void putString(String key, String value) {
        if (key == null) {
            return;
        }
        if (hasFreeSlot()) {
            // A null value is stored as an empty string.
            stringParams.put(key, value == null ? "" : value);
        } else {
            CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
	}
	
}
