/*
 * Single-method source of Android Notification.Builder instances, leaving their setup to
 * implementers.
 */
package unnamed;

import android.app.Notification;

public interface NotificationFactory {

    Notification.Builder create();
}
