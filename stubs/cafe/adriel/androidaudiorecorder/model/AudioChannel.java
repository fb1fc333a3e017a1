package cafe.adriel.androidaudiorecorder.model;

/**
 * Stand-in for the audio recorder library's channel setting (see AudioRecorderActivity).
 */
public enum AudioChannel {
    STEREO, MONO
}
