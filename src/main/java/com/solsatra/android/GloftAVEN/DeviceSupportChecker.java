/*
 * Decides whether the running device may play by matching Build.MANUFACTURER and Build.MODEL
 * against comma-separated lists from Start.activity; a match returns true. Otherwise it shows a
 * dialog naming the supported models, where the OK button, the back key and a cancel all end the
 * app, and it returns false. The two lists pair up by position, so the nth model belongs to the
 * nth manufacturer.
 */
package com.solsatra.android.GloftAVEN;

import android.app.AlertDialog;
import android.os.Build;

public final class DeviceSupportChecker {
    private static String supportedModels = "";
    private static String supportedManufacturers = "";

    public static boolean isDeviceSupported() {
        final boolean isSupported = false;
        supportedModels = Start.hepSupportedModel;
        supportedManufacturers = Start.hepSupportedManufacturer;

        // Device data groups
        final String[] models = supportedModels.split(","),
                manufacturers = supportedManufacturers.split(",");

        final String currentDevice = Build.MANUFACTURER,
                currentModel = Build.MODEL;

        SmsWrapperUtils.logDebug("------------- Build.MANUFACTURER: " + currentDevice + " -----------------");
        SmsWrapperUtils.logDebug("------------- Build.MODEL: " + currentModel + " -----------------");
        SmsWrapperUtils.logDebug("------------- supportedManufactures: " + supportedManufacturers + " -----------------");
        SmsWrapperUtils.logDebug("------------- supportedModels: " + supportedModels + " -----------------");

        // For example, models "A1, B2" with manufacturers "X, Y" allow only X with A1 and Y with
        // B2. trim drops the spaces around entries, the comparison is case-sensitive, and entries
        // beyond the shorter list are never checked.
        for (int i = 0, len = Math.min(models.length, manufacturers.length); i < len; i++) {
            if (models[i].trim().equals(currentModel) && manufacturers[i].trim().equals(currentDevice)) {
                return true;
            }
        }

        String message = Start.activity.getResources().getString(R.string.HEP_DEVICE_INVALID).replace("(DEVICE_NAMES)", supportedModels);

        // setCancelable(false) stops the back key from cancelling the dialog, so on the back key
        // it is DialogBackKeyListener that ends the app.
        final AlertDialog dialog = new AlertDialog.Builder(Start.activity).setMessage(message).setOnKeyListener(new DialogBackKeyListener()).
                setCancelable(false).setOnCancelListener(new DialogCancelListener()).
                setNeutralButton(Start.activity.getResources().getString(R.string.COMMAND_OK),
                        new DialogOkListener())
                .create();
        // show() does not wait for the user, so false is returned while the dialog is still open.
        dialog.show();
        return isSupported;
    }
}
