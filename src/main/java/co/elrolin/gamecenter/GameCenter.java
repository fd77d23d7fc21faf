/*
 * Bridges Google Play Games sign-in, achievements and leaderboards to native code through static
 * methods and native callbacks. registerClass must run first, because every other method uses
 * sHelper or sMainActivity; the host activity then forwards its start, stop and activity results
 * here. After sign-in, a background load caches step counts per achievement id. Store requests
 * turn a percentage into steps against that cache, are queued while a load runs, and are replayed
 * once it finishes. Overlays and store or submit calls start on the UI thread, and the cache flags
 * are guarded by the class lock.
 */
package co.elrolin.gamecenter;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;

import java.util.HashMap;
import java.util.Map;

public class GameCenter implements GameHelper.GameHelperListener
{
    /**
     * Request code passed with every overlay launch, so onActivityResult can tell those results
     * apart from others.
     */
    public final static int REQUEST_OVERLAY = 892453341;

    private static GameHelper sHelper = null;
    private static Activity sMainActivity = null;

    /**
     * Maps achievement id to step counts; only loadAchievements fills it, and each load clears it
     * first.
     */
    private static Map<String, AchievementInfo> achievements = new HashMap<String, AchievementInfo>();
    /**
     * achievementsLoaded means the cache reflects a finished load. achievementsLoading means a
     * load thread is running, and store requests are queued meanwhile.
     */
    private static boolean achievementsLoaded = false;
    private static boolean achievementsLoading = false;
    /**
     * Pending store requests keyed by id; a later request for the same id replaces the earlier
     * progress.
     */
    private static Map<String,Float> delayedAchievements = new HashMap<String, Float>();

    /**
     * Step counts for one achievement. Standard achievements are held as 0 or 1 out of a total of
     * 1, so the same percentage math covers both kinds.
     */
    static class AchievementInfo
    {
        public boolean incremental = false;
        public int current = 0;
        public int total = 0;
    }

    public static native void nativeFailDialog();
    public static native void nativeSetGameCenterShown(boolean value);
    public static native void nativeUpdatePlayerId(String playerId);
    public static native void nativeChangeSignedInState(boolean success);

    /**
     * Guards onSignInSucceeded so a repeated success callback neither starts another load nor
     * notifies native code twice; cleared on sign-out and on failure.
     */
    static boolean signed_in = false;

    public static void changeSignedInState(boolean success)
    {
        // Marking the cache stale means the next store request after signing in again triggers a
        // fresh load.
        if(!success)
            achievementsLoaded = false;

        nativeChangeSignedInState(success);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to the helper first, so it can finish its own sign-in resolution
        // flows.
        sHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_OVERLAY)
        {
            nativeSetGameCenterShown(false);
            // A result code of 10001 from an overlay also signs the player out here.
            if(resultCode == 10001)
            {
                signOut();
            }
        }
    }

    public static void onPause()
    {
    }

    public static void onResume()
    {
    }

    public static void onStart()
    {
        sHelper.onStart(sMainActivity);
    }

    public static void onStop()
    {
        sHelper.onStop();
    }

    /**
     * Must be called before any other method. It sets zero automatic sign-in attempts and no error
     * dialogs on the helper, and registers a new instance to receive the sign-in callbacks.
     */
    public static void registerClass(Activity activity)
    {
        sMainActivity = activity;
        sHelper = new GameHelper(sMainActivity, GameHelper.CLIENT_GAMES);
        sHelper.enableDebugLog(false);
        sHelper.setMaxAutoSignInAttempts(0);
        sHelper.setShowErrorDialogs(false);
        sHelper.setup(new GameCenter());
    }

    public static void showAchievements()
    {
        if (sHelper.isSignedIn())
        {
            // The shown flag is cleared in onActivityResult when the REQUEST_OVERLAY result comes
            // back, or at once when the overlay can't be started.
            nativeSetGameCenterShown(true);
            // The launch must happen on the UI thread, while the sign-in check above runs on the
            // caller's thread. When signed out, nothing is shown and the flag is left alone.
            sMainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Intent result = Games.Achievements.getAchievementsIntent(sHelper.getApiClient());
                        sMainActivity.startActivityForResult(result, REQUEST_OVERLAY);
                    }
                    catch (Exception e)
                    {
                        nativeSetGameCenterShown(false);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void showLeaderboard(final String leaderboardId)
    {
        if (sHelper.isSignedIn())
        {
            // Same flow as showAchievements: the flag is set first and cleared on the overlay
            // result or when the launch throws.
            nativeSetGameCenterShown(true);
            sMainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sMainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(sHelper.getApiClient(),
                                leaderboardId), REQUEST_OVERLAY);
                    }
                    catch (Exception e)
                    {
                        nativeSetGameCenterShown(false);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void signIn()
    {
        if (!sHelper.isSignedIn())
        {
            // Starts the helper's interactive sign-in; the outcome arrives through
            // onSignInSucceeded or onSignInFailed.
            sHelper.beginUserInitiatedSignIn();
        }
    }

    public static void signOut()
    {
        if (sHelper.isSignedIn())
        {
            sHelper.signOut();
            changeSignedInState(false);
            signed_in = false;
        }
    }

    public static void storeAchievement(final String achievementId, final float progress)
    {
        // Runs the store on the UI thread, the same thread that loadAchievements uses for replays;
        // errors are only printed.
        sMainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(sHelper.isSignedIn())
                    {
                        storeAchievementInternal(achievementId, progress);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * progress is a percentage of the achievement's total. While a load runs, the request is
     * queued. With a loaded cache, it is applied. An unknown id, or an unloaded cache while signed
     * in, queues it and starts a load. When signed out with no cache, the request is dropped.
     */
    public static synchronized void storeAchievementInternal(String achievementId, float progress)
    {
        if(achievementsLoading)
        {
            delayedAchievements.put(achievementId, progress);
        }
        else
        {
            if(achievementsLoaded)
            {
                AchievementInfo ai = achievements.get(achievementId);
                if(ai == null)
                {
                    // Achievement not found
                    delayedAchievements.put(achievementId, progress);
                    loadAchievementsAsync();
                }
                else
                {
                    int value = (int) (ai.total * progress / 100);
                    int todo = value - ai.current;
                    if(todo > 0)
                    {
                        // The cache is updated before sending, so a later call with the same
                        // progress sends nothing again.
                        ai.current = value;
                        GoogleApiClient apiClient = sHelper.getApiClient();
                        if(ai.incremental)
                        {
                            Games.Achievements.increment(apiClient, achievementId, todo);
                        }
                        else
                        {
                            Games.Achievements.unlock(apiClient, achievementId);
                        }
                    }
                }
            }
            else
            {
                if(sHelper.isSignedIn())
                {
                    // Achievements are not loaded
                    delayedAchievements.put(achievementId, progress);
                    loadAchievementsAsync();
                }
            }
        }
    }

    /**
     * Starts at most one load at a time. Clearing the loaded flag makes store calls queue until
     * the thread finishes.
     */
    public static synchronized void loadAchievementsAsync()
    {
        if(!achievementsLoading)
        {
            achievementsLoading = true;
            achievementsLoaded = false;
            (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadAchievements(true);
                }
            })).start();
        }
    }

    /**
     * Blocks on await until the service answers, which is why loadAchievementsAsync runs it on its
     * own thread. On success it rebuilds the cache, flips the flags and replays queued requests on
     * the UI thread. On failure the cache stays unloaded, so the next store request while signed
     * in starts another load.
     */
    public static void loadAchievements(boolean forceReload)
    {
        // Cleared up front, so a failed load leaves no stale entries behind.
        achievements.clear();

        Achievements.LoadAchievementsResult result = Games.Achievements.load(sHelper.getApiClient(), forceReload).await();
        if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
        {
            AchievementBuffer ab = result.getAchievements();
            int count = ab.getCount();
            for (int i = 0; i < count; ++i)
            {
                Achievement achievement = ab.get(i);
                String id = achievement.getAchievementId();

                AchievementInfo ai = new AchievementInfo();
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                {
                    ai.current = achievement.getCurrentSteps();
                    ai.total = achievement.getTotalSteps();
                    ai.incremental = true;
                }
                else
                {
                    // Standard achievements become 0 or 1 out of 1, matching the percentage
                    // mapping in storeAchievementInternal.
                    ai.current = achievement.getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
                    ai.total = 1;
                    ai.incremental = false;
                }

                achievements.put(id, ai);
            }

            // The buffer is closed once its entries have been copied into the cache.
            ab.close();

            // Queued requests are copied and cleared as the flags change, under the lock that
            // queues them. Replaying them then takes the loaded path instead of being queued again;
            // ids the service doesn't list are dropped, so a replay starts no new load.
            final Map<String,Float> queued = new HashMap<String, Float>();
            synchronized (GameCenter.class)
            {
                queued.putAll(delayedAchievements);
                queued.keySet().retainAll(achievements.keySet());
                delayedAchievements.clear();
                achievementsLoaded = true;
                achievementsLoading = false;
            }

            sMainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        for (Map.Entry<String, Float> entry : queued.entrySet())
                        {
                            storeAchievementInternal(entry.getKey(), entry.getValue());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            synchronized (GameCenter.class)
            {
                achievementsLoading = false;
                // Queued requests are dropped when loading fails.
                delayedAchievements.clear();
            }
        }

        // Reached on both the success and failure paths.
        result.release();
    }

    /**
     * Submits on the UI thread and only when signed in; otherwise the call does nothing.
     */
    public static void submitScore(final String leaderboardId, final long score)
    {
        sMainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(sHelper.isSignedIn())
                    {
                        Games.Leaderboards.submitScore(sHelper.getApiClient(), leaderboardId, score);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSignInFailed()
    {
        changeSignedInState(false);
        signed_in = false;

        if (sHelper.withFailDialog())
        {
            nativeFailDialog();
        }
    }

    @Override
    public void onSignInSucceeded()
    {
        if (!signed_in)
        {
            signed_in = true;

            // The loading flag is set before native code hears of the new player, so early store
            // calls are queued rather than dropped.
            loadAchievementsAsync();

            nativeUpdatePlayerId(sHelper.getPlayerId());
            changeSignedInState(true);
        }
    }

    public static GoogleApiClient getApiClient()
    {
        return sHelper.getApiClient();
    }

    public static boolean isSignedIn()
    {
        return sHelper.isSignedIn();
    }
}
