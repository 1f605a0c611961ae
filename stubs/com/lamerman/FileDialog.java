// Small replacement for the outside file dialog that export starts: it lists a folder (a tap on a
// folder opens it, a tap on a file takes its name), takes a new file name and returns its path.
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.medicinetracker2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one folder at a time, starting at START_PATH or at the root, and returns the typed name
 * joined to the shown folder as RESULT_PATH. The CAN_SELECT_DIR and SELECTION_MODE extras are
 * never read here, unlike the library's dialog, which uses them to choose its mode.
 */
public class FileDialog extends ListActivity {
    public static final String START_PATH = "START_PATH";
    public static final String RESULT_PATH = "RESULT_PATH";
    public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
    public static final String SELECTION_MODE = "SELECTION_MODE";

    private File m_dir;
    private List<String> m_names = new ArrayList<String>();
    private EditText m_fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog_main);
        m_fileName = (EditText) findViewById(R.id.fdEditTextFile);
        setResult(RESULT_CANCELED);

        findViewById(R.id.fdButtonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.fdButtonCreate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = m_fileName.getText().toString().trim();
                if (name.length() > 0) {
                    setResult(RESULT_OK, getIntent().putExtra(RESULT_PATH, new File(m_dir, name).getPath()));
                    finish();
                }
            }
        });
        String start = getIntent().getStringExtra(START_PATH);
        showDir(new File(start == null ? "/" : start));
    }

    private void showDir(File dir) {
        String[] names = dir.list();
        if (names == null) {
            Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        m_dir = dir;
        Arrays.sort(names);
        m_names.clear();
        if (dir.getParentFile() != null)
            m_names.add("..");
        for (String n : names)
            m_names.add(new File(dir, n).isDirectory() ? n + "/" : n);
        ((TextView) findViewById(R.id.path)).setText(dir.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String name = m_names.get(position);
        if (name.equals(".."))
            showDir(m_dir.getParentFile());
        else if (name.endsWith("/"))
            showDir(new File(m_dir, name));
        else
            m_fileName.setText(name);
    }
}
