// Replacement for the Dropbox Sync API's file system (com.dropbox.sync.android): the files of the
// account's Dropbox, kept in its local folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {
    private final File m_root;

    private DbxFileSystem(File root) {
        m_root = root;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null)
            throw new DbxException.Unauthorized("No linked account");
        account.m_root.mkdirs();
        return new DbxFileSystem(account.m_root);
    }

    private File file(DbxPath path) {
        return new File(m_root, path.m_path);
    }

    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    /** Creates a new, empty file; an existing one is an error. */
    public DbxFile create(DbxPath path) throws DbxException {
        File f = file(path);
        try {
            if (!f.createNewFile())
                throw new DbxException("File exists: " + path);
        } catch (IOException e) {
            throw new DbxException(e.getMessage());
        }
        return new DbxFile(f);
    }

    public DbxFile open(DbxPath path) throws DbxException {
        File f = file(path);
        if (!f.isFile())
            throw new DbxException("No such file: " + path);
        return new DbxFile(f);
    }

    public void delete(DbxPath path) throws DbxException {
        if (!file(path).delete())
            throw new DbxException("Cannot delete: " + path);
    }
}
