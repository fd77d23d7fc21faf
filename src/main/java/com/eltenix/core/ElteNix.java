/*
 * Turns each game event into a Metric and hands it to MetricSender with the context held by
 * SDKClient. The Metric is either an EventMetric holding key-value pairs or a dedicated class.
 * init must come first, since every other call takes its context from SDKClient and only init sets
 * it. startSession stores a start time that endSession reads back, and setUserUdid stores the id
 * that later metrics carry.
 */
package com.eltenix.core;

import android.app.Activity;

import com.eltenix.cheat.MetricSender;
import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.metrics.PushOpenMetric;

import org.json.JSONObject;

/**
 * The analytics facade. Each call becomes a metric that MetricSender posts to the server.
 */
public final class ElteNix {

    /** A metric whose JSON is its parameters. */
    private static final class EventMetric extends Metric {
        private final JSONObject json = new JSONObject();

        /**
         * Pairs alternate key and value: ("type", "New") gives {"type":"New"}; keys must be
         * Strings and the count even.
         */
        EventMetric(String name, String code, Object... keysAndValues) {
            super(name, code);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                try {
                    json.put((String) keysAndValues[i], keysAndValues[i + 1]);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public JSONObject toJSON() {
            return json;
        }
    }

    private static void send(Metric metric) {
        MetricSender.send(SDKClient.getInstance().getContext(), metric);
    }

    /**
     * Repeated on every start of the game: it keeps the session state. A launch from a push
     * notification (its "_k" extra) is reported as a push open.
     */
    public static void init(Activity activity, String appId, String secretKey) {
        SDKClient client = SDKClient.getInstance();
        client.setContext(activity.getApplicationContext());
        client.setKeys(appId, secretKey);
        // A missing intent is treated as a launch not from a push.
        String pushId = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("_k");
        if (pushId != null) {
            // Removed so that a later init on the same intent does not report the push open twice.
            activity.getIntent().removeExtra("_k");
            try {
                // The id must parse as an int, such as "42"; anything else is only logged.
                send(new PushOpenMetric(Integer.parseInt(pushId)));
            } catch (NumberFormatException e) {
                CoreLog.d("ElteNix", "Push id is not a number: " + pushId);
            }
        }
    }

    public static void startSession(StartSessionEvent type) {
        // Kept in SDKClient so that endSession can work out the duration.
        SDKClient.getInstance().setStartTime(DeviceUtils.getCurrentUnixTime());
        send(new EventMetric("Session Start", "ss", "type", type.name()));
    }

    public static void endSession(EndSessionEvent type) {
        long start = SDKClient.getInstance().getStartTime();
        // Duration in seconds: a start at 1000 and an end at 1060 give 60. Without a startSession
        // the start is 0, so the whole unix time is sent.
        send(new EventMetric("Session End", "se", "type", type.name(),
                "duration", DeviceUtils.getCurrentUnixTime() - start));
    }

    public static void customEvent(String name, CustomEventParams params) {
        send(new CustomEvent(name, params));
    }

    public static void levelUp(int level) {
        send(new EventMetric("Level Up", "lu", "level", level));
    }

    public static void realPayment(String paymentId, float price, String transactionId, String currency) {
        send(new EventMetric("Real Payment", "rp", "id", paymentId, "price", price,
                "transaction", transactionId, "currency", currency));
    }

    /** Step -2 is a completed tutorial, 0 a failed one. */
    public static void tutorialCompleted(int step) {
        send(new EventMetric("Tutorial", "tr", "step", step));
    }

    /** Later metrics carry the id too. */
    public static void setUserUdid(String udid) {
        // Stored before sending, so this metric's own request already carries the id as "user".
        SDKClient.getInstance().setUserUdid(udid);
        send(new EventMetric("User Id", "ui", "udid", udid));
    }

    public static void socialNetworkConnect(SocialNetwork network) {
        send(new EventMetric("Social Connect", "sc", "network", network.name()));
    }
}
