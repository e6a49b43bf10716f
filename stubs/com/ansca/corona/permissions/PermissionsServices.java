// Stand-in for the Corona engine's PermissionsServices (com.ansca.corona.permissions), which no
// registry serves.
package com.ansca.corona.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

/** Reads and asks for the app's Android permissions. */
public class PermissionsServices {
    private final Context context;

    public PermissionsServices(Context context) {
        this.context = context;
    }

    /** MISSING when the app's manifest does not request it, else GRANTED or DENIED. */
    public PermissionState getPermissionStateFor(String permissionName) {
        String[] requested;
        try {
            requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return PermissionState.UNKNOWN;
        }
        if (requested == null || !Arrays.asList(requested).contains(permissionName)) {
            return PermissionState.MISSING;
        }
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
                ? PermissionState.GRANTED : PermissionState.DENIED;
    }

    /** Asks Android; its answer goes to the handler. */
    public void requestPermissions(PermissionsSettings settings, CoronaActivity.OnRequestPermissionsResultHandler handler) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
        activity.requestPermissions(new String[] {settings.getPermissionName()}, requestCode);
    }

    public void showPermissionMissingFromManifestAlert(final String permissionName, final String message) {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(permissionName + " is missing from the manifest")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
