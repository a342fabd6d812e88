/*
 * Shows a newly registered account's name and password in a dialog. Pressing the enter-game button
 * saves the user to the local database and captures the main content as an image. That image goes
 * both to an app-specific folder and to the shared image gallery. The fragment then closes and
 * notifies the listener. The user travels through the fragment arguments set by open and is read
 * in onActivityCreated, so the button handler depends on that step having run.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NameRegisterSuccessFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_USER = "key_user";

    private View mContentView;

    private TextView txtAccount;
    private TextView txtPassword;
    private Button btnEnterGame;

    private View mainContentView;

    private OnFragmentClosedListener mOnFragmentClosedListener;

    private UserTO mUser;

    public interface OnFragmentClosedListener {
        void onFragmentClosed(String fragmentName);
    }

    /**
     * A null activity returns without showing anything, and the listener is then never called; if
     * show returns null, the listener is not attached.
     */
    public static void open(Activity activity, UserTO userTO, OnFragmentClosedListener onFragmentClosedListener) {
        if (activity == null)
            return;

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, userTO);
        Bundle arguments = new Bundle();
        arguments.putInt("KEY_POSITION", 0);
        NameRegisterSuccessFragment pFrg = (NameRegisterSuccessFragment) show(activity, NameRegisterSuccessFragment.class,
                args, arguments);
        if (pFrg != null) {
            pFrg.setOnFragmentClosedListener(onFragmentClosedListener);
        }
    }

    public void setOnFragmentClosedListener(OnFragmentClosedListener onFragmentClosedListener) {
        this.mOnFragmentClosedListener = onFragmentClosedListener;
    }

    public NameRegisterSuccessFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once without a parent, and that cached view is reused on later
        // calls.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_register_success_fragment, null);
        }

        // Runs on every call, so the field references and the click listener are bound again to
        // the same cached views.
        setupView();
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by this point, so the text views are bound. The user must
        // have been stored under KEY_USER, as open does.
        mUser = getArguments().getParcelable(KEY_USER);

        txtAccount.setText(mUser.getUsername());
        txtPassword.setText(mUser.getPassword());

        // The dialog gets a fixed width from resources, and its height wraps the content.
        int width = (int) mPluginContext.getResources().getDimension(R.dimen.dcn_dialog_common_width);
        if (getDialog() != null) {
            Log.d("sdkplugin", "fix fragment width to " + width);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setupView() {
        mainContentView = mContentView.findViewById(R.id.dcn_main_content);
        txtAccount = (TextView) mContentView.findViewById(R.id.dcn_account_value);
        txtPassword = (TextView) mContentView.findViewById(R.id.dcn_pwd_value);
        btnEnterGame = (Button) mContentView.findViewById(R.id.dcn_enter_game);
        btnEnterGame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_enter_game) {
            StatUtil.logStatEvent(mContext, "C051");
            // The order matters: the user is saved first, then the screenshot is taken while the
            // view is still laid out, and only then does the fragment finish and notify the
            // listener.
            DatabaseUtil.getInstance(mContext).saveUser(mUser);
            saveScreenshot();
            finish();
            if (mOnFragmentClosedListener != null) {
                mOnFragmentClosedListener.onFragmentClosed("NameRegisterSuccessFragment");
            }
        }
    }

    private void saveScreenshot() {
        // If the drawing cache is still null, the view is drawn by hand into a new bitmap of its
        // measured size.
        mainContentView.setDrawingCacheEnabled(true);
        mainContentView.buildDrawingCache();
        Bitmap bmp = mainContentView.getDrawingCache();

        if (bmp == null) {//getDrawingCache可能返回null
            Log.e("NameRegFragment","getDrawingCache == null !");
            bmp = Bitmap.createBitmap(mainContentView.getMeasuredWidth(),
                    mainContentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            mainContentView.draw(c);
        }

        File file = mContext.getExternalFilesDir("dorrevik/memo");
        if (!file.exists()) {
            // Creates the app-specific folder and any missing parents when it does not exist yet.
            file.mkdirs();
        }
        File nomedia = new File(file, ".nomedia");
        if (!nomedia.exists()) {//当前文件夹创建一个.nomedia的空文件,不扫描
            try {
                // If creating the marker file fails, the error is only logged and the save goes
                // on.
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The name has the form <username>_<millis>, and the same base name is reused for the
        // gallery entry.
        String fileName = mUser.getUsername() + "_" + System.currentTimeMillis();
        File updateFile = new File(file, fileName + ".png");
        try {
            // Any existing file with this name is replaced. Failures are only logged, and the
            // stream is still opened afterwards.
            if (updateFile.exists()) {
                updateFile.delete();
            }
            updateFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(updateFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The gallery copy is attempted whatever happened with the local file.
        saveToGallery(bmp, fileName);
    }

    /** 保存到相册 */
    private void saveToGallery(Bitmap bmp, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.Media.TITLE, fileName);

        // On Android Q and later, the entry goes under Pictures and is marked pending, which hides
        // it until the data is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);//写文件
        }

        Uri uri = null;
        try {
            uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("save to gallery " + uri);
        if (uri == null) {
            return;
        }

        OutputStream os = null;
        // Stays false unless compress reports success, and is reset if closing the stream fails,
        // so a failed flush still counts as a failed write.
        boolean written = false;
        try {
            os = mContext.getContentResolver().openOutputStream(uri, "w");
            written = bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    written = false;
                    e.printStackTrace();
                }
            }
        }

        if (!written) {
            try {
                mContext.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Clearing the pending flag makes the image visible; this runs only after a complete write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Clearing the values first makes the update change only IS_PENDING.
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            mContext.getContentResolver().update(uri, contentValues, null, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        // Dims the content behind the dialog to half strength.
        return 0.5f;
    }
}
