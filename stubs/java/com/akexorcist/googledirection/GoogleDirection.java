// Stand-in for the GoogleDirection library (1.1.x API): entry of the directions request builder.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionRequest;

public final class GoogleDirection {
    private GoogleDirection() {
    }

    public static DirectionRequest withServerKey(String apiKey) {
        return new DirectionRequest(apiKey);
    }
}
