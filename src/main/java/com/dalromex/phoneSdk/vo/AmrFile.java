/*
 * Wraps a file with its modification time, read once when built, and sorts instances newest first.
 */
package com.dalromex.phoneSdk.vo;

import java.io.File;

public class AmrFile implements Comparable<AmrFile> {
    private long modifTime;
    private File file;

    public AmrFile(File file) {
        // This is a snapshot, so later changes to the file on disk do not update it.
        modifTime = file.lastModified();
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public long getModifTime() {
        return modifTime;
    }

    @Override
    public int compareTo(AmrFile amrFile) {
        long last = getModifTime() - amrFile.getModifTime();
        return last > 0 ? -1 : ((last == 0) ? 0 : 1);
    }
}
