/*
 * Reports whether the device has an active Wi-Fi, cellular or VPN network, and can prompt the user
 * when it has none. checkNetwork wraps the check and, when asked, posts a runnable that opens the
 * DialogRequireInternet activity for the first five prompts in the process. After those five, or
 * when the launch fails, it shows a toast instead. The shared static toastCount is what switches
 * the prompt from dialog to toast.
 */
package com.welmevan.popmusic.collections.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.dialogs.DialogRequireInternet;

public class NetworkUtils {

    /**
     * Counts dialog launch attempts from all callers. Nothing here resets it, so once it reaches 5
     * only toasts appear.
     */
    public static int toastCount;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available = false;
        if (connectivityManager != null) {
            // API 23 and up checks the transports of the active network, and older versions check
            // the type of the active NetworkInfo. Only Wi-Fi, cellular and VPN count, so any other
            // transport is reported as unavailable. Only the transport is checked, not whether the
            // network reaches the internet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities == null) {
                    return false;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                available = true;
            }
        }
        return available;
    }

    public static boolean isConnected(Context context) {
        return checkNetwork(context, false);
    }

    /**
     * Any exception, including one from posting the prompt, is logged and reported as no
     * connection. The prompt is shown only when showPrompt is true and no network is found.
     */
    public static boolean checkNetwork(Context context, boolean showPrompt) {
        try {
            boolean available = isNetworkAvailable(context);
            if (!available && showPrompt) {
                showNoInternetPrompt(context);
            }
            return available;
        } catch (Exception e) {
            AppLogger.logError(e);
            return false;
        }
    }

    private static void showNoInternetPrompt(final Context context) {
        // new Handler() binds to the calling thread's Looper, so a prompting check has to run on a
        // thread that has one.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtils.toastCount < 5) {
                    // The count rises before the launch, so a failed launch still uses one of the
                    // five dialog attempts. The sixth prompt shows only a toast.
                    NetworkUtils.toastCount++;
                    AppLogger.logDebug("mIsShowToast = " + NetworkUtils.toastCount);
                    try {
                        Intent intent = new Intent(context, DialogRequireInternet.class);
                        // Required to start an activity from the application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                        return;
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    }
                }
                Toast.makeText(context, context.getString(R.string.msg_toast_connect_network), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
