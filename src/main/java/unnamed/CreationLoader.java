/*
 * Rebuilds CreationList from one folder's regular files, appending names and absolute paths in
 * pairs.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;

public class CreationLoader {
    /**
     * Fills CreationList with the files of the folder, by name.
     */
    public void load(String folder) {
        // Clearing first means a missing or unreadable folder, where listFiles gives null, leaves
        // both lists empty.
        CreationList.items.clear();
        CreationList.paths.clear();
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                CreationList.items.add(file.getName());
                CreationList.paths.add(file.getAbsolutePath());
            }
        }
    }
}
