/*
 * Handles one assistant invocation. If this app's accessibility service is on, it sets the
 * shouldrunaccessibilityservice flag in the DB_action store. Otherwise it shows a toast and opens
 * the accessibility settings screen. The session finishes itself right after either branch.
 */
package host.stjin.assistantshortcuts;

import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.voice.VoiceInteractionSession;
import android.widget.Toast;

import host.stjin.assistantshortcuts.Utilities.Permissions;
import host.stjin.assistantshortcuts.Utilities.TinyDB;

class MyAssistantSession extends VoiceInteractionSession {

    MyAssistantSession(Context context) {
        super(context);
    }


    @Override
    public void onHandleAssist(Bundle data, AssistStructure structure, AssistContent content) {
        super.onHandleAssist(data, structure, content);
        boolean amIAccessibilityService = Permissions.amIAccessibilityService(getContext());
        if (amIAccessibilityService) {
            // Tell the accessibility service to run

            TinyDB tinyDB = new TinyDB(getContext(), getContext().getResources().getString(R.string.DB_action));
            tinyDB.putBoolean("shouldrunaccessibilityservice", true);


        } else {
            // Accessibility service is not enabled, please enable it
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.desc_pleaseturnonaccessibilityservice), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK is needed because the session's context is not an activity.
            // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        // Runs in both branches, so the session closes as soon as the request is handled.
        this.finish();
    }
}
