package unnamed;

/**
 * Choices shared between screens: the aecho filter values (kept as the text that the filter takes)
 * and the ticked rows of the ringtone and delay lists.
 */
public class AudioSettings {
    public static String echoInGain = "0.6";
    public static String echoOutGain = "0.6";
    /**
     * Milliseconds.
     */
    public static String echoDelay = "110";
    public static String echoDecay = "0.5";

    public static int selectedRingtone = 0;
    public static int selectedDelayIndex = 0;

    /**
     * The name without its extension, e.g. "mix.mp3" gives "mix".
     */
    public static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }
}
