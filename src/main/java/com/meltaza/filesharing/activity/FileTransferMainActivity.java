/*
 * Runs the home screen of the transfer feature. Each category button records an analytics event;
 * photos, videos, audio and files also store the chosen type in selectedType and open a bottom
 * sheet offering send or receive. The sheet's buttons check storage and coarse location
 * permission, create the transfer folder and start the matching picker or the receive screen,
 * while the contacts button checks contact permissions and makes the same sheet open the contact
 * screens instead. When permissions are missing, onClick requests them with code 1, and
 * onRequestPermissionsResult later repeats the pending action from sendMode, contactMode and
 * selectedType, so those fields must be set before any request.
 */
package com.meltaza.filesharing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.prefs.TransferPrefs;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;

/**
 * Registers itself as the click listener for every home button and for the sheet's send and
 * receive buttons, and onClick tells them apart by view id.
 */
public class FileTransferMainActivity extends BannerAdActivity implements View.OnClickListener {

    private ImageButton menuButton, contactsButton, photosButton, filesButton,
            videosButton, audiosButton, receivedFilesButton;
    /**
     * showOptionsSheet replaces this with a fresh dialog on every call; earlier instances are not
     * kept.
     */
    private BottomSheetDialog optionsSheet;

    private Button sendButton, receiveButton;
    private PopupMenu popupMenu;
    /**
     * sendMode tells onRequestPermissionsResult whether a granted request should open a picker
     * (true) or a receive screen (false), and contactMode switches both sheet buttons to the
     * contact screens; the sheet's dismiss listener sets both back to false.
     */
    private boolean sendMode = false, contactMode = false;
    /**
     * Holds "image", "video", "audio" or "file" for a category tapped, or "none" for received
     * files; it is null until a category button sets it, and the send path compares it with
     * equals.
     */
    private String selectedType;
    /**
     * Name of the folder that createTransferDirectory makes under the external storage root.
     */
    private String folderName = "Transfer Data";
    private File transferDir;
    private AnalyticsTracker tracker;
    private Toolbar toolbar;



    /**
     * Points transferDir at the folder under the external storage root and creates it, with any
     * missing parents, when absent. Each path that opens a transfer or received-files screen calls
     * this only after the storage permissions are confirmed.
     */
    private void createTransferDirectory() {
        transferDir = new File(android.os.Environment.getExternalStorageDirectory(), folderName);
        if (!transferDir.exists()) {
            transferDir.mkdirs();
        }
    }

    /**
     * Must run after setContentView; the menu button is looked up inside the toolbar, the other
     * buttons in the whole layout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so the action bar exists here.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setElevation(super.getResources().getDimension(R.dimen._5sdp));
        menuButton = toolbar.findViewById(R.id.menu_button);
        contactsButton = findViewById(R.id.contacts_button);
        photosButton = findViewById(R.id.photos_button);
        filesButton = findViewById(R.id.files_button);
        videosButton = findViewById(R.id.videos_button);
        audiosButton = findViewById(R.id.audios_button);
        receivedFilesButton = findViewById(R.id.received_files_buttons);
    }

    /**
     * Builds a new send/receive sheet and points its buttons at this activity, but does not show
     * it; each caller decides that.
     */
    private void showOptionsSheet() {
        View optionSheetView = getLayoutInflater().inflate(R.layout.layout_action_option_modal_sheet, null);
        optionsSheet = new BottomSheetDialog(FileTransferMainActivity.this);
        optionsSheet.setContentView(optionSheetView);

        // Clearing both flags here means the next tap starts from neutral, so a send or receive
        // tap after a dismissed contacts sheet takes the media path.
        optionsSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendMode = false;
                contactMode = false;
            }
        });

        // These buttons live in the sheet's inflated layout, so they are found through the dialog
        // after setContentView, not through the activity.
        sendButton = optionsSheet.findViewById(R.id.send_button);
        receiveButton = optionsSheet.findViewById(R.id.receive_button);

        sendButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);


    }

    /**
     * Shows an explanation only while coarse location is still missing. Allow requests it again
     * with code 1, so a grant comes back as a one-item result that counts as all allowed, and
     * onRequestPermissionsResult carries on with the pending send, receive or contacts action.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertBuilder =
                    new AlertDialog.Builder(FileTransferMainActivity.this, R.style.MyCustomDialog);
            alertBuilder.setTitle("Coarse Location Access Permission Required");
            alertBuilder.setMessage("This app requires coarse location access permission in order to access your" +
                    " coarse location in order to maximize the wifi direct capabilities.");
            alertBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // requestPermissions is an Activity method only from API 23, hence the guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            });
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows an explanation dialog when reading contacts is not granted. Allow requests read and
     * write contacts with code 2, a result onRequestPermissionsResult takes no action on, so
     * nothing opens on its own after that grant.
     */
    private void requestContactsPermission() {


        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertBuilder =
                    new AlertDialog.Builder(this, R.style.MyCustomDialog);
            alertBuilder.setTitle("Contacts Read/Write Permission Required");
            alertBuilder.setMessage("This app requires read/write contacts permission in order to load contacts device " +
                    "to send or receive them.");
            alertBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, 2);
                }
            });
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Same pattern for storage: the Allow button requests write storage with code 2, and nothing
     * opens on its own after the result.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertBuilder =
                    new AlertDialog.Builder(this, R.style.MyCustomDialog);
            alertBuilder.setTitle("Storage Read/Write Permission Required");
            alertBuilder.setMessage("This app requires read/write storage permission in order to load files from the memory " +
                    "to send or receive them.");
            alertBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            });
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Category buttons set selectedType and contactMode before showing the sheet; the sheet's send
     * and receive buttons read that state to decide which screen to start.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                popupMenu.show();
                break;
            // In contact mode the contact permissions were already checked before the sheet was
            // shown, so the contact receive screen opens without another check.
            case R.id.receive_button:
                if (contactMode) {
                    contactMode = false;
                    Intent intent = new Intent(FileTransferMainActivity.this, ContactReceiveActivity.class);
                    startActivity(intent);
                    if (optionsSheet != null && optionsSheet.isShowing()) {
                        optionsSheet.dismiss();
                        break;
                    }
                    break;
                }

                // Cleared before a possible request so that a later grant opens
                // FileReceiveActivity rather than a picker.
                sendMode = false;
                // Needs read storage, write storage and coarse location; if any one is missing,
                // all three are requested together with code 1, and the screen opens only after
                // the result comes back.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    createTransferDirectory();
                    Intent intent = new Intent(FileTransferMainActivity.this, FileReceiveActivity.class);
                    startActivity(intent);
                    // Dismissing the sheet after the new screen starts also clears both mode flags
                    // through the dismiss listener.
                    if (optionsSheet != null && optionsSheet.isShowing()) {
                        optionsSheet.dismiss();
                        break;
                    }
                }
                break;
            case R.id.send_button:
                if (contactMode) {
                    contactMode = false;
                    Intent intent = new Intent(FileTransferMainActivity.this, ContactPickerActivity.class);
                    startActivity(intent);
                    if (optionsSheet != null && optionsSheet.isShowing()) {
                        optionsSheet.dismiss();
                        break;
                    }
                    break;
                }

                // Set before the permission check so that, if a request is made,
                // onRequestPermissionsResult knows to open the picker for selectedType.
                sendMode = true;


                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    createTransferDirectory();
                    // The picker follows the category tapped before the sheet opened; a value
                    // outside the four names starts nothing.
                    if (selectedType.equals("image")) {
                        // search for the images on the memory
                        Intent intent = new Intent(FileTransferMainActivity.this, ImagePickerActivity.class);
                        startActivity(intent);
                        if (optionsSheet != null && optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                            break;
                        }
                    } else if (selectedType.equals("file")) {
                        Intent intent = new Intent(FileTransferMainActivity.this, FilePickerActivity.class);
                        startActivity(intent);
                        if (optionsSheet != null && optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                            break;
                        }
                    } else if (selectedType.equals("video")) {
                        Intent intent = new Intent(FileTransferMainActivity.this, VideoPickerActivity.class);
                        startActivity(intent);
                        if (optionsSheet != null && optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                            break;
                        }
                    } else if (selectedType.equals("audio")) {
                        Intent intent = new Intent(FileTransferMainActivity.this, AudioPickerActivity.class);
                        startActivity(intent);
                        if (optionsSheet != null && optionsSheet.isShowing()) {
                            optionsSheet.dismiss();
                            break;
                        }
                    }
                }
                break;

            case R.id.photos_button:
                tracker.logEvent("Images Menu Button", "Button Tapped");
                contactMode = false;
                selectedType = "image";
                showOptionsSheet();
                // showOptionsSheet has just replaced the field with a dialog that is not yet
                // showing, so the first branch is the one that runs.
                if (optionsSheet != null && !optionsSheet.isShowing()) {
                    optionsSheet.show();
                    break;
                } else if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                    break;
                }
                break;
            case R.id.videos_button:
                tracker.logEvent("Videos Menu Button", "Button Tapped");
                contactMode = false;
                selectedType = "video";
                showOptionsSheet();
                if (optionsSheet != null && !optionsSheet.isShowing()) {
                    optionsSheet.show();
                    break;
                } else if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                    break;
                }

                break;
            case R.id.received_files_buttons:
                tracker.logEvent("Received Files Menu Button", "Button Tapped");
                contactMode = false;
                // "none" marks the received-files path, which onRequestPermissionsResult checks
                // when sendMode is false.
                selectedType = "none";
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    createTransferDirectory();
                    Intent intent = new Intent(FileTransferMainActivity.this, ReceivedFilesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.contacts_button:
                tracker.logEvent("Contacts Menu Button", "Button Tapped");
                // Set before the permission check so that a later grant reopens the sheet in
                // contact mode instead of starting a screen.
                contactMode = true;
                // Requests read contacts, coarse location and write contacts in that order, and
                // onRequestPermissionsResult relies on that order when it maps denials to dialogs.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CONTACTS}, 1);
                } else {
                    showOptionsSheet();
                    if (optionsSheet != null && !optionsSheet.isShowing()) {
                        optionsSheet.show();
                        break;
                    } else if (optionsSheet != null && optionsSheet.isShowing()) {
                        optionsSheet.dismiss();
                        break;
                    }
                }
                break;
            case R.id.audios_button:
                tracker.logEvent("Audios Menu Button", "Button Tapped");
                contactMode = false;
                selectedType = "audio";
                showOptionsSheet();
                if (optionsSheet != null && !optionsSheet.isShowing()) {
                    optionsSheet.show();
                    break;
                } else if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                    break;
                }

                break;
            case R.id.files_button:
                tracker.logEvent("Files Menu Button", "Button Tapped");
                contactMode = false;
                selectedType = "file";
                showOptionsSheet();
                if (optionsSheet != null && !optionsSheet.isShowing()) {
                    optionsSheet.show();
                    break;
                } else if (optionsSheet != null && optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                    break;
                }
                break;
        }
    }

    /*
            for any callback triggered upon dismissal of the granted permission pop up
            we check the requested permission and perform the appropriate action.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Start values: 2 matches neither PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1), so a
        // slot that is not filled below triggers no dialog.
        int[] grantRes = {2, 2, 2};
        switch (requestCode) {
            case 1:
                // Ends true only if every result is granted; an empty results array leaves it
                // false. At the first denial the results, up to three, are copied into grantRes in
                // order and the loop stops; results {0, -1, 0} give grantRes {0, -1, 0}.
                boolean isAllAllowed = false;
                for (int grant : grantResults) {
                    if (grant == PackageManager.PERMISSION_GRANTED) {
                        isAllAllowed = true;
                    } else {
                        isAllAllowed = false;
                        for (int index = 0; index < grantRes.length && index < grantResults.length; index++) {
                            grantRes[index] = grantResults[index];
                        }
                        break;
                    }
                }
                // On a full grant the action that caused the request runs again from the stored
                // flags: contact mode shows the sheet, send mode opens the picker for
                // selectedType, and otherwise "none" opens received files while any other value
                // opens the receive screen.
                if (isAllAllowed) {
                    createTransferDirectory();
                    if (contactMode) {
                        showOptionsSheet();
                        if (optionsSheet != null && !optionsSheet.isShowing()) {
                            optionsSheet.show();
                            break;
                        } else if (optionsSheet == null || !optionsSheet.isShowing()) {
                            break;
                        }
                    } else if (sendMode) {
                        if (selectedType.equals("image")) {
                            // search for the images on the memory
                            Intent intent = new Intent(FileTransferMainActivity.this, ImagePickerActivity.class);
                            startActivity(intent);
                            if (optionsSheet == null || !optionsSheet.isShowing()) {
                                break;
                            }
                        } else if (selectedType.equals("file")) {
                            Intent intent = new Intent(FileTransferMainActivity.this, FilePickerActivity.class);
                            startActivity(intent);
                            if (optionsSheet == null || !optionsSheet.isShowing()) {
                                break;
                            }
                        } else if (selectedType.equals("video")) {
                            Intent intent = new Intent(FileTransferMainActivity.this, VideoPickerActivity.class);
                            startActivity(intent);
                            if (optionsSheet == null || !optionsSheet.isShowing()) {
                                break;
                            }
                        } else if (selectedType.equals("audio")) {
                            Intent intent = new Intent(FileTransferMainActivity.this, AudioPickerActivity.class);
                            startActivity(intent);
                            if (optionsSheet == null || !optionsSheet.isShowing()) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        if (selectedType.equals("none")) {
                            Intent intent = new Intent(FileTransferMainActivity.this, ReceivedFilesActivity.class);
                            startActivity(intent);
                            break;
                        } else {
                            Intent intent = new Intent(FileTransferMainActivity.this, FileReceiveActivity.class);
                            startActivity(intent);
                            if (optionsSheet == null || !optionsSheet.isShowing()) {
                                break;
                            }
                        }
                    }
                    // Reached only when a screen was started while the sheet is still showing; the
                    // earlier breaks skip this in every other case.
                    optionsSheet.dismiss();
                } else {
                    // Contacts example: results {0, -1, 0} leave slots 0 and 2 granted and slot 1
                    // denied, so only the location dialog appears.
                    if (contactMode) {
                        // Contacts ask for read contacts, location, write contacts, in that order.
                        if (grantRes[0] == PackageManager.PERMISSION_DENIED ||
                                grantRes[2] == PackageManager.PERMISSION_DENIED) {
                            requestContactsPermission();
                            break;
                        } else if (grantRes[1] == PackageManager.PERMISSION_DENIED)
                            requestLocationPermission();
                        break;
                    } else {
                        // Storage requests list read storage, write storage and coarse location in
                        // that order; results {0, 0, -1} leave only slot 2 denied and bring up the
                        // location dialog.
                        if (grantRes[0] == PackageManager.PERMISSION_DENIED ||
                                grantRes[1] == PackageManager.PERMISSION_DENIED) {
                            requestStoragePermission();
                            break;
                        } else if (grantRes[2] == PackageManager.PERMISSION_DENIED)
                            requestLocationPermission();
                        break;
                    }
                }
                break;
            // Code 2 comes from the storage and contacts explanation dialogs, and no follow-up
            // action is taken for it.
            case 2:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews looks up views, and the buttons
        // must exist before listeners are attached. contentLayout is a field inherited from
        // BannerAdActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filetransfer_main);
        tracker = new AnalyticsTracker(this);

        // The instance is not kept; only its construction runs here.
        new TransferPrefs(this);

        initViews();

        //configure ads
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);

        contactsButton.setOnClickListener(this);
        photosButton.setOnClickListener(this);
        filesButton.setOnClickListener(this);
        videosButton.setOnClickListener(this);
        audiosButton.setOnClickListener(this);
        receivedFilesButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        /* we inflate the menu and add its listener */
        popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenuClickListener());

        tracker.trackScreen(this, "Home Screen");

    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard on the way out. When no view has focus, getCurrentFocus returns
        // null, and the NullPointerException that follows is caught and printed so the app does
        // not crash.
        super.onDestroy();
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This is a popup menu listener class for the menu button.
     */
    private class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Handles the about, rate and share entries; the rate and share entries use a store
         * address built from this app's package name. Any item, known or not, is reported as
         * handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.about_us:
                    tracker.logEvent("About_Us", "Menu_Tapped");
                    Intent aboutIntent = new Intent(FileTransferMainActivity.this, AboutUsActivity.class);
                    startActivity(aboutIntent);
                    return true;
                case R.id.rate_us:
                    tracker.logEvent("Rate_US", "Menu_Tapped");
                    Intent rateUs = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(rateUs);
                    return true;
                case R.id.share:
                    tracker.logEvent("Share", "Menu_Tapped");
                    String downloadLink = "Make your life easy and move data swiftly through \"Transfer Data\" App. " +
                            "download it for free Link:\n" +
                            "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, downloadLink);
                    // createChooser shows the app picker even when a default app for sharing text
                    // is set.
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                    return true;
                default:
                    break;
            }
            return true;
        }
    }

}
