// Stand-in for the SMS kit's URSmsKitActivity (a private SDK that can't be had here): the stand-ins' sign-in
// screen asking for a phone number. Its result extra "data" is the kit's JSON answer ("application" and
// "phone" objects, "created_at" and "expire_time" in seconds), whose "token" is "stub-phone:<phone>", which
// the backend stand-in accepts for that phone.
package comm.comquas.ursmskit.ui

import android.content.Intent
import org.json.JSONObject
import stubs.StubSignInActivity

class URSmsKitActivity : StubSignInActivity() {
    override val service = "SMS"
    override val asksForPhone = true

    override fun resultFor(account: String): Intent {
        val now = (System.currentTimeMillis() / 1000).toInt()
        val reply = JSONObject().put("error", false).put("application", JSONObject().put("name", "Aung Myin"))
            .put("phone", JSONObject().put("number", account)).put("created_at", now).put("expire_time", now + 300)
            .put("token", "stub-phone:$account")
        return Intent().putExtra("data", reply.toString())
    }
}
