package zalledex.djnamemixer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The device's speech engine, played by Debian's espeak-ng: synthesizeToFile writes real speech
 * at the engine's rate and pitch, then reports the utterance done on the main thread.
 */
@Implements(TextToSpeech.class)
public class EspeakTextToSpeech extends ShadowTextToSpeech {
    @RealObject
    private TextToSpeech engine;

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        Bundle settings = ReflectionHelpers.getField(engine, "mParams");
        try {
            Media.run("espeak-ng", "-w", file.getPath(), "-s", String.valueOf(175 * settings.getInt("rate", 100) / 100),
                    "-p", String.valueOf(Math.min(99, 50 * settings.getInt("pitch", 100) / 100)), text.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> getUtteranceProgressListener().onDone(utteranceId));
        return TextToSpeech.SUCCESS;
    }
}
