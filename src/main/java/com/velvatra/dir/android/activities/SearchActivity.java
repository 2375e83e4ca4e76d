/*
 * Searches by name under a root directory. The root is taken from the intent's data through
 * FileUtils, with "/" as the fallback, and is shown as the subtitle. A search runs when the user
 * fires an editor action or when a SearchManager.QUERY extra arrives. The walk is recursive and
 * synchronous on the UI thread, and the results are absolute paths. A tapped path is rebuilt as a
 * File: a folder is handed to FileManagerActivity, and a file goes to FileUtils.openFile.
 */
package com.velvatra.dir.android.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.files.FileItem;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files under the intent's path whose names hold the query; a folder opens in the
 * file manager, a file in a viewer.
 */
public class SearchActivity extends ThemeActivity {

    private File root;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar();
        // FileUtils is initialized with this activity before getFile and openFile use it.
        FileUtils.initialize(this);
        root = FileUtils.getFile(getIntent().getData());
        if (root == null) {
            root = new File("/");
        }
        // getActionBar is non-null here only because setupToolbar installed the toolbar as the
        // action bar.
        getActionBar().setSubtitle(root.getAbsolutePath());
        adapter = new ArrayAdapter<String>(this, R.layout.item_search_result, new ArrayList<String>());
        ListView results = findViewById(R.id.list_results);
        // The no-results view is shown whenever the adapter is empty, including before the first
        // search.
        results.setEmptyView(findViewById(R.id.tv_no_results));
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds absolute paths, so the File is rebuilt from the tapped row's
                // string.
                File file = new File(adapter.getItem(position));
                if (file.isDirectory()) {
                    Intent intent = new Intent(SearchActivity.this, FileManagerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    // If a FileManagerActivity is already in the task, the screens above it are
                    // cleared and it receives this intent instead of a new copy being started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    FileUtils.openFile(new FileItem(file, SearchActivity.this), SearchActivity.this);
                }
            }
        });
        final EditText query = findViewById(R.id.et_search_query);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, including a plain Enter key event, runs the search;
                // returning true consumes it.
                search(v.getText().toString());
                return true;
            }
        });
        String given = getIntent().getStringExtra(SearchManager.QUERY);
        if (given != null) {
            query.setText(given);
            search(given);
        }
    }

    private void search(String text) {
        List<String> found = new ArrayList<String>();
        // A blank or whitespace-only query skips the walk and so clears the results. For example,
        // "  Doc " becomes "doc", which matches "MyDocs.txt".
        if (!text.trim().isEmpty()) {
            collect(root, text.trim().toLowerCase(Locale.ROOT), found);
        }
        // The adapter's old contents are dropped before the new matches are added.
        adapter.clear();
        adapter.addAll(found);
    }

    private static void collect(File dir, String text, List<String> found) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory, and the walk then ends on that branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A matching folder is added and also descended into, so both the folder and its
            // matching children are listed, in listFiles order without sorting.
            if (file.getName().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                collect(file, text, found);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in setupToolbar; it just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
