// Stand-in for the GoogleDirection library's DirectionCallback (1.1.x: success carries the raw reply body).
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
