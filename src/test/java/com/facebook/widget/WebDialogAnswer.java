package com.facebook.widget;

/** Test helper: sets how the stand-in's user answers web dialogs. */
public final class WebDialogAnswer {
    public static void set(WebDialog.Answer answer) {
        WebDialog.answer = answer;
    }
}
