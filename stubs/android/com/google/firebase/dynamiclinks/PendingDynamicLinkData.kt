// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: a cloud service that can't be had here.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
