/*
 * Takes an image by file path or content Uri, crops the largest centred square from it, and shows
 * that square above two buttons. The confirm button writes the square as a JPEG into app-private
 * storage and returns the file's path to the caller. startActivity launches the activity for a
 * result. onCreate decodes and crops the image and keeps the square in the cropped field, which
 * save later compresses. A failed load or a write IOException both end with RESULT_CANCELED.
 */
package com.tortatix.wulin.qcloud.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the centred square of a picked image; "确定" saves it and returns its path as the extra
 * "crop_image", "取消" returns RESULT_CANCELED. The image comes from the path when it is readable,
 * else from the Uri.
 */
public class CropImageActivity extends Activity {
    private static final String TAG = "WULIN_CropImage";
    public static final String EXTRA_PATH = "image_path";
    public static final String EXTRA_URI = "image_uri";
    public static final String EXTRA_RESULT = "crop_image";

    /**
     * Set in onCreate before the buttons exist, so save always finds it non-null.
     */
    private Bitmap cropped;

    /**
     * The caller's onActivityResult receives requestCode. Either path or uri may be null, but if
     * both are missing or undecodable the activity cancels at once.
     */
    public static void startActivity(Activity activity, String path, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = load(getIntent().getStringExtra(EXTRA_PATH), (Uri) getIntent().getParcelableExtra(EXTRA_URI));
        // Nothing decodable: the activity cancels before any view is built.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A 1200x800 image gives side 800, an x offset of (1200-800)/2 = 200 and a y offset of 0,
        // so columns 200 to 999 are kept.
        int side = Math.min(source.getWidth(), source.getHeight());
        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        // A height of 0 with weight 1 lets the image take all the space the button row leaves.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        // The file name is fixed, so each save overwrites the previous crop.
        File out = new File(getFilesDir(), "crop_image.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality is 95 out of 100.
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            // The path is returned only after the JPEG bytes have been flushed to the file.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, out.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            setResult(RESULT_CANCELED);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // finish runs after close on both success and failure, so whichever result was set above
        // is delivered.
        finish();
    }

    private Bitmap load(String path, Uri uri) {
        // The path takes priority; an unreadable or undecodable file falls through to the Uri.
        if (path != null && new File(path).canRead()) {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null) return b;
        }
        if (uri != null) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(uri);
                // decodeStream gives null for content that is not an image, and onCreate treats
                // that as a load failure.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }
}
