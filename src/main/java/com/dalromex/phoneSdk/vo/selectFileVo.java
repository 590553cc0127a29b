/*
 * Pairs a file with a caller-supplied long difference and orders the pairs by that difference,
 * smallest first.
 */
package com.dalromex.phoneSdk.vo;

import android.support.annotation.NonNull;

import java.io.File;

public class selectFileVo implements Comparable<selectFileVo> {
    private File file;
    private long diff;

    public selectFileVo(File file, long diff) {
        this.file = file;
        this.diff = diff;
    }

    public File getFile() {
        return file;
    }

    public long getDiff() {
        return diff;
    }

    @Override
    public int compareTo(@NonNull selectFileVo selectFileVo) {

        int rt = 0;
        // A null argument compares as equal instead of throwing, and equal diffs also give 0; for
        // example, diffs 5 and 9 give -1.
        if (selectFileVo != null) {
            if (diff > selectFileVo.getDiff()) {
                rt = 1;
            } else if (diff < selectFileVo.getDiff()) {
                rt = -1;
            }
        }

        return rt;
    }
}
