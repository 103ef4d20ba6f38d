package host.stjin.assistantshortcuts;

import android.content.Intent;
import android.speech.RecognitionService;

/**
 * Android accepts a voice interaction service as the assistant only when its xml names a
 * recognition service. The app recognises no speech, so this service does nothing.
 */
public class MyRecognitionService extends RecognitionService {
    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
