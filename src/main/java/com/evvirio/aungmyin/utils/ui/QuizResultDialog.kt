/*
 * Shows the outcome of one quiz question in a full-screen dialog. When the answer status is true
 * it uses a success style with the chosen answer; otherwise it uses a failure style with the
 * correct answer and an explanation. onViewCreated binds the views and picks the branch, then
 * renders text answers as bold italic HTML, while image answers are fetched by a MyAsync
 * background task and scaled into imgSelected when it finishes. The OK button and the close icon
 * both dismiss the dialog and report shownAdsIndex through the callback, so setCallback must run
 * before either is tapped.
 */
package com.evvirio.aungmyin.utils.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.controllers.QuizResultPresenter
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.view.QuizResultMvpView
import com.evvirio.aungmyin.viewobjects.Answer
import com.evvirio.aungmyin.viewobjects.Interactive
import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * interactiveAnswer is declared nullable but is dereferenced with !! in onViewCreated, so a null
 * value throws when the view is built; mAnswer is read only on the correct-answer path.
 */
class QuizResultDialog(
    private val interactiveAnswer: InteractiveAnswer?,
    private val currentInteractive: Interactive,
    private val shownAdsIndex: Int,
    private val mAnswer: Answer
) : DialogFragment(), QuizResultMvpView {

    /**
     * First touched in onAttach, where activity is already set, so the !! holds there.
     */
    private val presenter: QuizResultPresenter by lazy { QuizResultPresenter(activity!!) }

    /**
     * Needs an attached fragment because of context!!; first used in onViewCreated. Every call
     * site passes a pair of strings to convert, and MmUtils decides which one is returned.
     */
    private val mmUtils: MmUtils by lazy {
        MmUtils(context!!)
    }

    /**
     * Tapping OK or close before setCallback throws UninitializedPropertyAccessException.
     */
    private lateinit var mCallback: QuizResultDialogCallback

    /**
     * These views are assigned only in onViewCreated, and reading them earlier throws.
     */
    lateinit var tvAnswer: TextView
    lateinit var tvQuestion: TextView
    lateinit var btnOk: Button
    lateinit var imgIcon: ImageView
    lateinit var imgSelected: ImageView
    lateinit var tvExplainForWrong: TextView
    lateinit var btnClose: ImageView
    lateinit var pbForImage: ProgressBar

    fun setCallback(callback: QuizResultDialogCallback) {
        mCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.success_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Field names differ from the layout ids they hold: tvQuestion holds tvSuccessMessage and
        // tvAnswer holds tvCorrect.
        tvQuestion = view.findViewById(R.id.tvSuccessMessage)
        imgIcon = view.findViewById(R.id.imgCorrect)
        tvAnswer = view.findViewById(R.id.tvCorrect)
        imgSelected = view.findViewById(R.id.imgSelected)
        pbForImage = view.findViewById(R.id.pbForImage)
        tvExplainForWrong = view.findViewById(R.id.tvExplainForWrong)
        btnOk = view.findViewById(R.id.btnOk)
        btnClose = view.findViewById(R.id.btnCloseQuizResult)

        tvQuestion.text = currentInteractive.questionText
        // messageEn!! throws if that text is missing, even when the other variant exists.
        btnOk.setText(
            mmUtils.convert(
                interactiveAnswer!!.messageMm,
                interactiveAnswer.messageEn!!
            )
        )

        // A null status throws. A true status goes to loadCorrectAnswer, which reads mAnswer, and
        // a false status goes to showCorrectAnswer, which reads interactiveAnswer.
        if (interactiveAnswer.status!!) {
            changeButtonStyle(btnOk, R.color.accept_color)
            imgIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.interactive_congrat))
            loadCorrectAnswer(tvAnswer, imgSelected, pbForImage)
        } else {
            changeButtonStyle(btnOk, R.color.certificate_category_description_color)
            imgIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.interactive_fail))

            showCorrectAnswer(tvAnswer, imgSelected, tvExplainForWrong, pbForImage, interactiveAnswer)
        }

        // The dialog is dismissed first, then the caller is told which ad index was shown; the
        // close icon below does the same.
        btnOk.setOnClickListener {
            dialog!!.dismiss()
            mCallback.finishViewQuizResult(shownAdsIndex)
        }

        btnClose.setOnClickListener {
            dialog!!.dismiss()
            mCallback.finishViewQuizResult(shownAdsIndex)
        }
    }

    /**
     * Builds a new rounded shape with a 16 pixel corner radius and replaces the button's whole
     * background. With a null color no fill color is set.
     */
    private fun changeButtonStyle(button: Button, color: Int?) {
        val drawable = GradientDrawable().apply {
            cornerRadius = 16f
            if (color != null) {
                setColor(ContextCompat.getColor(requireContext(), color))
            }
        }
        button.background = drawable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This is the first access of the lazy presenter, so it is created here.
        presenter.attachView(this)
    }

    /**
     * Runs after the dialog exists, so its window can be sized to fill the screen.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog

        if (dialog != null) {

            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)


            // The window's attributes are changed and then assigned back, and the reassignment
            // makes the window apply the new offsets.
            val params = dialog.window!!.attributes
            params.x = -300
            params.y = -300
            dialog.window!!.attributes = params
            dialog.window!!.setWindowAnimations(R.style.dialog_animation_fade);
            // Because the dialog is cancelable, back press or an outside touch closes it without
            // calling mCallback.
            dialog.setCancelable(true);

            // This runs only when a dialog exists, which matters because hideSystemUi dereferences
            // dialog with !!.
            hideSystemUi()
        }
    }

    override fun onResume() {
        super.onResume()
        // The immersive flags are set again each time the dialog resumes.
        hideSystemUi()
    }

    /**
     * Downloads the URL passed as the first argument and decodes it into a Bitmap off the main
     * thread. It returns null when decoding fails or any IOException occurs, including a malformed
     * URL. The stream is closed by use, and the connection is closed in finally. Callers subclass
     * it to handle the result in onPostExecute on the main thread.
     */
    open class MyAsync : AsyncTask<String, Void, Bitmap>() {
        override fun doInBackground(vararg params: String?): Bitmap? {
            var bitmap: Bitmap? = null
            val url: URL
            try {
                url = URL(params[0])
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    val input = connection.inputStream
                    bitmap = input.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bitmap
        }
    }

    private fun showCorrectAnswer(
        tvAnswer: TextView,
        imgSelected: ImageView,
        tvExplainForWrong: TextView,
        pbForImage: ProgressBar,
        answer: InteractiveAnswer
    ) {

        // If there is no correct answer, nothing is set and the answer views keep their layout
        // state.
        if (answer.correctAnswer != null) {
            val statementForAnswer: String = mmUtils.convert("အဖြေမှန် ", "The correct answer is ")
            // The check is a plain prefix test, so a value beginning with https also takes the
            // image branch.
            if (answer.correctAnswer!!.startsWith("http")) {
                //if provide correctAnswer is image link
                val myAsync: AsyncTask<String, Void, Bitmap> = object : MyAsync() {

                    // A null result makes result!! throw inside the try. The error is logged and
                    // the progress bar is hidden, so the image stays hidden.
                    override fun onPostExecute(result: Bitmap?) {
                        super.onPostExecute(result)
                        try {
                            // The image is scaled to 200 by 200 pixels whatever its aspect ratio.
                            // If the fragment is detached, resources throws and the catch below
                            // handles it like a failed download.
                            val drawable: Drawable = BitmapDrawable(
                                resources, Bitmap.createScaledBitmap(
                                    result!!, 200, 200, true
                                )
                            )

                            pbForImage.visibility = View.GONE
                            imgSelected.setImageDrawable(drawable)
                            imgSelected.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            pbForImage.visibility = View.GONE
                            Log.d("SetImageNotFinError::", e.localizedMessage ?: e.toString())
                        }


                    }
                }

                // On this path the statement text stands alone in tvAnswer, and the image is shown
                // in imgSelected.
                tvAnswer.text = statementForAnswer
                tvAnswer.visibility = View.VISIBLE
                // explainTextEn!! throws when there is no explanation text.
                tvExplainForWrong.text = mmUtils.convert(answer.explainTextMm, answer.explainTextEn!!)
                tvExplainForWrong.visibility = View.VISIBLE

                // The spinner is shown before the task starts, and onPostExecute hides it on
                // success and on failure.
                pbForImage.visibility = View.VISIBLE
                myAsync.execute(answer.correctAnswer)
            } else {
                //if provide correctAnswer is text
                val codeString =
                    statementForAnswer + "<b><i>" + mmUtils.convert(
                        answer.correctAnswerMm,
                        answer.correctAnswer!!
                    ) + "</i></b>"
                // For example, an answer X gives the statement in plain text followed by X in bold
                // italic.
                tvAnswer.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tvAnswer.text = HtmlCompat.fromHtml(codeString, HtmlCompat.FROM_HTML_MODE_LEGACY)
                tvAnswer.visibility = View.VISIBLE

                tvExplainForWrong.text = mmUtils.convert(answer.explainTextMm, answer.explainTextEn!!)
                tvExplainForWrong.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Used on the correct path. It prefers answerText over answerImage, and shows nothing when
     * both are null. Unlike showCorrectAnswer, it adds no explanation and no statement text for
     * images.
     */
    private fun loadCorrectAnswer(tvAnswer: TextView, imgSelected: ImageView, pbForImage: ProgressBar) {
        val statementForAnswer: String = mmUtils.convert("အဖြေမှန် ", "The correct answer is ")
        if (mAnswer.answerText != null) {
            val codeString = statementForAnswer + "<b><i>" + mmUtils.convert(
                mAnswer.answerTextMm,
                mAnswer.answerText!!
            ) + "</i></b>"
            tvAnswer.textAlignment = View.TEXT_ALIGNMENT_CENTER
            tvAnswer.text = HtmlCompat.fromHtml(codeString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvAnswer.visibility = View.VISIBLE
        } else if (mAnswer.answerImage != null) {

            // The result handling is the same as in showCorrectAnswer: 200 by 200 scaling, and the
            // spinner is hidden whatever the outcome.
            val myAsync: AsyncTask<String, Void, Bitmap> = object : MyAsync(){
                override fun onPostExecute(result: Bitmap?) {
                    super.onPostExecute(result)
                    try {
                        val drawable: Drawable = BitmapDrawable(
                            resources, Bitmap.createScaledBitmap(
                                result!!, 200, 200, true
                            )
                        )



                        pbForImage.visibility = View.GONE
                        imgSelected.setImageDrawable(drawable)
                        imgSelected.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        pbForImage.visibility = View.GONE
                        Log.d("SetImageNotFinError::", e.localizedMessage ?: e.toString())
                    }


                }
            }

            pbForImage.visibility = View.VISIBLE
            // The spinner stays visible until onPostExecute runs.
            myAsync.execute(mAnswer.answerImage)
        }
    }


    /**
     * Throws if the fragment has no dialog. The sticky immersive flag lets swiped-in bars hide
     * again on their own.
     */
    private fun hideSystemUi() {
        val window = dialog!!.window
        window?.decorView?.let {
            @Suppress("deprecation")
            it.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * The host receives shownAdsIndex unchanged from the constructor.
     */
    interface QuizResultDialogCallback {
        fun finishViewQuizResult(shownAdIndex: Int)
    }
}
