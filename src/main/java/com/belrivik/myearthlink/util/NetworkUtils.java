package com.belrivik.myearthlink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.app.MyEarthLink;
import com.belrivik.myearthlink.ui.UIUtils;

import java.util.Objects;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    private static final ConnectivityManager sConnMan =
            (ConnectivityManager)Objects.requireNonNull(MyEarthLink.Companion.getAppContext())
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

    // Whether the user has been alerted since a connection was last seen
    private static boolean sAlreadyAlerted = false;

    public static boolean isNetworkAvailable(Context context, boolean doAlert, boolean repeat) {

        boolean result = false;
        Network network = sConnMan.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities nc = sConnMan.getNetworkCapabilities(network);
            if (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                result = true;
            }
        }

        if (!result && doAlert && (!sAlreadyAlerted || repeat)) {

            // Use given context if we were given one
            if(context == null)
                context = MyEarthLink.Companion.getAppContext();

            UIUtils.showDialog(
                            context.getString(R.string.network_error),
                            context.getString(R.string.not_connected_message)
            );
            sAlreadyAlerted = true;
        }
        /* If a connection is found, reset the alerted flag, so if the connection is subsequently
         * lost, the user is alerted again.
         */
        if(result)
            sAlreadyAlerted = false;

        return result;
    }
}
