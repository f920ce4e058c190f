/*
 * Checks one permission and either calls the listener straight away or starts the system request
 * dialog.
 */
package com.garlano.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runs the listener at once when the permission is already held; otherwise asks for it.
 */
class PermissionHelper {

    /**
     * Called only on the already-granted path. A grant made in the dialog reaches the activity's
     * onRequestPermissionsResult instead of this listener.
     */
    interface MyPermissionListener {
        fun onPermissionGranted()
    }

    companion object {

        fun askMakeCallPermission(activity: Activity, listener: MyPermissionListener) {
            // The request code comes back in onRequestPermissionsResult, letting the activity tell
            // a call-permission answer from a storage one.
            askPermission(activity, Manifest.permission.CALL_PHONE, 101, listener)
        }

        fun askStoragePermission(activity: Activity, listener: MyPermissionListener) {
            askPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102, listener)
        }

        private fun askPermission(activity: Activity, permission: String, requestCode: Int, listener: MyPermissionListener) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted()
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }
        }
    }
}
