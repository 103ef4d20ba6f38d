/*
 * Empty VoiceInteractionService subclass, so all its behaviour comes from the base class.
 */
package host.stjin.assistantshortcuts;

import android.service.voice.VoiceInteractionService;

public class MyAssistantService extends VoiceInteractionService {
}
