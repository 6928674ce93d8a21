/*
 * Shared constants for the screens (server endpoint, refresh action name, network error text) plus
 * a helper that sends the local refresh broadcast that EventsFragment listens for.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ApiConfig {
    public static  String baseUrl = "https://203.0.113.10/quint-api/index.php";
    public static String apiKey = "quint_api_key";
    public static String refreshAction = "refresh_ui";
    public static String networkError = "Could not reach the server, please try again";

    static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(refreshAction);
        intent.putExtra("refresh", "ok");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
