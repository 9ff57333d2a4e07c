// Stand-in for a billing service (not rebuilt): always answers unpaid; only a test's own setPaidForTest call marks a
// user paid.
package com.local.billing;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingClient {

    private static final Map<String, Boolean> PAID = new ConcurrentHashMap<>();

    private BillingClient() {
    }

    public static boolean isPaid(String userId) {
        return userId != null && Boolean.TRUE.equals(PAID.get(userId));
    }

    /** No purchase can be made here: answers the user's current state, unpaid in the app. */
    public static boolean purchase(Context context, String userId) {
        return isPaid(userId);
    }

    /** For tests only. */
    public static void setPaidForTest(String userId, boolean paid) {
        PAID.put(userId, paid);
    }
}
