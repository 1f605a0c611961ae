// Replacement for the Dropbox Sync API's account manager (com.dropbox.sync.android). Account
// linking is a sign-in service, so it is a plain stand-in: startLink starts DbxAuthActivity, which
// links at once and answers the request code with RESULT_OK. The link is kept in the app's own
// preferences. The account's Dropbox is the folder Dropbox on external storage, outside the app's
// data, so that a new install finds it.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class DbxAccountManager {
    static final String PREFS_NAME = "DbxLink";
    static final String LINKED_KEY = "linked";

    private final Context m_ctx;

    private DbxAccountManager(Context ctx) {
        m_ctx = ctx.getApplicationContext();
    }

    public static DbxAccountManager getInstance(Context ctx, String appKey, String appSecret) {
        return new DbxAccountManager(ctx);
    }

    public boolean hasLinkedAccount() {
        return m_ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(LINKED_KEY, false);
    }

    public void startLink(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, DbxAuthActivity.class), requestCode);
    }

    /** Null while no account is linked. */
    public DbxAccount getLinkedAccount() {
        if (!hasLinkedAccount())
            return null;
        return new DbxAccount(new File(Environment.getExternalStorageDirectory(), "Dropbox"));
    }
}
