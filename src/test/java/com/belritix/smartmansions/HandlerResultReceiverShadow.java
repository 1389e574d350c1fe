package com.belritix.smartmansions;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: a ResultReceiver made with a Handler gets a copy of each result on that Handler's thread,
 * as on Android (Robolectric's own shadow calls onReceiveResult at once on the sending thread).
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiverShadow {

    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Bundle data = resultData == null ? null : new Bundle(resultData);
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, data));
        if (handler == null) {
            deliver.run();
        } else {
            handler.post(deliver);
        }
    }
}
