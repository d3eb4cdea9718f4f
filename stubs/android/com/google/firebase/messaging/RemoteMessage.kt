// Stand-in for Firebase Cloud Messaging's RemoteMessage: a cloud service that can't be had here. A message is
// its data payload and, optionally, a notification.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
