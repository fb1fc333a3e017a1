package cafe.adriel.androidaudiorecorder.model;

/**
 * Stand-in for the audio recorder library's source setting (see AudioRecorderActivity).
 */
public enum AudioSource {
    MIC
}
