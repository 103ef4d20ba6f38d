package host.stjin.assistantshortcuts.Utilities;

import android.content.Context;

import host.stjin.assistantshortcuts.R;

public class Utils {

    // Every action flag that AccessService reads, so at most one action is chosen at a time.
    private static final String[] ACTIONS = {"LastUsedApp", "Lock", "Back", "Recents", "Home", "Splitscreen",
            "NotificationHelper", "Quicksettings", "Screenshot", "LaunchApp", "Flashlight", "RotationLock", "Toggle_Ringer"};

    public static void disableAll(Context context) {
        TinyDB tinydb = new TinyDB(context, context.getResources().getString(R.string.DB_action));
        for (String action : ACTIONS) {
            tinydb.putBoolean(action, false);
        }
    }
}
