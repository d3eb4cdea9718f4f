// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): runtime permissions as an
// Observable, over ContextCompat/ActivityCompat through a headless fragment of the activity. Permissions already
// granted are answered at once; the others after the system's request.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    /** One Permission per name, in the order asked, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        fragment().request(permissions) { answers ->
            answers.forEach { emitter.onNext(it) }
            emitter.onComplete()
        }
    }

    private fun fragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        return fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss() }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
