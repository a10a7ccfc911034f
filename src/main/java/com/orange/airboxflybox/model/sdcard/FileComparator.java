package com.orange.airboxflybox.model.sdcard;

import java.util.Comparator;

/**
 * Compares two files by their type first: a {@link File} of type 1 always comes after one of type 0.
 * The rest is case-insensitive alphabetic order of the names.
 */
public class FileComparator implements Comparator<File> {

    /**
     * Only the type pair 0 and 1 decides the order. Equal types, or any other type value, fall
     * through to the name.
     */
    @Override
    public int compare(File file1, File file2) {
        // Check null values.
        if (file1 == null || file2 == null) {
            return 0;
        }
        // Compare just by the type if it is not the same type of the file.
        if (file1.getType() == 1 && file2.getType() == 0) {
            // For example, (type 1, "a") against (type 0, "z") gives 1, so the type 0 file sorts
            // first.
            return 1;
        } else if (file1.getType() == 0 && file2.getType() == 1) {
            return -1;
        }
        // "Abc" sorts before "abd" because case is ignored.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
