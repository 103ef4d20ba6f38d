/*
 * Supplies a fresh MyAssistantSession, built on this service's context, for each new assistant
 * session the system asks for.
 */
package host.stjin.assistantshortcuts;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

public class MyAssistantSessionService extends VoiceInteractionSessionService {
    @Override
    public VoiceInteractionSession onNewSession(Bundle data) {
        return new MyAssistantSession(this);
    }
}
