/*
 * Shows one notice: the NoticeInfo passed in the arguments is turned into HTML and rendered into a
 * TextView with Html.fromHtml. initData tries the JSON richContent first, then the content field
 * parsed as JSON, and falls back to a fixed single-paragraph template only when parsing content
 * throws. initUI must bind noticeContent before it calls initData, because initData writes the
 * result into that view.
 */
package com.tencent.fit.ccm.business.notice

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.data.model.NoticeInfo
import org.json.JSONArray

class NoticeDetailFragment : TitleBarFragment() {

    companion object {
        /**
         * Argument key for the NoticeInfo parcelable that initData reads.
         */
        const val EXTRA_INFO = "extra_info"
    }
    
    private lateinit var noticeInfo: NoticeInfo
    /**
     * Assigned in initUI before initData runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var noticeContent: TextView
    
    // Builds the notice HTML from a JSON array of paragraphs; consecutive entries
    // sharing the same non-"0" block_val are wrapped in one div.
    private fun createHtml(title: String?, content: String?): String? {
        // A null result means "try the next source" in initData, without an exception.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return null
        }
        val htmlStr = StringBuilder("<h1 class=\"title mod-border-bottom\">$title</h1>")
        // Throws JSONException when content is not a JSON array; initData relies on this to fall
        // back to the next source.
        val msgs = JSONArray(content!!)
        // The block_val of the div that is currently open; "" means no div is open.
        var blockVal = ""
        msgs.run {
            for (i in 0 until msgs.length()) {
                val msg = msgs.getJSONObject(i)
                val mblockValue = msg.optString("block_val")
                // A block_val of "0" leaves the paragraph unwrapped; any other value opens a div
                // only when no div of that value is open. For block_vals
                // ["1","1","0","1"]: one div around the first two, a bare third, and a div around
                // the fourth.
                if (!TextUtils.equals(mblockValue, "0")) {
                    blockVal = if (!TextUtils.equals(mblockValue, blockVal)) {
                        htmlStr.append("<div class=\"p\">")
                        mblockValue
                    } else {
                        mblockValue
                    }
                }
                // An align of "1" adds align-right and an is_strong of "1" adds strong; the
                // paragraph content is appended as is.
                htmlStr.append(
                    "<p class=\"text " + (if (TextUtils.equals(
                            msg.optString("align"),
                            "1"
                        )
                    )
                        "align-right "
                    else
                        " ") +
                            (if (TextUtils.equals(msg.optString("is_strong"), "1"))
                                " strong "
                            else
                                ""
                            ) +
                            "\">"
                ).append(msg.optString("content")).append("</p>")
                if (!TextUtils.equals(mblockValue, "0")) {
                    // Keeps the div open only when the next entry has the same block_val, so the
                    // last entry always closes any div it opened.
                    if (i + 1 < msgs.length() && TextUtils.equals(
                            msgs.optJSONObject(i + 1).optString("block_val"),
                            mblockValue
                        )
                    )
                        // A no-op branch that leaves the div open for the next paragraph.
                        null
                    else {
                        blockVal = ""
                        htmlStr.append("</div>")
                    }
                }
            }
        }
        return htmlStr.toString()
    }

    /**
     * Wraps the plain content in one div and paragraph without parsing it; returns null if the
     * title or content is empty.
     */
    private fun defaultHtml(): String? {
        return if (!TextUtils.isEmpty(noticeInfo.title) && !TextUtils.isEmpty(
                noticeInfo.content
            )
        ) {
            "<h1 class=\"title mod-border-bottom\">" + noticeInfo.title + "</h1>" + "<div class=\"p\">" + "<p " + "class=\"text\">" + noticeInfo.content + "</p>" + "</div>"
        } else null
    }

    private fun initData() {
        // Throws NullPointerException when the arguments or the parcelable under EXTRA_INFO are
        // missing.
        noticeInfo = arguments?.getParcelable<NoticeInfo>(EXTRA_INFO)!!
        var html = try {
            createHtml(noticeInfo.title, noticeInfo.richContent)
        } catch (e: Exception) {
            null
        }
        // defaultHtml is reached only when parsing content throws; an empty title or content
        // returns null with no exception and skips it.
        if (html == null) {
            try {
                html = createHtml(noticeInfo.title, noticeInfo.content)
            } catch (e: Exception) {
                html = defaultHtml()
            }
        }
        // When every source yields null, the TextView keeps its existing text.
        html?.let {
            // API 24 and above use the flagged overload so CSS colors are applied.
            noticeContent.text = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(html, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
            } else {
                Html.fromHtml(html)
            }
        }
    }


    override fun initUI(rootView: View) {
        noticeContent = rootView.findViewById(R.id.notice_content)
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notice_detail
    }

    override fun getTitle(): String {
        // An empty string leaves the title bar without a title.
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
