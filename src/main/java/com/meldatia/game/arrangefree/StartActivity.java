/*
 * Shows a splash screen whose title image is sized from the display, then opens ArrangeActivity.
 * When the activity is started by an ACTION_SEND share of an image, it first needs
 * write-external-storage permission. With permission, the shared image's path goes into the next
 * intent as the "SHARED_IMAGE" extra. If permission has to be requested, the timed launch is
 * skipped, and onRequestPermissionsResult loads the image when granted and starts the next screen
 * itself. incomingIntent and nextIntent carry state between onCreate, loadSharedImage and that
 * callback.
 */
package com.meldatia.game.arrangefree;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StartActivity extends Activity{
    private Intent incomingIntent;
    private Intent nextIntent;
    /**
     * Matches the permission reply in onRequestPermissionsResult to the request made in
     * checkStoragePermission.
     */
    final int PERMISSION_REQUEST_CODE = 100;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSharedPreferences("com.meldatia.game.arrangefree.prefs", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_start);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        View titleView = findViewById(R.id.imgTitle);
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        // The title takes three quarters of the shorter screen side, e.g. a 1080x1920 display
        // gives a width of 810 pixels.
        layoutParams.width = 3 * minSize / 4;
        titleView.setLayoutParams(layoutParams);

        // Starts true so ordinary launches go straight to the delayed start; it becomes false only
        // when a permission request is pending.
        boolean isStorageGranted = true;
        incomingIntent = getIntent();
        String action = incomingIntent.getAction();
        String type = incomingIntent.getType();

        nextIntent = new Intent(this, ArrangeActivity.class);
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                isStorageGranted = checkStoragePermission();
                // The image is loaded before the delayed start is posted, so the extra is already
                // set when nextIntent is started.
                if (isStorageGranted) loadSharedImage();
            }
        }
        if (isStorageGranted) {
            // The 500 ms delay keeps the splash visible, and finish removes it from the back
            // stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(nextIntent);
                    finish();
                }
            }, 500L);
        }

    }

    private void loadSharedImage() {

        // A null EXTRA_STREAM leaves nextIntent without an image extra.
        Uri imageUri = incomingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String res = "";
            // Content URIs are copied into a local file so the puzzle can load them by path
            if (imageUri.toString().startsWith("content://")) {
                try {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    InputStream is = resolver.openInputStream(imageUri);
                    String SDKDIR = Environment.getExternalStorageDirectory().toString() + "/slidepuzzle";
                    File sdk = new File(SDKDIR);
                    if (!sdk.exists()) {
                        sdk.mkdirs();
                    }
                    // Each share overwrites the same fixed file, so any earlier copy is deleted
                    // first.
                    File of = new File(Environment.getExternalStorageDirectory().toString(), "extfile" + ".jpg");
                    try {
                        of.delete();
                    } catch (Exception e) {
                    }
                    FileOutputStream ofStream = new FileOutputStream(of);
                    byte[] buff = new byte[1024];
                    int len = 0;
                    try {
                        // Copies the stream in 1 KB chunks until read returns no more bytes.
                        while ((len = is.read(buff)) > 0) {
                            ofStream.write(buff, 0, len);
                        }
                    } finally {
                        ofStream.close();
                        is.close();
                    }
                    res = of.getAbsolutePath();
                } catch (Exception ex) {
                }

            } else {
                // Other URIs are turned into a file path by UriPathResolver instead of being
                // copied.
                res = UriPathResolver.getPath(this, imageUri);
            }

            // A null or empty path means ArrangeActivity opens without a shared image.
            if ((res != null) && (!res.isEmpty()))
                nextIntent.putExtra("SHARED_IMAGE", res);

        }
    }

    /**
     * Returns true only if permission is already held; otherwise it starts the asynchronous
     * request and returns false.
     */
    boolean checkStoragePermission() {

        boolean result = false;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as with an interrupted request, is treated as a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    loadSharedImage();
                }
                else {
                    Toast.makeText(context, "Permission denied. Some functions may not work correctly.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        // The next screen opens whatever the outcome or request code, because onCreate skipped its
        // own launch.
        startActivity(nextIntent);
        finish();
    }
}
