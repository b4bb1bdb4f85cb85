// Stand-in for com.ipaulpro.afilechooser.FileChooserActivity (aFileChooser, not served by any registry):
// browses the folders of external storage and returns the picked file's Uri as the result data.
package com.ipaulpro.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserActivity extends ListActivity {
    private File root;
    private File current;
    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        entries.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            // Every entry is kept, including those whose names start with a dot; aFileChooser's
            // own list leaves such hidden files and folders out.
            entries.addAll(Arrays.asList(files));
        }
        // folders first, then by name
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File file : entries) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            show(current.getParentFile());
        }
    }
}
