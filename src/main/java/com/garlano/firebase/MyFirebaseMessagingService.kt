/*
 * Turns incoming push messages into system notifications. onMessageReceived parses the "body"
 * entry of the data payload as JSON into FirebaseNotificationData and passes it to
 * sendNotification. sendNotification picks the screen to open and wraps it in a PendingIntent. It
 * builds a high-priority, auto-cancelling notification with the default sound, creates the channel
 * on Oreo and later, and posts it under a time-based id. A notification-only payload is just
 * logged.
 */
package com.garlano.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.garlano.R
import com.garlano.activities.LoginActivity
import com.garlano.activities.NotificationsActivity
import com.garlano.model.FirebaseNotificationData
import com.garlano.model.UserPref

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Log.d(TAG, "From: " + remoteMessage!!.from!!)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            // Only the "body" entry of the data map is read, and it must be a JSON string that
            // fits FirebaseNotificationData. Gson throws a JsonSyntaxException when the JSON is
            // malformed.
            val firebaseNotification: FirebaseNotificationData = Gson().fromJson(remoteMessage.data["body"], FirebaseNotificationData::class.java)

            sendNotification(firebaseNotification)

        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body!!)
        }


    }

    private fun sendNotification(firebaseNotificationData: FirebaseNotificationData) {

        var intent: Intent? = null

        // isNullOrEmpty counts both a missing and an empty number as logged out, so either case
        // opens LoginActivity.
        if (UserPref.mobileNumber.isNullOrEmpty()) {
            intent = Intent(this@MyFirebaseMessagingService, LoginActivity::class.java)
        } else {
            intent = Intent(this@MyFirebaseMessagingService, NotificationsActivity::class.java)
        }


        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target
        // and brings it forward, instead of stacking another copy.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With request code 0 and the same target, the resulting PendingIntents match, so one serves
        // every notification and is not one-shot: a tap on one leaves the others working.
        val pendingIntent = PendingIntent.getActivity(this@MyFirebaseMessagingService, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        // The builder and the channel created below use the same channel id. On Oreo and later, a
        // notification posted to a channel that does not exist is not shown.
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The title is the app name. The text is the capitalised sender, then ":- ", then the
        // message: fromUser "admin" with message "Milk delayed" shows "Admin:- Milk delayed".
        // BigTextStyle repeats that text so a long message expands in full.
        val notificationBuilder = NotificationCompat.Builder(this@MyFirebaseMessagingService, channelId)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setColor(ContextCompat.getColor(this@MyFirebaseMessagingService, R.color.colorPrimaryDark))
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(firebaseNotificationData.fromUser.capitalize() + ":- " + firebaseNotificationData.message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(firebaseNotificationData.fromUser.capitalize() + ":- " + firebaseNotificationData.message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel whose id already exists adds no second channel, so this call is
            // made on every message.
            notificationManager.createNotificationChannel(channel)
        }

        // toInt keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // Messages posted in different milliseconds still get different ids, so each shows
        // separately and none replaces the last.
        val id = System.currentTimeMillis().toInt()

        notificationManager.notify(id/* ID of notification */, notificationBuilder.build())
    }
}
