package unnamed;

import java.util.ArrayList;

/**
 * The joined songs that the album lists: names and paths at the same positions.
 */
public class CreationList {
    public static ArrayList<String> items = new ArrayList<>();
    public static ArrayList<String> paths = new ArrayList<>();
}
