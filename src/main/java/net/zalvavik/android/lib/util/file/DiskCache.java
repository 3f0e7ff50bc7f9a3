/*
 * Declares a uid-keyed cache that keeps streamed content as files, so callers can write, read
 * back, locate and remove entries singly or in bulk.
 */
package net.zalvavik.android.lib.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
    InputStream getInputStream(String uid) throws IOException;
    File getFile(String uid);
    boolean exists(String uid);
    String getRealPath(String uid);
    void store(String uid, InputStream inputStream);
    void invalidate(String uid);
    void cleanup();
    void clear();
    boolean isRequestDown(String uid);
}
