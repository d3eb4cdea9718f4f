// Stand-in for Firebase Instance ID's InstanceIdResult: a cloud service that can't be had here.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
