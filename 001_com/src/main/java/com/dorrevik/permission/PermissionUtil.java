/*
 * Checks runtime permissions and requests them for one activity, set up through Builder. request
 * drops the permissions already granted, can first explain itself in a dialog, and then adds a
 * headless RequestFragment that calls requestPermissions. The answer comes back through onResult,
 * which works out isSuccess and isNeverAsk and, when needed, offers the app's settings page before
 * reporting.
 */
package com.dorrevik.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: whether one is declared or granted, and a request that can explain itself first
 * (showRequest) and send the user to the app's settings when a permission was denied for good
 * (showSetting). The result reaches RequestPermissionListener.callback(isSuccess, isNeverAsk).
 */
public class PermissionUtil {
    private static final String FRAGMENT_TAG = "dcn_permission_request";
    /**
     * Checked in RequestFragment so that results for other request codes are ignored.
     */
    private static final int REQUEST_CODE = 0x7e01;

    public interface RequestPermissionListener {
        void callback(boolean isSuccess, boolean isNeverAsk);
    }

    /**
     * Checks against this process's pid and uid, so it reflects what the running app holds.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the manifest lists the permission; a missing package or no requested
     * permissions gives false.
     */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private final Builder config;

    private PermissionUtil(Builder config) {
        this.config = config;
    }

    /**
     * Needs Builder.with to have set the activity. Only permissions not yet granted are asked for:
     * asking for camera and storage with camera already granted requests storage alone.
     */
    public void request(String reason, String[] permissions, final RequestPermissionListener listener) {
        final Activity activity = config.activity;
        final List<String> lacking = new ArrayList<>();
        for (String p : permissions) {
            if (!isPermissionGranted(activity, p)) {
                lacking.add(p);
            }
        }
        if (lacking.isEmpty()) {
            listener.callback(true, false);
            return;
        }
        // Before API 23 a missing permission cannot be asked for at run time, so the request fails
        // without the never-ask flag.
        if (Build.VERSION.SDK_INT < 23) {
            listener.callback(false, false);
            return;
        }
        // Runs either at once or from the dialog's confirm button. The fragment's fields are set
        // before it is added, so its onCreate can request immediately.
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = lacking.toArray(new String[0]);
                fragment.util = PermissionUtil.this;
                fragment.listener = listener;
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        };
        if (config.showRequest) {
            // Declining the explanation reports failure without never-ask, and nothing is asked.
            showDialog(reason, config.cancelBtnText, config.ensureBtnText, ask, new Runnable() {
                @Override
                public void run() {
                    listener.callback(false, false);
                }
            });
        } else {
            ask.run();
        }
    }

    private void showDialog(String msg, String cancel, String ensure, final Runnable onEnsure, final Runnable onCancel) {
        // A null message shows empty text, and the colour span covers the whole text.
        SpannableString text = new SpannableString(msg == null ? "" : msg);
        if (config.msgColor != -1) {
            text.setSpan(new ForegroundColorSpan(config.msgColor), 0, text.length(), 0);
        }
        // Not cancelable, so the dialog ends only through one of its two buttons, and each button
        // runs its Runnable.
        new AlertDialog.Builder(config.activity)
                .setMessage(text)
                .setCancelable(false)
                .setNegativeButton(cancel, (d, w) -> onCancel.run())
                .setPositiveButton(ensure, (d, w) -> onEnsure.run())
                .show();
    }

    void onResult(String[] permissions, int[] grantResults, final RequestPermissionListener listener) {
        final Activity activity = config.activity;
        // Starts true only when there are results; an empty array counts as denied.
        boolean granted = grantResults.length > 0;
        boolean neverAsk = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denied permission with no rationale to show marks the request as never-ask;
                // one such permission is enough.
                if (Build.VERSION.SDK_INT >= 23 && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        // For example, one permission granted and one denied for good give granted false and
        // neverAsk true, which brings up the settings offer when showSetting is on.
        if (!granted && neverAsk && config.showSetting) {
            showDialog(config.settingMsg, config.settingCancelText, config.settingEnsureText, new Runnable() {
                @Override
                public void run() {
                    // Opens this app's details page in system settings. The result is still
                    // reported as a failure, because the grant is not checked again here.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    listener.callback(false, true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    listener.callback(false, true);
                }
            });
            return;
        }
        // Otherwise the flags are reported as computed; a plain denial gives (false, false).
        listener.callback(granted, neverAsk);
    }

    /** A headless fragment that asks for the permissions and receives the answer. */
    public static class RequestFragment extends Fragment {
        /**
         * Set by request before the fragment is added; they are not restored after re-creation.
         */
        String[] permissions;
        PermissionUtil util;
        RequestPermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A re-created fragment has no permissions, so it removes itself without asking or
            // reporting.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Removes itself first, then hands the answer to the PermissionUtil that created it.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            util.onResult(perms, grantResults, listener);
        }
    }

    /**
     * Both dialogs are on by default with the texts below; with must be called, since request
     * reads the activity.
     */
    public static class Builder {
        private Activity activity;
        private boolean showRequest = true;
        private boolean showSetting = true;
        private String cancelBtnText = "取消";
        private String ensureBtnText = "确定";
        private int msgColor = -1;
        /**
         * Has no default, so the settings dialog shows empty text unless this is set.
         */
        private String settingMsg;
        private String settingCancelText = "取消";
        private String settingEnsureText = "确定";

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setShowRequest(boolean showRequest) {
            this.showRequest = showRequest;
            return this;
        }

        public Builder setShowSetting(boolean showSetting) {
            this.showSetting = showSetting;
            return this;
        }

        public Builder setCancelBtnText(String text) {
            this.cancelBtnText = text;
            return this;
        }

        public Builder setEnsureBtnText(String text) {
            this.ensureBtnText = text;
            return this;
        }

        /** The message colour; -1 keeps the dialog's own. */
        public Builder setMsgColor(int color) {
            this.msgColor = color;
            return this;
        }

        public Builder setSettingMsg(String msg) {
            this.settingMsg = msg;
            return this;
        }

        public Builder setSettingCancelText(String text) {
            this.settingCancelText = text;
            return this;
        }

        public Builder setSettingEnsureText(String text) {
            this.settingEnsureText = text;
            return this;
        }

        public PermissionUtil build() {
            return new PermissionUtil(this);
        }
    }
}
