// Stand-in for the Baidu speech SDK's recognition service (com.baidu.speech.VoiceRecognitionService):
// plain, no speech engine here; every recognition request is answered with a server error.
package com.baidu.speech;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {
    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            // Always fails; Baidu's service would stream recognition results.
            listener.error(SpeechRecognizer.ERROR_SERVER);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
