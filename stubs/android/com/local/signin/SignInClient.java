// Stand-in for a sign-in service (not rebuilt): signs in one local user, with no network.
package com.local.signin;

import android.content.Context;

public final class SignInClient {

    private SignInClient() {
    }

    /** The id of the signed-in user. */
    public static String signIn(Context context) {
        return "local-user";
    }
}
