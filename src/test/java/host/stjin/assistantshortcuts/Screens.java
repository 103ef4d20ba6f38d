package host.stjin.assistantshortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/** Shared by the tests: turns the app's accessibility service on or off, and finds a page of MainActivity. */
final class Screens {

    static void accessibilityService(Context context, boolean on) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? new ComponentName(context, AccessService.class).flattenToString() : "");
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }
}
