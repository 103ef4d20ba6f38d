/*
 * Applies the primary colour background and white text to a snackbar the caller already made; it
 * does not show it, so callers still call show().
 */
package host.stjin.assistantshortcuts.Utilities;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import host.stjin.assistantshortcuts.R;

public class SnackbarHelper {

    // Gives the snackbar the app's colours
    public static void configSnackbar(Context context, Snackbar snackbar) {
        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.colorPrimary));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.white));
    }
}
