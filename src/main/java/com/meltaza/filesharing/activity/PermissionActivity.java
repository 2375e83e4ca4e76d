/*
 * Gates entry to FileManagerActivity on storage permission. A flag in PermissionPrefs, set once
 * Dexter reports read and write storage both granted, lets later launches skip straight to the
 * file manager. Otherwise the screen waits for a tap on the allow image before it starts the
 * check, and the rationale callback stores false before letting the system request go on.
 */
package com.meltaza.filesharing.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PermissionPrefs;

import com.velvatra.dir.android.activities.FileManagerActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    ImageView allowImage;

    /**
     * Asks for read and write external storage together; Dexter reports the combined outcome to
     * the listener below once the system dialog, if one is needed, has been answered.
     */
    private void checkPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Dexter calls this for every completed check, whether granted or denied.
                        // Only a full grant sets the flag and opens FileManagerActivity.
                        if (report.areAllPermissionsGranted()) {
                            PermissionPrefs.setPermissionEnabled(getApplicationContext(), true);
                            // This screen is not finished here, so it stays below the file manager
                            // on the back stack.
                            startActivity(new Intent(PermissionActivity.this, FileManagerActivity.class));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission,
                                                                   PermissionToken token) {
                        // Only the stored flag changes here. No rationale is shown; the request
                        // goes on to the system dialog.
                        PermissionPrefs.setPermissionEnabled(getApplicationContext(),false);
                        token.continuePermissionRequest();
                    }
                }).check();
    }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // A user who has been through the permission request goes straight on.
         if (PermissionPrefs.isPermissionEnabled(this)) {
             // finish and return keep the permission layout from being set up behind the file
             // manager.
             startActivity(new Intent(this, FileManagerActivity.class));
             finish();
             return;
         }
         setContentView(R.layout.activity_permission);
         allowImage = findViewById(R.id.iv_permission_allow);
         allowImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 checkPermissions();
             }
         });

    }
    /**
     * Opens the privacy policy page in whichever app handles the link. If none does, startActivity
     * throws and the toast appears instead.
     */
    public void privacy_policy_link(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try{intent.setData(Uri.parse("http://policy.example/2018/06/privacy-policy.html"));
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(this,"No App is installed for this purpose",Toast.LENGTH_SHORT).show();
        }
    }

}
