// Replacement for the Dropbox Sync API's exception (com.dropbox.sync.android): an IOException.
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {
    public DbxException(String message) {
        super(message);
    }

    /** The account is not linked. */
    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }
}
