/*
 * Offers static entry points that open a sign-in page in a browser tab. The OAuth page is built
 * from environment, client and redirect values, while the SAML page comes from a ready-made URL.
 */
package com.cisco.cia;

import android.app.Activity;

public class LoginHandler {

    public static void startOAuthSSO(Activity activity, String env, String clientId, String redirectUri, String state) {
        UserExperience.browser(activity, env, clientId, redirectUri, state);
    }

    public static void startSAMLSSO(Activity activity, String userExperienceUrl) {
        UserExperience.browser(activity, userExperienceUrl);
    }

    public static void refreshCookie(Activity activity, String env, String clientId, String redirectUri) {
    }

    public static void refreshToken(Activity activity, String env, String clientId, String refreshToken) {
    }

}
