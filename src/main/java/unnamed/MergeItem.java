package unnamed;

/**
 * One song of a join, as SelectAudioActivity hands it to AudioMergerActivity.
 */
public class MergeItem {
    public String path;
    public String title;

    public MergeItem(String path, String title) {
        this.path = path;
        this.title = title;
    }
}
