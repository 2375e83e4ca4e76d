/*
 * Finds document files by walking all of external storage and lets the user share or delete one
 * from a tap menu. onCreate sets up the banner, the reveal animation and the RecyclerView, then
 * calls loadDocuments, which runs the recursive scanDirectory walk synchronously on the main
 * thread and fills documentItems, the list the adapter was built on. A row tap builds a content
 * URI and opens a two-option dialog; delete goes through the ContentResolver on that URI and drops
 * the row only when a row count above zero comes back.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.alert.AlertDialogHelper;
import app.filemanager.core.data.model.FileItem2;
import app.filemanager.core.ui.adapters.DocumentAdapter;
import app.ads.BannerAdActivity;
import app.reveal.widget.RevealLayout;

import com.velvatra.dir.android.util.DebugLog;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.util.ArrayList;

public class DocumentsActivity extends BannerAdActivity {

    private RecyclerView documentsList;
    private ArrayList<FileItem2> documentItems;
    private ImageView emptyImage;
    /**
     * Matched with endsWith against the lower-cased name, with no dot, so "Notes.TXT" matches
     * "txt" and a name like "reportpdf" matches "pdf". No entry is a suffix of another, so each
     * file is added at most once.
     */
    private final String[] documentExtensions = {"doc", "docx", "pdf", "txt", "ppt", "pptx", "rtf", "html", "htm", "xlsx", "xlsm"};
    private LinearLayout noMediaLayout;
    DocumentAdapter documentAdapter;
    RelativeLayout parentLayout;
    String animationColor;
    Rect imageBounds;
    ViewGroup animationLayout;



    /**
     * The MIME type is asked of the ContentResolver for the given URI instead of being fixed.
     */
    private void shareFile(Uri filePath) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, filePath);
        share.setType(getContentResolver().getType(filePath));
        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
    }

    /**
     * Scans from the root of external storage, then shows the list or the empty layout depending
     * on whether anything was found.
     */
    private void loadDocuments() {
        //To capture document files scanDirectory method is used with storage path of the file
        scanDirectory(Environment.getExternalStorageDirectory());

        if (documentItems.size() > 0) {
            documentsList.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.GONE);
        } else {
            documentsList.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Depth-first walk that recurses into each subdirectory; listFiles returns null for unreadable
     * directories, which are skipped. Results follow listFiles order and are not sorted.
     */
    public void scanDirectory(File directory) {
        //recursive method to get document files from SD card
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    scanDirectory(files[i]);
                } else {
                    for (String documentExtension : documentExtensions) {
                        if (files[i].getName().toLowerCase().endsWith(documentExtension)) {
                            FileItem2 media = new FileItem2();
                            media.setName(files[i].getName());
                            media.setPath(files[i].getAbsolutePath());
                            documentItems.add(media);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);

        imageBounds = getIntent().getParcelableExtra("img");
        animationLayout = findViewById(R.id.layout);
        parentLayout = findViewById(R.id.layout_parent);
        animationColor = getIntent().getStringExtra("animation_color");
        // The "animation_color" extra must be a string Color.parseColor accepts, or onCreate
        // throws here.
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);

        animationLayout.post(new Runnable() {
            @Override
            public void run() {


                // The centre is half the width and height of the "img" Rect: Rect(0, 0, 300, 120)
                // gives (150, 60).
                Animator reveal = revealLayout.createRevealAnimator(animationLayout, ((imageBounds.right - imageBounds.left) / 2), (imageBounds.bottom - imageBounds.top) / 2, 128);
                reveal.setDuration(300);
                reveal.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
                reveal.start();
            }
        });

        documentsList = findViewById(R.id.recycler_view_docs_list);
        noMediaLayout = findViewById(R.id.noMediaLayout);

        //create empty array list
        documentItems = new ArrayList<FileItem2>();


        // The adapter holds documentItems itself, so the scan below fills what it displays.
        documentAdapter = new DocumentAdapter(documentItems);
        documentsList.setHasFixedSize(true);


        documentsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        documentsList.setItemAnimator(new DefaultItemAnimator());
        documentsList.setAdapter(documentAdapter);

        documentsList.addOnItemTouchListener(new AppsActivity.RecyclerItemTouchListener(getApplicationContext(), documentsList, new ImagesActivity.ImageItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final Uri uri;
                final FileItem2 mediaItem = documentItems.get(position);
                // From Lollipop the URI comes from the app's FileProvider; getUriForFile throws if
                // the file lies outside its configured roots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(DocumentsActivity.this, getPackageName() + ".fileprovider", new File(mediaItem.getPath()));
                } else {
                    uri = Uri.fromFile(new File(mediaItem.getPath()));
                }

                AlertDialogHelper.AlertBuilder builder = new AlertDialogHelper.AlertBuilder(DocumentsActivity.this);
                builder.setType(AlertDialogHelper.AlertConstants.ALERT);
                builder.setTitle("Select Your Option!");
                builder.setItems(new String[]{"Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which index follows the items array: Share 0, Delete 1.
                        switch (which) {
                            case 0:
                                shareFile(uri);
                                break;
                            case 1:
                                if (uri != null) {
                                    //remove from MediaStore
                                    // The row is dropped only when the file went, and the whole
                                    // list is redrawn.
                                    if (getApplicationContext().getContentResolver().delete(uri, null, null) > 0) {
                                        documentItems.remove(position);
                                    }
                                } else {
                                    DebugLog.log("DIR_MediaScanner", "Error in removing file at " + uri + " from MediaStore");
                                }
                                // Runs whether or not the delete succeeded, redrawing every row.
                                documentAdapter.notifyDataSetChanged();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }


            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Runs after the adapter is attached; the whole storage walk finishes before onCreate
        // returns.
        loadDocuments();
        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back the same way the back key does.
                DocumentsActivity.super.onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_home) {
            // The home menu item behaves like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
