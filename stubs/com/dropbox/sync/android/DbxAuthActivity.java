// Stand-in for the Dropbox sign-in screen (com.dropbox.sync.android): links the account at once
// and answers RESULT_OK.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class DbxAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(DbxAccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(DbxAccountManager.LINKED_KEY, true).commit();
        setResult(RESULT_OK);
        finish();
    }
}
