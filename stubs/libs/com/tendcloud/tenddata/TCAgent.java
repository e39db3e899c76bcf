// Stand-in for the unserved library TalkingData analytics (package com.tendcloud.tenddata): only the members this
// app calls, written from its callers. The analytics service is not reachable, so events are only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
        Log.d(TAG, "event " + eventId + " label " + label + " " + map);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onError(Context context, Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }
}
