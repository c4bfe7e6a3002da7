/*
 * Provides a search header with two modes chosen by the shv_style attribute: TEXTVIEW shows a
 * static, clickable text, and EDITTEXT shows an editable field with cancel and clear controls.
 * Setup reads the attributes, inflates search_header, caches the child views, then applies the
 * style, the hint and the listeners. Most public setters check mStyle and do nothing in the other
 * mode, so callers must register the listeners that match the configured style. In EDITTEXT mode
 * the field takes focus and the keyboard is shown after setup, the clear icon follows whether the
 * field holds text once a change listener is added, and cancel clears the text and hides the
 * keyboard before calling back.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.txccm.base.utils.EditTextUtil

class SearchHeaderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  companion object {
    /**
     * These are the accepted values of the shv_style attribute.
     */
    const val TEXTVIEW = 0
    const val EDITTEXT = 1
  }

  /**
   * Starts at TEXTVIEW's value and is replaced by setStyle during init.
   */
  private var mStyle: Int = 0
  private var mSelectTv: TextView? = null
  private var mCancelBtn: TextView? = null
  private var mSearchEt: EditText? = null
  private var mDeleteImg: ImageView? = null
  private var mSearchTv: TextView? = null

  init {
    init(context, attrs)
  }

  private fun init(context: Context, attrs: AttributeSet?) {
    // A missing style falls back to TEXTVIEW and a missing hint to an empty string. The array is recycled once both are read.
    val ta = context.obtainStyledAttributes(attrs, R.styleable.SearchHeaderView)
    val index = ta.getInteger(R.styleable.SearchHeaderView_shv_style, TEXTVIEW)
    val text = ta.getString(R.styleable.SearchHeaderView_shv_hint) ?: ""
    ta.recycle()

    val inflate = LayoutInflater.from(context).inflate(R.layout.search_header, this, true)
    // With attachToRoot true, inflate returns this view, so the cast succeeds and the lookups
    // search the inflated children.
    val group = inflate as? ViewGroup
    mCancelBtn = group?.findViewById(R.id.btn_header_cancel)
    mSelectTv = group?.findViewById(R.id.tv_select)
    mSearchEt = group?.findViewById(R.id.edit_header_search)
    mDeleteImg = group?.findViewById(R.id.img_header_delete)
    mSearchTv = group?.findViewById(R.id.tv_header_search)
    // The style must be set before setListener runs, because setListener reads mStyle.
    setStyle(index)
    setHint(text)
    setListener()
  }

  private fun setDeleteBtnOnClickListener() {
    if (mStyle == EDITTEXT) {
      mDeleteImg?.setOnClickListener(object : OnClickListener {
        override fun onClick(v: View?) {
          // The field is cleared only when it holds at least one character.
          val count = mSearchEt!!.length()
          if (count > 0) {
            mSearchEt?.setText("")
          }
        }
      })
    }
  }

  private fun setListener() {
    if (mStyle == EDITTEXT) {
      setDeleteBtnOnClickListener()
    }
  }

  private fun setStyle(t: Int) {
    mStyle = t
    // A value that matches neither constant is still stored in mStyle but leaves visibility as the
    // layout defines it.
    when (t) {
      TEXTVIEW -> {
        mCancelBtn?.visibility = View.GONE
        mSearchEt?.visibility = View.GONE
        mDeleteImg?.visibility = View.GONE
        mSearchTv?.visibility = View.VISIBLE
      }
      EDITTEXT -> {
        mCancelBtn?.visibility = View.VISIBLE
        mSearchEt?.visibility = View.VISIBLE
        // The clear icon starts hidden and is shown only by the TextWatcher added in
        // addEditTextChangedListener.
        mDeleteImg?.visibility = View.GONE
        mSearchTv?.visibility = View.GONE
        refresh()
        setListener()
      }
    }
  }

  /**
   * search编辑框获取焦点并弹出键盘
   */
  fun refresh() {
    if (mStyle == EDITTEXT) {
      // Focus and the keyboard are requested later on the view's message queue rather than right
      // away during construction.
      post(object : Runnable {
        override fun run() {
          mSearchEt?.requestFocus()
          EditTextUtil.showKeyboard(mSearchEt)
        }
      })
    }
  }

  /**
   * 设置search编辑框文字变化监听
   */
  fun addEditTextChangedListener(click: () -> Unit) {
    if (mStyle == EDITTEXT) {
      mSearchEt?.addTextChangedListener(object : TextWatcher {
        // Holds the text captured before each change, so the callback fires only when the content
        // differs; setting identical text does not trigger it.
        private var mPreviousText = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          // The clear icon is visible exactly when the field is non-empty.
          val textCount = s!!.length
          if (textCount == 0) {
            mDeleteImg?.visibility = View.GONE
          } else {
            mDeleteImg?.visibility = View.VISIBLE
          }

          if (s.toString() != mPreviousText) {
            click()
          }
        }

        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
          mPreviousText = s.toString()
        }

      })
    }
  }

  /**
   * 获取search编辑框内容
   */
  fun getText(): String {
    // If the field was not found, the null text becomes the string "null" through Kotlin's
    // nullable toString.
    return mSearchEt?.text.toString()
  }

  /**
   * 设置cancelButton点击事件
   */
  fun setCancelBtnOnClickListener(click: () -> Unit) {
    if (mStyle == EDITTEXT) {
      mCancelBtn?.setOnClickListener(object : OnClickListener {
        override fun onClick(v: View?) {
          // Clearing the text also runs any registered TextWatcher, which hides the clear icon and
          // may call its callback.
          mSearchEt?.setText("")
          mSearchEt?.clearFocus()
          EditTextUtil.hideKeyboard(mSearchEt as View)
          click()
        }
      })
    }
  }

  /**
   * 设置hintString
   */
  fun setHint(text: String) {
    // The same hint goes to the static text and to the edit field, whichever exist.
    if (mSearchTv != null) {
      mSearchTv!!.text = text
    }
    if (mSearchEt != null) {
      mSearchEt!!.hint = text
    }
  }

  /**
   * 显示右侧按钮并设置点击事件
   */
  fun setSelectBtnOnClickListener(click: () -> Unit) {
    // Showing the button and setting its listener both happen in either mode.
    mSelectTv?.visibility = View.VISIBLE
    mSelectTv?.setOnClickListener(SelectClickListener(click))
  }

  /**
   * 为右侧按钮设置文案
   */
  fun setSelectBtnText(text: String) {
    mSelectTv?.visibility = View.VISIBLE
    mSelectTv?.text = text
  }

  /**
   * 设置TextView点击事件
   */
  fun setTextViewOnClickListener(click: () -> Unit) {
    // Ignored in EDITTEXT mode, where the static text is hidden.
    if (mStyle == TEXTVIEW) {
      mSearchTv?.setOnClickListener(TextClickListener(click))
    }
  }

  /**
   * Wraps the Kotlin lambda as an Android OnClickListener, ignoring which view was clicked.
   */
  private class SelectClickListener(private val mListener: () -> Unit) : OnClickListener {
    override fun onClick(v: View?) {
      mListener()
    }
  }

  private class TextClickListener(private val mListener: () -> Unit) : OnClickListener {
    override fun onClick(v: View?) {
      mListener()
    }
  }

}
