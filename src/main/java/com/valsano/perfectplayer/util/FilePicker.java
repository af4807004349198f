/*
 * Browses the file system one folder at a time and finishes with the picked path. show refills two
 * parallel lists, the File objects and the adapter's labels, so that a clicked position indexes
 * both. onListItemClick then either descends into a folder or returns the result.
 */
package com.valsano.perfectplayer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsano.perfectplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders and files of startDir (else the app's external files folder). A picked file,
 * or with selectDir the shown folder, is given back as "path" with the "caller" it was started with.
 */
public class FilePicker extends ListActivity {
    private final ArrayList<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Position of the select row, or -1 when selectDir is off, so that no folder row can match it.
     */
    private int selectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        String startDir = getIntent().getStringExtra("startDir");
        show(startDir != null ? new File(startDir) : getExternalFilesDir(null));
    }

    private void show(File dir) {
        files.clear();
        adapter.clear();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            adapter.add(getString(R.string.file_picker_up));
        }
        selectIndex = -1;
        if (getIntent().getBooleanExtra("selectDir", false)) {
            // With a parent, the up row is 0 and the select row is 1; at the root, the select row
            // is 0.
            selectIndex = files.size();
            files.add(dir);
            adapter.add(getString(R.string.file_picker_select));
        }
        // listFiles gives null when the folder can't be listed, and then only the up and select
        // rows remain.
        File[] children = dir.listFiles();
        if (children != null) {
            // Files compare by path name, so names sort by character code: "B.m3u" comes before
            // "a.m3u".
            Arrays.sort(children);
            for (File child : children) {
                files.add(child);
                adapter.add(child.isDirectory() ? child.getName() + File.separator : child.getName());
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = files.get(position);
        // The select row is a folder too, so this index test keeps it from being opened instead of
        // returned.
        if (file.isDirectory() && position != selectIndex) {
            show(file);
            return;
        }
        Intent result = new Intent();
        result.putExtra("path", file.getAbsolutePath());
        // caller goes back unchanged, which lets the starter tell which of its requests this
        // result answers.
        result.putExtra("caller", getIntent().getStringExtra("caller"));
        setResult(RESULT_OK, result);
        finish();
    }
}
