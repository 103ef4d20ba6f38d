/*
 * Holds two checks that the app runs before it stores or runs an action. One asks whether the
 * app's accessibility service is enabled. The other asks whether the app may write system
 * settings, and if it may not, sends the user to the page where that access is granted.
 */
package host.stjin.assistantshortcuts.Utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import host.stjin.assistantshortcuts.AccessService;

public class Permissions {

    // True when AccessService is among the enabled accessibility services
    public static boolean amIAccessibilityService(Context context) {
        ComponentName accessService = new ComponentName(context, AccessService.class);
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices != null) {
            // The secure setting is a colon-separated list of flattened component names;
            // unflattening each entry and comparing ComponentName objects also matches entries
            // written in the short ".Class" form.
            for (String service : enabledServices.split(":")) {
                if (accessService.equals(ComponentName.unflattenFromString(service))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Without the permission, opens the page where the user grants it and returns false
    public static boolean doIHaveWritePermissions(Activity activity) {
        if (Settings.System.canWrite(activity)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        return false;
    }
}
