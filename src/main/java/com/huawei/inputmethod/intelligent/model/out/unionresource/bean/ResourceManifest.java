/*
 * Two nested read-only holders. The manifest keeps a list of Digest entries, and each Digest pairs
 * a file name with its SHA-256 as a hex string. No field has a setter, and an absent list stays
 * null.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.bean;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * Gson-mapped resourcemanifest.json of a downloaded resource: the SHA-256 of every file in it.
 */
@KeepNotProguard
public class ResourceManifest {
    private List<Digest> digests;

    public List<Digest> getDigests() {
        return digests;
    }

    /**
     * File name (relative to the resource folder) and its SHA-256 in hex.
     */
    @KeepNotProguard
    public static class Digest {
        private String filename;
        private String sha256;

        public String getFilename() {
            return filename;
        }

        public String getSha256() {
            return sha256;
        }
    }
}
