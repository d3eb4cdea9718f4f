/*
 * Sets widget text through Moulder.mercyOnZgUser and applies one typeface to common widgets.
 * Overloads that take only a view re-read the view's current text and pass it to the text-taking
 * version. The View overloads cast to TextView first. For EditText and the SearchView text field,
 * a TextWatcher keeps the typeface only while the field is empty, so the hint uses it and typed
 * text falls back to the platform default.
 */
package com.evvirio.aungmyin.utils

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.evvirio.aungmyin.R
import com.google.android.material.appbar.CollapsingToolbarLayout

class FontEmbedder(typeFace: Typeface) {
    /**
     * The force methods apply this private copy, fixed at construction; assigning the public
     * typeFace later doesn't change what they apply.
     */
    private var typeface: Typeface? = typeFace

    var typeFace: Typeface = typeFace

    /**
     * Technically we have all the components that can be implicitly converted
     * to a text for easy embedding as set needed but for now focusing on the basic component that
     * need to be converted..
     */
    fun force(textView: TextView, text: String) {
        textView.text =  Moulder.mercyOnZgUser(text)
        textView.typeface = typeface
    }


    /**
     * Unlike force, leaves the view's typeface unchanged.
     */
    fun forceTitle(textView: TextView, text: String) {
        textView.text =  Moulder.mercyOnZgUser(text)
    }

    /*
       Re-applies the conversion to the text the view already shows
      */
    fun force(textView: TextView) {
        force(textView,textView.text.toString())
    }

    fun force(view: View, text: String) {
        // The cast throws ClassCastException for a non-TextView. Kotlin picks this overload only
        // when the argument's static type is View.
        force(view as TextView, text)
    }

    fun force(view: View) {
        force(view as TextView)
    }

    /**
     * Behaves like the TextView overload; it is chosen when the argument is typed as Button.
     */
    fun force(button: Button, text: String) {
        button.text =  Moulder.mercyOnZgUser(text)
        button.typeface = typeface
    }

    fun force(button: Button) {
        force(button, button.text.toString())
    }

    fun force(editText: EditText, text: String, hint: String) {
        //value changed to edittext..
        editText.setText(Moulder.mercyOnZgUser(text))
        editText.hint = Moulder.mercyOnZgUser(hint)
        editText.typeface = typeface

        // Each call adds another watcher to the view. A null typeface means the platform default,
        // so typed text shows in it while the empty field's hint keeps the embedder's typeface.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    editText.typeface = null
                } else {
                    editText.typeface = typeface
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }

    fun force(checkBox: CheckBox, text: String) {
        checkBox.text =  Moulder.mercyOnZgUser(text)
        checkBox.typeface = typeface
    }

    fun force(checkBox: CheckBox) {
        force(checkBox, checkBox.text.toString())
    }

    fun force(collapsingToolbarLayout: CollapsingToolbarLayout, text: String) {
        // Both title states get the typeface, so the font stays the same as the toolbar collapses
        // and expands.
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeface)
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface)
        collapsingToolbarLayout.title =  Moulder.mercyOnZgUser(text)
    }

    fun force(searchView: SearchView) {
        // search_src_text is the appcompat SearchView's inner text field; the cast throws if that
        // view is absent.
        val searchAutoComplete = searchView.findViewById<View>(R.id.search_src_text) as TextView
        searchAutoComplete.hint = Moulder.mercyOnZgUser("Search...")
        searchAutoComplete.typeface = typeface

        // Same empty-only typeface rule as the EditText overload.
        searchAutoComplete.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    searchAutoComplete.typeface = null
                } else {
                    searchAutoComplete.typeface = typeface
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }
}
