package host.stjin.assistantshortcuts;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin (force-lock), used by the lock action below Android 9.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
