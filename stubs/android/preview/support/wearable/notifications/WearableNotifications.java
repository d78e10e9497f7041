/*
 * Stand-in for the Android Wear preview's WearableNotifications (not served here): a Builder over
 * NotificationCompat.Builder whose hide-icon hint goes through NotificationCompat.WearableExtender.
 */
package android.preview.support.wearable.notifications;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

public class WearableNotifications {

    public static class Builder {

        private final NotificationCompat.Builder builder;
        private boolean hintHideIcon;

        public Builder(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public Builder setHintHideIcon(boolean hintHideIcon) {
            this.hintHideIcon = hintHideIcon;
            return this;
        }

        /**
         * The extender is read from the notification built so far, so wearable actions already
         * added to the builder are kept.
         */
        public Notification build() {
            builder.extend(new NotificationCompat.WearableExtender(builder.build()).setHintHideIcon(hintHideIcon));
            return builder.build();
        }
    }
}
