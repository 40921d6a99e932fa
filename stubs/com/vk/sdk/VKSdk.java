// Stand-in for the VK sign-in (a sign-in service, not rebuilt here): no sign-in screen; it hands
// back the user id and access token of the settings vk.userId and vk.accessToken, by default a
// user of the replacement server's data (stubs/data.json).
package com.vk.sdk;

import android.app.Activity;

public class VKSdk {
    public static VKAccessToken login(Activity activity) {
        return new VKAccessToken(System.getProperty("vk.userId", "1001"),
                System.getProperty("vk.accessToken", "token-1001"));
    }
}
