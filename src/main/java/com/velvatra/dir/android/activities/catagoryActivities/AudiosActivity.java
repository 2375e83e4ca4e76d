/*
 * Lists every audio file the MediaStore knows about and lets the user play, share or delete one
 * from a tap menu. onCreate sets up the banner, the reveal animation and the RecyclerView, then
 * calls loadAudios, which fills the same audioItems list the adapter was built on. A row tap
 * builds a content URI for the file and opens a three-option dialog. Play goes through
 * showPlayerDialog, which drives the single MediaPlayer created in onCreate and released in
 * onDestroy, so every track played in this screen reuses that one player.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.alert.AlertDialogHelper;
import app.filemanager.core.data.model.FileItem2;
import app.filemanager.core.ui.adapters.AudioAdapter;
import app.ads.BannerAdActivity;
import app.reveal.widget.RevealLayout;

import com.velvatra.dir.android.util.DebugLog;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AudiosActivity extends BannerAdActivity {

    private RecyclerView audiosList;
    private ImageView emptyImage;
    private ArrayList<FileItem2> audioItems;
    private LinearLayout noMediaLayout;
    /**
     * One player shared by every player dialog; each use resets it before loading a file, and it
     * is released in onDestroy, after which it must not be touched.
     */
    private MediaPlayer mediaPlayer;
    AudioAdapter audioAdapter;
    RelativeLayout parentLayout;
    ViewGroup animationLayout;
    String animationColor;
    /**
     * Rect passed in the "img" intent extra; only its width and height are read, to place the
     * centre of the reveal animation, so it must be present.
     */
    Rect imageBounds;


    private void shareFile(Uri filePath) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, filePath);
        share.setType("audio/*");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
    }

    /**
     * Shows a full-screen translucent dialog and starts playing the file at once; tapping the main
     * layout or pressing back stops and resets the player and closes the dialog, leaving it idle
     * for the next track.
     */
    private void showPlayerDialog(String songName, String songPath) {
        final Dialog playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        playerDialog.setContentView(R.layout.custom_audio_player_dialog);
        RelativeLayout mainLayout = playerDialog.findViewById(R.id.id_layout_audio_player);
        TextView audioFileName = playerDialog.findViewById(R.id.ic_audio_file_name);
        final ToggleButton mPlayPause = playerDialog.findViewById(R.id.id_play_pause);
        // Set before the change listener below is attached, so this does not call start; only
        // later user toggles reach the listener.
        mPlayPause.setChecked(true);
        audioFileName.setText(songName);
        playerDialog.show();
        try {
            // MediaPlayer accepts setDataSource only in its idle state, and the shared player may
            // still hold the last track, so reset comes first.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // A file that cannot be opened leaves the dialog showing, paused, with a message.
            e.printStackTrace();
            // Also runs before the listener exists, so it only updates the button and never calls
            // pause on the failed player.
            mPlayPause.setChecked(false);
            Toast.makeText(this, "Cannot play this file", Toast.LENGTH_SHORT).show();
        }
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                playerDialog.dismiss();
            }
        });
        mPlayPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            }
        });
        playerDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key closes the dialog, but returning true for every key means all
                // key events stop here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playerDialog.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Queries display name and file path for external audio, sorted by lower-cased title, shows
     * the list or the empty layout by row count, and appends one FileItem2 per row to audioItems.
     */
    private void loadAudios() {
        //method to scan media files from External Storage
        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor mdcur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA},
                null, null, "LOWER(title) ASC");
        if (mdcur != null) {
            if (mdcur.getCount() == 0) {
                noMediaLayout.setVisibility(View.VISIBLE);
                audiosList.setVisibility(View.GONE);
            } else {
                audiosList.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);

            }
            if (mdcur.moveToFirst()) {
                do {
                    FileItem2 audioItem = new FileItem2();
                    audioItem.setName(mdcur.getString(mdcur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                    audioItem.setPath(mdcur.getString(mdcur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    try {
                        File f = new File(mdcur.getString(mdcur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        // Integer division truncates: 5,242,880 bytes gives 5120 KB, which is at
                        // least 1024, so "5 MB"; 1,600,000 bytes gives 1562 KB and shows "1 MB";
                        // 800,000 bytes gives "781 KB".
                        long kbFileSize = f.length() / 1024;
                        if (kbFileSize >= 1024) {
                            long mbFileSize = kbFileSize / 1024;
                            audioItem.setSize(mbFileSize + " MB");
                        } else {
                            audioItem.setSize(kbFileSize + " KB");
                        }
                        // File.length and lastModified return 0 for a missing file, so such a row
                        // shows "0 KB" and the epoch date rather than failing.
                        audioItem.setDate(new Date(f.lastModified()) + "");
                    } catch (Exception e) {
                        // Reached when the path column is null and the File constructor throws;
                        // the date is then left unset.
                        audioItem.setSize("unknown");
                    }
                    audioItems.add(audioItem);
                } while (mdcur.moveToNext());
            }
            mdcur.close();
        } else {
            // A null cursor is treated the same as an empty result.
            noMediaLayout.setVisibility(View.VISIBLE);
            audiosList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_audios);

        // contentLayout is a field inherited from BannerAdActivity; the banner is loaded into the
        // layout_banner view.
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);
        parentLayout = findViewById(R.id.layout_parent);

        imageBounds = getIntent().getParcelableExtra("img");
        animationLayout = findViewById(R.id.layout);
        animationColor = getIntent().getStringExtra("animation_color");
        // The "animation_color" extra must be a string Color.parseColor accepts, or onCreate
        // throws here.
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        // Posting to the view defers the animator until the message queue runs it, after onCreate
        // has returned.
        animationLayout.post(new Runnable() {
            @Override
            public void run() {


                // The centre passed is half the width and half the height of imageBounds: Rect(40,
                // 100, 240, 300) gives (100, 100).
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

        audiosList = findViewById(R.id.recycler_view_audios_list);
        noMediaLayout = findViewById(R.id.noMediaLayout);

        //create empty array list
        audioItems = new ArrayList<FileItem2>();

        //this is used to play sound
        mediaPlayer = new MediaPlayer();


        // The adapter keeps the audioItems list, so later adds and removes on that list show after
        // a notify call.
        audioAdapter = new AudioAdapter(audioItems);
        audiosList.setHasFixedSize(true);


        audiosList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        audiosList.setItemAnimator(new DefaultItemAnimator());
        audiosList.setAdapter(audioAdapter);


        // The listener reports the tapped row index; it indexes audioItems directly, so the list
        // and the adapter must stay in step.
        audiosList.addOnItemTouchListener(new AppsActivity.RecyclerItemTouchListener(getApplicationContext(), audiosList, new ImagesActivity.ImageItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final Uri uri;
                final FileItem2 mediaItem = audioItems.get(position);
                // From Lollipop a content URI comes from the app's FileProvider, whose authority
                // is the package name plus ".fileprovider"; getUriForFile throws if the path lies
                // outside the provider's configured roots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = FileProvider.getUriForFile(AudiosActivity.this, getPackageName() + ".fileprovider", new File(mediaItem.getPath()));
                } else {
                    uri = Uri.fromFile(new File(mediaItem.getPath()));
                }

                AlertDialogHelper.AlertBuilder builder = new AlertDialogHelper.AlertBuilder(AudiosActivity.this);
                builder.setType(AlertDialogHelper.AlertConstants.ALERT);
                builder.setTitle("Select Your Option!");
                builder.setItems(new String[]{"Play", "Share", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which index follows the items array order, Play 0, Share 1, Delete
                        // 2, so reordering the labels means reordering the cases.
                        switch (which) {
                            case 0:
                                FileItem2 mItem = audioItems.get(position);
                                showPlayerDialog(mItem.getName(),
                                        mItem.getPath());
                                break;
                            case 1:
                                shareFile(uri);
                                break;
                            case 2:
                                if (uri != null) {
                                    // The row is dropped only when the file went, and the scanner
                                    // takes it out of the MediaStore; the whole list is redrawn.
                                    if (getApplicationContext().getContentResolver().delete(uri, null, null) > 0) {
                                        audioItems.remove(position);
                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mediaItem.getPath()}, null, null);
                                    }
                                } else {
                                    DebugLog.log("DIR_MediaScanner", "Error in removing file at " + uri + " from MediaStore");
                                }
                                // Runs whether or not the delete succeeded, redrawing every row.
                                audioAdapter.notifyDataSetChanged();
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

        // Loads after the adapter is attached, filling the list it already holds.
        loadAudios();
        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back the same way the back key does.
                AudiosActivity.super.onBackPressed();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared player; any dialog callback running after this would be using a
        // released player.
        mediaPlayer.release();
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
