// Replacement for the Dropbox Sync API's account (com.dropbox.sync.android): a linked account,
// whose Dropbox is a local folder.
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {
    final File m_root;

    DbxAccount(File root) {
        m_root = root;
    }
}
