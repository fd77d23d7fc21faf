package com.facebook;

import com.facebook.widget.WebDialogAnswer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Test helper: how the Facebook stand-in's user answers, and what its Graph server kept. */
public final class FacebookUser {
    public static void declinePublish(boolean decline) {
        Session.declinesPublish = decline;
    }

    public static void answerDialogs(com.facebook.widget.WebDialog.Answer answer) {
        WebDialogAnswer.set(answer);
    }

    public static List<JSONObject> kept() {
        synchronized (GraphServer.kept) {
            return new ArrayList<JSONObject>(GraphServer.kept);
        }
    }
}
