/*
 * Runs Android runtime-permission requests and turns each batch into one boolean callback.
 * requestPermissions drops permissions that are already granted, records the rest under a
 * generated request code, and asks the system. onRequestPermissionsResult re-checks each
 * permission; for a denial the system dialog can no longer fix, it offers a dialog leading to the
 * matching settings screen. Settings screens are tracked in a second map keyed by activity request
 * code, and onActivityResult feeds their re-check back into the same batch. The batch callback
 * fires when every permission has reported, with true only if all were granted.
 */
package com.tortatix.wulin.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.brimemex.wlwz.R;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionModule extends ModuleBase {
    private final String TAG = "WULIN_" + this.getClass().getSimpleName();
    /**
     * Starting value of both request-code counters; because the counters are pre-incremented, the
     * first permission request code is 1.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 0;
    /**
     * Modulus applied to the settings-screen counter in generateResultRequestCode.
     */
    public static final int REQUEST_CODE_DELTA = 12078;
    public static final int WRITE_SETTING_REQUEST_CODE = 12678;
    public static final int DRAW_OVERLAY_REQUEST_CODE = 12578;
    public static final int APPLICATION_DETAILS_SETTING_CODE = 12778;
    private int permissionCallbackID = MY_PERMISSION_REQUEST_CODE;
    private int resultCallbackID = MY_PERMISSION_REQUEST_CODE;
    /**
     * Keyed by the code passed to ActivityCompat.requestPermissions; an entry is removed once its
     * callback has fired.
     */
    private Map<Integer, PermissionCallbackInfo> permissionCallbackMap = new HashMap<>();
    /**
     * Keyed by the startActivityForResult code; each entry ties one settings screen to the batch
     * it reports to.
     */
    private Map<Integer, ResultCallbackInfo> resultCallbackMap = new HashMap<>();

    public interface PermissionCallBack {
        void onComplete(boolean granted);
    }

    /**
     * permissions and tips are parallel lists read with the same index. granted starts true and is
     * ANDed with each report, while alreadCallbackCount counts reports until it reaches
     * permissions.size().
     */
    class PermissionCallbackInfo {
        int id = 0;
        public List<String> permissions;
        public PermissionCallBack callback;
        public boolean granted = true;
        public int alreadCallbackCount = 0;
        public List<String> tips;

        public PermissionCallbackInfo(int id, List<String> permissions, PermissionCallBack callback, List<String> tips) {
            this.id = id;
            this.permissions = permissions;
            this.callback = callback;
            this.tips = tips;
        }
    }

    /**
     * Links one launched settings screen to its permission and its owning batch, so the screen's
     * result counts toward that batch.
     */
    class ResultCallbackInfo {
        int id = 0;
        public String permission;
        public PermissionCallbackInfo permissionCallbackInfo;

        public ResultCallbackInfo(int id, String permission, PermissionCallbackInfo info) {
            this.id = id;
            this.permission = permission;
            this.permissionCallbackInfo = info;
        }
    }

    /**
     * Counts one report for a batch. Example with a batch of 2: a false report gives count 1 and
     * granted false, then returns. A later true report gives count 2; granted stays false, the
     * callback gets false, and the entry is removed. IDs not in the map are ignored, so a finished
     * batch cannot fire twice.
     */
    public void executePermissonCallbackByPermissionCallbackInfoID(int permissionCallbackInfoID, boolean granted) {
        PermissionCallbackInfo info = permissionCallbackMap.get(permissionCallbackInfoID);

        if (info == null) return;

        info.alreadCallbackCount++;
        info.granted &= granted;

        if (info.alreadCallbackCount < info.permissions.size()) return;

        info.callback.onComplete(info.granted);
        permissionCallbackMap.remove(permissionCallbackInfoID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + permissions.length
                + " grantResults:" + grantResults.length);

        if (isLessThanAndroid23()) return;

        if (permissions.length == 0 || grantResults.length != permissions.length) return;

        PermissionCallbackInfo info = permissionCallbackMap.get(requestCode);

        if (info == null) {
            Log.e(TAG, "onRequestPermissionsResult wrong requestCode");
            return;
        }

        // Loops over the module's filtered list rather than the system's arrays and re-reads each
        // state, so grantResults serves only the length check above and index i also picks the
        // matching tip.
        for (int i = 0; i < info.permissions.size(); i++) {
            String permission = info.permissions.get(i);
            boolean granted = checkPermission(permission);

            Log.d(TAG, "onRequestPermissionsResult permission:" + permission + " granted:" + granted);

            //用户未允许某权限申请，检测是否可以弹框说明，然后申请这个权限
            if (!granted) {
                Log.d(TAG, permission + " shouldShowRequestPermissionRationale: " + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));

                // granted is false here, so the dialog is offered for WRITE_SETTINGS,
                // SYSTEM_ALERT_WINDOW, or when no rationale can be shown. Any other denial is
                // counted at once.
                boolean showDialog = canShowRequestPermissionDialog(granted, permission);

                if (showDialog) {
                    showRequestPermissionDialog(info.tips.get(i), permission, new Util.CommonCallBack() {
                        @Override
                        public void onComplete() {
                            // Nothing is counted here; the settings screen's outcome arrives later
                            // through onActivityResult.
                            startRequestPermissionActivity(permission, info);
                        }
                    }, new Util.CommonCallBack() {
                        @Override
                        public void onComplete() {
                            // Declining counts the permission as denied, so the batch can still
                            // complete.
                            executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
                        }
                    });
                } else {
                    executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
                }
            } else {
                executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
            }
        }
    }

    public void startRequestPermissionActivityWithoutTips(final String permission, PermissionCallBack callback) {
        //不再询问为扩展功能，sdk23才支持
        if (isLessThanAndroid23()) return;

        // Goes straight to the settings screen for a single permission, skipping the system
        // dialog, under a new one-entry batch with an empty tips list.
        int permissionCallbackInfoID = generatePermiesionRequestCode();
        List<String> permissions = new ArrayList<>();
        List<String> tips = new ArrayList<>();

        // A null callback is replaced by a no-op, so
        // executePermissonCallbackByPermissionCallbackInfoID can always call onComplete.
        if (callback == null) {
            callback = new PermissionCallBack() {
                @Override
                public void onComplete(boolean isSuc) {

                }
            };
        }

        permissions.add(permission);
        PermissionCallbackInfo permissionCallbackInfo = new PermissionCallbackInfo(permissionCallbackInfoID, permissions, callback, tips);
        permissionCallbackMap.put(permissionCallbackInfoID, permissionCallbackInfo);
        // For a normal permission whose rationale can still be shown, this launches nothing.
        startRequestPermissionActivity(permission, permissionCallbackInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ResultCallbackInfo resultCallbackInfo = resultCallbackMap.get(requestCode);
        // Codes not in the map belong to other activity results and are ignored.
        if (resultCallbackInfo == null) return;

        // resultCode is not consulted; the permission state after returning from settings decides
        // the outcome.
        boolean granted = checkPermission(resultCallbackInfo.permission);
        Log.d(TAG, "onActivityResult permission:" + resultCallbackInfo.permission + " granted:" + granted);

        executePermissonCallbackByPermissionCallbackInfoID(resultCallbackInfo.permissionCallbackInfo.id, granted);
        // Removed after reporting, so each settings screen is counted once.
        resultCallbackMap.remove(requestCode);
    }

    public boolean isLessThanAndroid23() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    protected int checkSelfPermission(String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        } else if (!isLessThanAndroid23()) {
            // Apps targeting 23 or later ask the context directly with their own pid and uid.
            // Older targets go through PermissionChecker, which also takes app-op state into
            // account.
            return activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M ?
                    activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) : PermissionChecker.checkSelfPermission(activity, permission);
        } else {
            // Below API 23, permissions are granted at install time, so they are always reported
            // as granted.
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    public boolean checkPermission(String permission) {
        //修改系统设置和悬浮窗权限需单独判断
        if (permission.equals(Manifest.permission.WRITE_SETTINGS) && !isLessThanAndroid23())
            return Settings.System.canWrite(activity);
        else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW) && !isLessThanAndroid23())
            return Settings.canDrawOverlays(activity);

        //一般的权限统一方法处理
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissions(String[] permissions) {
        if (permissions == null)
            throw new IllegalArgumentException("permissions is null");

        // Stops at the first permission that is not granted. An empty array returns true.
        for (String s : permissions) {
            if (!checkPermission(s))
                return false;
        }

        return true;
    }

    private int generatePermiesionRequestCode() {
        int requestCode = 0;

        //超出低16位时归0
        if ((MY_PERMISSION_REQUEST_CODE + permissionCallbackID & 0xFFFF0000) != 0)
            permissionCallbackID = MY_PERMISSION_REQUEST_CODE;

        // The test above parses as (0 + permissionCallbackID) & 0xFFFF0000. From 0 the calls
        // return 1, 2, …. At 65535 the test is clear and 65536 is returned; the next call sees a
        // high bit, resets to 0 and returns 1.
        return ++permissionCallbackID + requestCode;
    }

    private int generateResultRequestCode(int permissionRequestCode) {
        int requestCode = permissionRequestCode;

        if (resultCallbackID == Integer.MAX_VALUE) {
            requestCode = 0;
        }

        resultCallbackID++;

        // Example: with resultCallbackID at 0 and base WRITE_SETTING_REQUEST_CODE 12678, the
        // counter becomes 1 and the result is 12678 + 1 % 12078 = 12679. Each call advances the
        // counter, so consecutive screens get different keys.
        return requestCode + resultCallbackID % REQUEST_CODE_DELTA;
    }

    public void requestPermission(String permission, String tip, PermissionCallBack callback) {
        requestPermissions(new String[]{permission}, new String[]{tip}, callback);
    }

    /**
     * Below API 23, or with null or empty permissions, the method returns without calling the
     * callback. When everything is already granted the callback gets true at once.
     */
    public void requestPermissions(final String permissions[], String tips[], PermissionCallBack callback) {
        Log.d(TAG, "checkPermission permission:" + permissions);

        if (isLessThanAndroid23()) {
            Log.d(TAG, "requestPermissions Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            return;
        }

        if (permissions == null || permissions.length <= 0) {
            Log.d(TAG, "permissions are null or empty");
            return;
        }

        // Checked before a code is generated, so no map entry is made when nothing needs asking.
        boolean granted = checkPermissions(permissions);

        if (granted) {
            Log.d(TAG, "all permissions are granted");
            if (callback != null) callback.onComplete(true);
            return;
        }

        int permissionCallbackInfoID = generatePermiesionRequestCode();

        if (callback == null) {
            callback = new PermissionCallBack() {
                @Override
                public void onComplete(boolean isSuc) {

                }
            };
        }

        // A null tips array becomes an array of nulls, which filterPermssions turns into "". A
        // non-null tips array must be at least as long as permissions.
        if (tips == null) {
            tips = new String[permissions.length];
        }

        List<String> permissionsNeedRequets = new ArrayList<>();
        List<String> tipsNeedRequets = new ArrayList<>();

        // Only permissions not yet granted enter the batch, so the count target equals the number
        // actually requested.
        filterPermssions(permissions, tips, permissionsNeedRequets, tipsNeedRequets);

        permissionCallbackMap.put(permissionCallbackInfoID,
                new PermissionCallbackInfo(permissionCallbackInfoID,
                        permissionsNeedRequets,
                        callback, tipsNeedRequets));
        // The generated ID returns as requestCode in onRequestPermissionsResult, which is how the
        // reply finds its batch.
        ActivityCompat.requestPermissions(activity,
                permissionsNeedRequets.toArray(new String[permissionsNeedRequets.size()]),
                permissionCallbackInfoID);
    }

    private void filterPermssions(String[] permissions, String[] tips, List<String> permissionsNeedRequets, List<String> tipsNeedRequets) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            // Granted entries are skipped together with their tip, keeping both output lists
            // aligned by index.
            if (checkPermission(permission)) continue;

            permissionsNeedRequets.add(permission);
            String tip = tips[i];

            if (tip == null) tip = "";

            tipsNeedRequets.add(tip);
        }
    }

    /**
     * Returns true only for a denied permission that is either one of the two special ones or one
     * with no rationale to show.
     */
    public boolean canShowRequestPermissionDialog(boolean granted, String permission) {
        if (granted) return false;
        else if (Manifest.permission.WRITE_SETTINGS.equals(permission) || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission))
            return true;
        else if (isUserSelectDontAskAgainOption(permission)) return true;

        return false;
    }

    //用户是否选择了不再询问
    public boolean isUserSelectDontAskAgainOption(String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Picks the settings screen by permission: the write-settings screen, the overlay screen, or
     * the app-details page when the system will not show a rationale. Otherwise nothing starts.
     */
    private void startRequestPermissionActivity(String permission, PermissionCallbackInfo info) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            startWriteSettingPermissionActivity(permission, info);
        } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            startDrawOverlayPermissionActivity(permission, info);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            startApplicationDetailsSettingActivity(permission, info);
        }
    }

    private void startPermissionActivityForResult(Intent intent, int requestCode, String permission, PermissionCallbackInfo info) {
        // Registered before launching, so the result can always be matched in onActivityResult.
        resultCallbackMap.put(requestCode, new ResultCallbackInfo(requestCode, permission, info));
        activity.startActivityForResult(intent, requestCode);
    }

    private void startWriteSettingPermissionActivity(String permission, PermissionCallbackInfo info) {
        if (isLessThanAndroid23()) return;

        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        int requestCode = generateResultRequestCode(WRITE_SETTING_REQUEST_CODE);
        startPermissionActivityForResult(intent, requestCode, permission, info);
    }

    private void startDrawOverlayPermissionActivity(String permission, PermissionCallbackInfo info) {
        if (isLessThanAndroid23()) return;

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        int requestCode = generateResultRequestCode(DRAW_OVERLAY_REQUEST_CODE);
        startPermissionActivityForResult(intent, requestCode, permission, info);
    }

    private void startApplicationDetailsSettingActivity(String permission, PermissionCallbackInfo info) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // FLAG_ACTIVITY_NO_HISTORY keeps the app-details screen out of the back stack once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        int requestCode = generateResultRequestCode(APPLICATION_DETAILS_SETTING_CODE);
        startPermissionActivityForResult(intent, requestCode, permission, info);
    }

    public void showRequestPermissionDialog(String tip, String permission, final Util.CommonCallBack posCallback, final Util.CommonCallBack negCallback) {
        if (tip == null || tip.equals("")) {
            // An empty or missing tip becomes a generic message followed by the permission name.
            tip = activity.getResources().getString(R.string.wl_request_permission_common) + " : " + permission;
        }

        Log.d(TAG, "UnityPlayerActivity.onRequestPermissionsResult tip:" + tip);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.wl_request_permission_title);
        builder.setMessage(tip);
        // Not cancelable, so the user must press a button, and one of the two callbacks always
        // runs to keep the batch counting.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.wl_permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                posCallback.onComplete();
            }
        });

        builder.setNegativeButton(R.string.wl_permission_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                negCallback.onComplete();
            }
        });
        builder.show();
    }
}
