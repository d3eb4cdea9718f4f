/*
 * Shows one quiz question from an Interactive as a full-screen dialog that cannot be cancelled,
 * with one radio button per answer, then posts the chosen answer and reports the outcome through a
 * callback. onAttach attaches the dialog to the presenter. onViewCreated binds the views, styles
 * the two buttons and calls setInteractiveData. That method builds the answer buttons, fetching
 * image answers with MyAsync, and wires Cancel and Submit. Submit sends a JSON body with the
 * token, and the presenter's reply comes back through showAlert. setCallback must be called before
 * any button press or reply, and mAnswer is set on Submit before showAlert can pass it on.
 */
package com.evvirio.aungmyin.utils.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.customview.customView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.controllers.InteractivePresenter
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.view.InteractiveMvpView
import com.evvirio.aungmyin.viewobjects.Answer
import com.evvirio.aungmyin.viewobjects.Interactive
import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import com.evvirio.aungmyin.viewobjects.InteractiveList
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * The dialog never reads shownAdIndex itself; it only hands the value back unchanged through
 * finishInteractive.
 */
class InteractiveDialog(private val shownAdIndex: Int, private val currentInteractive: Interactive) :
        DialogFragment(),
        InteractiveMvpView {

  lateinit var rgAnswer: RadioGroup
  lateinit var btnSubmit: Button
  lateinit var btnCancel: Button
  lateinit var tvQuestion: TextView
  lateinit var title: TextView

  /**
   * lateinit with no default, so setCallback must run before Cancel is pressed or showAlert fires,
   * or Kotlin throws UninitializedPropertyAccessException.
   */
  private lateinit var mCallback: InteractiveDialogCallback

  /**
   * Set only when Submit matches a checked button to an answer; showAlert forwards it, so it is
   * initialised before any reply to that submit arrives.
   */
  private lateinit var mAnswer: Answer

  /**
   * Created on first access, which is attachView in onAttach, where activity is already non-null.
   */
  private val presenter: InteractivePresenter by lazy {
    InteractivePresenter(activity!!)
  }

  private val preference by lazy {
    Pref(requireContext())
  }

  private val mmUtils by lazy { MmUtils(context!!) }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.m_dialog_view, container, false)
  }

  override fun onViewCreated(
    view: View, savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    title = view.findViewById(R.id.tvTitle)
    tvQuestion = view.findViewById(R.id.tvQuestion)
    rgAnswer = view.findViewById(R.id.rgAnswer)
    btnSubmit = view.findViewById(R.id.btnSubmit)
    btnCancel = view.findViewById(R.id.btnCancel)

    // Each label is chosen by mmUtils.convert from a pair of string resources, the _mm one first
    // and the _en one second.
    btnSubmit.text = mmUtils.convert(getString(R.string.answer_mm), getString(R.string.answer_en))
    btnCancel.text = mmUtils.convert(getString(R.string.answer_cancel_mm), getString(R.string.answer_cancel_en))

    changeButtonStyle(btnCancel, android.R.color.holo_blue_light)
    changeButtonStyle(btnSubmit, android.R.color.holo_blue_light)

    setInteractiveData()
  }

  /**
   * Builds a fresh rounded shape with a 16 px corner radius on each call. color is a color
   * resource id that is resolved through the context; when it is null the shape gets no fill
   * colour.
   */
  private fun changeButtonStyle(button: Button, color: Int?) {
    val shape = GradientDrawable()
    shape.cornerRadius = 16F
    if (color != null) {
      shape.setColor(ContextCompat.getColor(requireContext(), color))
    }
    button.background = shape
  }

  private fun setInteractiveData() {
    title.text = mmUtils.convert(getString(R.string.qna_str_mm), getString(R.string.qna_str_en))
    tvQuestion.text =
            mmUtils.convert("မေးခွန်း။ ${currentInteractive.questionTextMm}", "Q: ${currentInteractive.questionText!!}")
    // Adds one radio button per answer, in list order. The answer list must be non-null here.
    for (answer in currentInteractive.answer!!) {
      createAnswers(answer)
    }

    // When dialog is null the click does nothing; otherwise the dialog closes first and the
    // callback then hears that this item is finished.
    btnCancel.setOnClickListener {
      if (dialog != null) {
        dialog!!.dismiss()
        mCallback.finishInteractive(shownAdIndex)
        Log.d("oUT0CurrentPosition::", "Yes")
      }
    }

    btnSubmit.setOnClickListener {
      // RadioGroup returns -1 when no button is checked, which leads to the toast at the end.
      val id = rgAnswer.checkedRadioButtonId
      if (id != -1) {
        if (NetworkUtils.isConnected()) {
          // The looked-up view is a RadioButton created by createAnswers. Its tag holds the answer
          // id, and the loop compares that tag with each ans.id.
          val btn = view!!.findViewById<View>(id) as RadioButton
          for (ans in currentInteractive.answer!!) {
            // Every answer whose id equals the tag triggers its own post and overwrites mAnswer.
            if (ans.id == btn.tag) {
              // For question 7 and answer 3 the body is {"question_id":7,"answer_id":3}.
              val postStr = JSONObject()
              postStr.put("question_id", currentInteractive.questionId)
              postStr.put("answer_id", ans.id)
              mAnswer = ans
              val body = RequestBody.create(
                      MediaType.parse("application/json; charset=utf-8"),
                      postStr.toString()
              )
              // Nothing is awaited here; the presenter's result arrives later through showAlert.
              presenter.postInteractiveAnswer(body, preference.token)
            }
          }
        } else {
          ToastUtils.showLong(
                  mmUtils.convert(
                          getString(R.string.no_connection_str_mm),
                          getString(R.string.no_connection_str)
                  )
          )
        }
      } else {
        Toast.makeText(requireContext(), "Please select one option!!!", Toast.LENGTH_LONG)
                .show()
      }
    }
  }

  /**
   * Builds one answer button. generateViewId gives it a unique id, so checkedRadioButtonId can be
   * resolved back to this view with findViewById.
   */
  private fun createAnswers(item: Answer) {
    val rbAnswer = RadioButton(requireContext())
    // buttonTintList exists only on API 21 and above, so older devices keep the default tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      rbAnswer.buttonTintList = ColorStateList.valueOf(
              ContextCompat.getColor(
                      requireContext(),
                      R.color.certificate_category_title
              )
      )
    }
    rbAnswer.setTextColor(
            ContextCompat.getColor(
                    requireContext(),
                    android.R.color.black
            )
    )
    rbAnswer.textSize = 18F
    rbAnswer.setPadding(8, 8, 8, 8)
    rbAnswer.id = View.generateViewId()
    rbAnswer.tag = item.id

    // Text answers are labelled at once. Otherwise answerImage is treated as a URL, fetched in the
    // background, and a small placeholder label stays until the image arrives.
    if (item.answerText != null) {
      rbAnswer.text =
              mmUtils.convert(item.answerTextMm, item.answerText!!)
    } else {
      val myTask = object : MyAsync() {
        override fun onPostExecute(result: Bitmap?) {
          super.onPostExecute(result)
          // onPostExecute runs on the main thread, and connectivity is checked again when the
          // fetch completes. A null bitmap fails at result!!; the exception is caught and logged,
          // and the placeholder text stays.
          if (NetworkUtils.isConnected()) {
            try {
              // The image is always scaled to 200 by 200 pixels, whatever its aspect ratio, and is
              // placed left of the now-empty text.
              val d = BitmapDrawable(
                      resources,
                      Bitmap.createScaledBitmap(result!!, 200, 200, true)
              )
              rbAnswer.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
              rbAnswer.text = ""
            } catch (e: Exception) {
              Log.d("ImageNotFinishError::", e.localizedMessage ?: e.toString())
            }
          } else {
            ToastUtils.showLong(
                    mmUtils.convert(
                            getString(R.string.no_connection_str_mm),
                            getString(R.string.no_connection_str)
                    )
            )
          }
        }
      }

      rbAnswer.text = "image loading..."
      rbAnswer.textSize = 10f

      myTask.execute(item.answerImage)
    }


    // The params are applied after addView and give each button a 15 px margin above and below, at
    // full width.
    val params =
            LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
    rgAnswer.addView(rbAnswer)
    params.setMargins(0, 15, 0, 15)
    rbAnswer.layoutParams = params
  }

  override fun hideLoading() {
  }

  override fun showLoading() {
  }

  override fun getInteractiveData(body: InteractiveList?) {

  }

  /**
   * The presenter is attached here, before any view exists, so that replies to a later submit
   * reach showAlert.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    presenter.attachView(this)
  }

  fun setCallback(callback: InteractiveDialogCallback) {
    mCallback = callback
  }

  /**
   * The window fills the screen and is not cancelable, so back presses and outside touches do not
   * close it; only Cancel or a reply does. Fade animation and hidden system bars are applied on
   * every start.
   */
  override fun onStart() {
    super.onStart()
    dialog?.let {
      it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      it.setCancelable(false)
      it.window!!.setWindowAnimations(R.style.dialog_animation_fade)
      hideSystemUi()
    }
  }

  override fun onResume() {
    super.onResume()
    hideSystemUi()
  }

  /**
   * A null body is ignored. So is a reply that arrives when the dialog is no longer showing, as
   * after Cancel, so the result dialog does not open on top of a finished item.
   */
  override fun showAlert(body: InteractiveAnswer?) {
    if (body != null && dialog?.isShowing == true) {
      dialog!!.dismiss()
      mCallback.showQuizResultDialog(body, mAnswer)
    }
  }

  private fun showResponseAlert(body: InteractiveAnswer) {
    val dialog = MaterialDialog(requireContext()).customView(
            R.layout.success_layout,
            scrollable = true
    )
    dialog.maxWidth(literal = -2)

    val customView = dialog.getCustomView()
    val tvSuccessMessage: TextView = customView.findViewById(R.id.tvSuccessMessage)
    val imgCorrect: ImageView = customView.findViewById(R.id.imgCorrect)
    val tvCorrect: TextView = customView.findViewById(R.id.tvCorrect)
    val imgSelected: ImageView = customView.findViewById(R.id.imgSelected)
    val pbForImage: ProgressBar = customView.findViewById(R.id.pbForImage)
    val tvExplainForWrong: TextView = customView.findViewById(R.id.tvExplainForWrong)
    val btnOk: Button = customView.findViewById(R.id.btnOk)

    tvSuccessMessage.text = currentInteractive.questionText
    btnOk.text = mmUtils.convert(body.messageMm, body.messageEn!!)

    if (body.status!!) {
      changeButtonStyle(btnOk, R.color.accept_color)
      imgCorrect.setImageDrawable(
              ContextCompat.getDrawable(
                      requireContext(),
                      R.drawable.interactive_congrat
              )
      )
      loadCorrectAnswer(tvCorrect, imgSelected, pbForImage)
    } else {
      changeButtonStyle(btnOk, R.color.certificate_category_description_color)
      imgCorrect.setImageDrawable(
              ContextCompat.getDrawable(
                      requireContext(),
                      R.drawable.interactive_fail
              )
      )
      showCorrectAnswer(tvCorrect, imgSelected, tvExplainForWrong, pbForImage, body)
    }

    btnOk.setOnClickListener {
      dialog.dismiss()
      mCallback.finishInteractive(shownAdIndex)
    }

    dialog.show()
  }

  private fun showCorrectAnswer(
    tvAnswer: TextView,
    imgSelected: ImageView,
    tvExplainForWrong: TextView,
    pbForImage: ProgressBar,
    answer: InteractiveAnswer
  ) {
    if (answer.correctAnswer != null) {
      val correctAnswer = mmUtils.convert("အဖြေမှန် ", "The correct answer is ")
      if (answer.correctAnswer!!.startsWith("http")) {
        val myTask = object : MyAsync() {
          override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            try {
              val d = BitmapDrawable(
                      resources,
                      Bitmap.createScaledBitmap(result!!, 200, 200, true)
              )
              pbForImage.visibility = View.GONE
              imgSelected.setImageDrawable(d)
              imgSelected.visibility = View.VISIBLE
            } catch (e: Exception) {
              Log.d("ImageNotFinishError::", e.localizedMessage ?: e.toString())
            }
          }
        }
        tvAnswer.text = correctAnswer
        tvAnswer.visibility = View.VISIBLE

        tvExplainForWrong.text = mmUtils.convert(answer.explainTextMm, answer.explainTextEn!!)
        tvExplainForWrong.visibility = View.VISIBLE


        pbForImage.visibility = View.VISIBLE

        myTask.execute(answer.correctAnswer)
      } else {
        val correctStr = "$correctAnswer<b><i>${mmUtils.convert(answer.correctAnswerMm, answer.correctAnswer!!)}</i></b>"
        tvAnswer.text = HtmlCompat.fromHtml(correctStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvAnswer.visibility = View.VISIBLE


        tvExplainForWrong.text = mmUtils.convert(answer.explainTextMm, answer.explainTextEn!!)
        tvExplainForWrong.visibility = View.VISIBLE
      }

    }
  }

  private fun loadCorrectAnswer(
    tvAnswer: TextView,
    imgSelected: ImageView,
    pbForImage: ProgressBar
  ) {
    val correctAnswer = mmUtils.convert("အဖြေမှန် ", "The correct answer is ")
    if (mAnswer.answerText != null) {
      val correctStr = "$correctAnswer<b><i>${mmUtils.convert(mAnswer.answerTextMm, mAnswer.answerText!!)}</i></b>"
      tvAnswer.text = HtmlCompat.fromHtml(correctStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
      tvAnswer.visibility = View.VISIBLE
    } else if (mAnswer.answerImage != null) {
      val myTask = object : MyAsync() {
        override fun onPostExecute(result: Bitmap?) {
          super.onPostExecute(result)
          try {
            val d = BitmapDrawable(
                    resources,
                    Bitmap.createScaledBitmap(result!!, 200, 200, true)
            )
            pbForImage.visibility = View.GONE
            imgSelected.setImageDrawable(d)
            imgSelected.visibility = View.VISIBLE
          } catch (e: Exception) {
            Log.d("ImageNotFinishError::", e.localizedMessage ?: e.toString())
          }
        }
      }

      pbForImage.visibility = View.VISIBLE

      myTask.execute(mAnswer.answerImage)
    }
  }

  /**
   * Implemented by the host. showQuizResultDialog receives the server reply together with the
   * answer the user picked. finishInteractive receives the index given to the constructor.
   */
  interface InteractiveDialogCallback {
    fun showQuizResultDialog(interactiveAnswer: InteractiveAnswer, mAnswer: Answer)
    fun finishInteractive(shownAdIndex: Int)

  }

  /**
   * Callers subclass it and override onPostExecute. doInBackground reads only url[0], downloads it
   * and decodes it into a Bitmap.
   */
  open class MyAsync : AsyncTask<String, Void, Bitmap>() {
    override fun doInBackground(vararg url: String?): Bitmap? {
      return try {
        // An IOException from opening, connecting or reading is caught below and turned into a
        // null result. BitmapFactory also returns null for data it cannot decode, so a null result
        // covers both cases.
        val conn = URL(url[0]).openConnection() as HttpURLConnection
        try {
          conn.doInput = true
          conn.connect()
          val `is` = conn.inputStream
          `is`.use { BitmapFactory.decodeStream(it) }
        } finally {
          conn.disconnect()
        }
      } catch (e: IOException) {
        e.printStackTrace()
        null
      }
    }
  }

  /**
   * Requests sticky immersive full screen, which hides the status bar and the navigation bar. It
   * is applied in onStart and again in every onResume. It dereferences dialog with !!, so it must
   * only run while the dialog exists.
   */
  private fun hideSystemUi() {
    dialog!!.window?.apply {
      decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              or View.SYSTEM_UI_FLAG_FULLSCREEN
              or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }
  }
}
