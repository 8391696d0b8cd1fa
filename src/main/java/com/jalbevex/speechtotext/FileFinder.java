/*
 * Lists the paths of files under a directory tree, optionally only those whose extension matches a
 * filter, by walking the same tree twice. findFiles first calls countFiles to size a String array
 * exactly, then hands that array inside a ScanState to collectFiles, which recursively writes
 * paths into it at the shared count index. When skipFirst is requested, the first directory
 * collectFiles lists consumes the flag, so files directly in the root are left out while its
 * subdirectories are still scanned; their unfilled slots stay null at the array's end.
 */
package com.jalbevex.speechtotext;

import java.io.File;

public class FileFinder {
    private class SkipFlag {
        boolean skipFirst = false;
    }

    /**
     * Passed into every collectFiles call and returned from it, so count keeps rising across
     * sibling and nested directories.
     */
    private class ScanState {
        Object results = null;
        int count = 0;
        SkipFlag skipState = null;
        boolean found = false;
    }

    /**
     * max is a running total, not a limit: each recursive call returns it increased by the matches
     * below, so two matching files in the root and one in a subdirectory give 3.
     */
    private int countFiles(File root, int max, String filter) throws Exception {
        if (root == null) return max;

        if (root.isDirectory()) {
            File[] files = root.listFiles();

            if (files != null) {
                for (int ii = 0; ii < files.length; ++ii) {
                    if (files[ii].isDirectory()) {
                        max = countFiles(files[ii], max, filter);
                    }
                    else {
                        if (filter != null) {
                            if (StringUtils.isEqual(StringUtils.getExtension(files[ii].toString()), filter)) ++max;
                        }
                        else ++max;
                    }
                }
            }
        }

        return max;
    }

    private ScanState collectFiles(File root, String filter, ScanState state) throws Exception {
        if (root == null) return state;

        if (root.isDirectory()) {
            File[] files = root.listFiles();

            if (files != null) {
                String[] fileList = (String[])state.results;
                boolean skipFile = false;
                int ii = 0;

                // Only the call that finds skipFirst set clears it, so the skip applies to that
                // one directory's files and not to deeper levels.
                if (state != null && state.skipState != null && state.skipState.skipFirst) {
                    state.skipState.skipFirst = false;
                    skipFile = true;
                }

                for (; ii < files.length; ++ii) {
                    if (files[ii].isDirectory()) {
                        state = collectFiles(files[ii], filter, state);
                    }
                    else {
                        if (!skipFile) {
                            if (filter != null) {
                                if (StringUtils.isEqual(StringUtils.getExtension(files[ii].toString()), filter)) {
                                    fileList[state.count++] = files[ii].toString();
                                }
                            }
                            else { fileList[state.count++] = files[ii].toString(); }
                        }
                    }
                }
            }
        }

        return state;
    }

    public String[] findFiles(String source, String filter, boolean skipFirst) throws Exception {
        if (StringUtils.isEmpty(source)) return null;

        File root = new File(source);
        int max = countFiles(root, 0, filter);

        // No matching files, or a root that is not a listable directory, yields null rather than
        // an empty array.
        if (max < 1) return null;
        String[] fileList = new String[max];
        ScanState resultState = new ScanState();
        resultState.results = fileList;

        if (skipFirst) {
            resultState.skipState = new SkipFlag();
            resultState.skipState.skipFirst = true;
        }

        resultState = collectFiles(root, filter, resultState);
        return (String[])resultState.results;
    }
}
