/*
 * Holds one audio entry's details as public strings, with startTime starting at -1. clone is
 * Object.clone, a shallow field-by-field copy that Cloneable lets succeed.
 */
package unnamed;

public class AudioItem implements Cloneable {
    public String title;
    public String album;
    public double startTime = -1;
    public String filePath;
    public String artist;
    public String size;
    public String duration;

    public AudioItem(String filePaths) {
        this.filePath = filePaths;
    }

    public AudioItem(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AudioItem) super.clone();
    }
}
