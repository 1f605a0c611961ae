// Replacement for the Dropbox Sync API's path (com.dropbox.sync.android): a path in the account's
// Dropbox, relative to its root.
package com.dropbox.sync.android;

public class DbxPath {
    final String m_path;

    public DbxPath(String path) {
        m_path = path;
    }

    @Override
    public String toString() {
        return "/" + m_path;
    }
}
