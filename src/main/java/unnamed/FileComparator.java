/*
 * Sorts files by lastModified in descending order by swapping the operands of Long.compare; e.g.
 * times 200 and 100 put the 200 file first.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first.
 */
public class FileComparator implements Comparator<File> {
    public final Context context;

    public FileComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
