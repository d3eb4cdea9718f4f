// Stand-in for the sign-in screens of Facebook Login, Google Sign-In and the SMS kit: sign-in services that
// can't be had here. This one small screen of the stand-ins' own asks for the account (an e-mail, or a phone
// number for the SMS kit) and hands it back to the stand-in that started it, which turns it into a token the
// backend stand-in accepts for that account. Built in code: no layout and no resources of its own.
package stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

open class StubSignInActivity : Activity() {
    /** The service named on the screen, as the stand-in that started it gives it. */
    protected open val service: String
        get() = intent.getStringExtra(EXTRA_SERVICE) ?: ""

    /** The SMS kit asks for a phone number; Facebook and Google ask for an e-mail. */
    protected open val asksForPhone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply {
            id = android.R.id.edit
            hint = if (asksForPhone) "Phone number" else "E-mail"
            inputType = if (asksForPhone) InputType.TYPE_CLASS_PHONE else InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        }
        val signIn = Button(this).apply { id = android.R.id.button1; text = "Sign in" }
        val cancel = Button(this).apply { id = android.R.id.button2; text = "Cancel" }
        signIn.setOnClickListener {
            val account = input.text.toString().trim()
            val valid = if (asksForPhone) account.matches(Regex("[+]?[0-9]{6,15}")) else Patterns.EMAIL_ADDRESS.matcher(account).matches()
            if (!valid) {
                input.error = if (asksForPhone) "Enter a phone number" else "Enter an e-mail address"
                return@setOnClickListener
            }
            setResult(RESULT_OK, resultFor(account))
            finish()
        }
        cancel.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@StubSignInActivity).apply { text = "Sign in with $service" })
            addView(input)
            addView(signIn)
            addView(cancel)
        })
    }

    /** The result handed back: the account as typed. */
    protected open fun resultFor(account: String): Intent = Intent().putExtra(EXTRA_ACCOUNT, account)

    companion object {
        const val EXTRA_SERVICE = "stubs.extra.SERVICE"
        const val EXTRA_ACCOUNT = "stubs.extra.ACCOUNT"

        fun intent(context: Context, service: String): Intent =
            Intent(context, StubSignInActivity::class.java).putExtra(EXTRA_SERVICE, service)
    }
}
