// Part of the stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): the headless fragment
// that asks the system for permissions and hands back the answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, () -> Unit>()
    private var nextRequestCode = 1

    fun request(permissions: Array<out String>, onAnswer: (List<Permission>) -> Unit) {
        val answer = { onAnswer(permissions.map { permission(it) }) }
        val missing = permissions.filter { !isGranted(it) }
        if (missing.isEmpty()) {
            answer()
            return
        }
        val requestCode = nextRequestCode
        nextRequestCode = nextRequestCode % 0xff + 1
        pending[requestCode] = answer
        requestPermissions(missing.toTypedArray(), requestCode)
    }

    /**
     * Unlike RxPermissions, which reads each answer from grantResults, this stub ignores
     * permissions and grantResults and re-checks every asked permission with checkSelfPermission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pending.remove(requestCode)?.invoke()
    }

    private fun isGranted(name: String) =
        ContextCompat.checkSelfPermission(requireContext(), name) == PackageManager.PERMISSION_GRANTED

    private fun permission(name: String): Permission {
        val granted = isGranted(name)
        return Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name))
    }
}
