package cafe.adriel.androidaudiorecorder.model;

/**
 * Stand-in for the audio recorder library's sample rate setting (see AudioRecorderActivity).
 */
public enum AudioSampleRate {
    HZ_44100, HZ_48000
}
