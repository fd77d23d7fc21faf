package com.google.example.games.basegameutils;

/** Test helper: makes the sign-in stand-in's next sign-ins fail, or succeed again. */
public final class SignInAnswer {
    public static void set(GameHelper.Failure failure) {
        GameHelper.nextFailure = failure;
    }
}
