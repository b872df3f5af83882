// Stand-in for the OneSignal push SDK (not served by any registry): push is a service that is not
// rebuilt; init only records the options.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    static Builder current;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplay = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            // Only records this builder, unlike OneSignal, whose init starts the SDK and registers
            // for push.
            current = this;
        }
    }
}
