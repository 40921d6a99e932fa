// Stand-in for the VK SDK's access token (a sign-in service, not rebuilt here).
package com.vk.sdk;

public class VKAccessToken {
    public final String userId;
    public final String accessToken;

    public VKAccessToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }
}
