/*
 * Forwards connectivity broadcasts to native code. An active network that is connected or
 * connecting sends 1, and a broadcast flagged with EXTRA_NO_CONNECTIVITY sends 0. Anything else,
 * including a broadcast without extras, sends nothing.
 */
package com.elravo.flowerhouseandroid.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    /** Native functions */
    public static native void OnConnectionChange(int state);

    /**
     * Must be set to true once the native library is loaded. Until then changes are only logged,
     * because calling an unlinked native method throws UnsatisfiedLinkError.
     */
    public static boolean lib_loaded = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Network connectivity change");
        if(intent.getExtras()!=null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni=connectivityManager.getActiveNetworkInfo();
            if(ni!=null && ni.isConnectedOrConnecting()) {
                Log.i(TAG,"Network "+ni.getTypeName()+" connected");
                if(lib_loaded)
                    OnConnectionChange(1);
            }
            else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
                Log.d(TAG,"There's no network connectivity");
                if(lib_loaded)
                    OnConnectionChange(0);
            }
        }
    }

}
