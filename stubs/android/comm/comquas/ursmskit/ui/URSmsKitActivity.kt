// Stand-in for the SMS kit's URSmsKitActivity (a private SDK that can't be had here): the stand-ins' sign-in
// screen asking for a phone number. Its result extra "data" is the kit's JSON answer, whose "token" is
// "stub-phone:<phone>", which the backend stand-in accepts for that phone.
package comm.comquas.ursmskit.ui

import android.content.Intent
import org.json.JSONObject
import stubs.StubSignInActivity

class URSmsKitActivity : StubSignInActivity() {
    override val service = "SMS"
    override val asksForPhone = true

    override fun resultFor(account: String): Intent =
        Intent().putExtra("data", JSONObject().put("error", false).put("token", "stub-phone:$account").toString())
}
