/*
 * Converts Chinese text to pinyin with the Pinyin library: toPinyin joins syllables with no
 * separator, while getPinyinInitials splits on "|" and keeps the first letter of each non-empty
 * piece.
 */
package com.tencent.fit.ccm.auth

import com.github.promeg.pinyinhelper.Pinyin

object PinyinHelper {

    /**
     * 获取一段中文的拼音
     */
    fun toPinyin(chinese: String): String {
        return Pinyin.toPinyin(chinese, "")
    }

    /**
     * 获取一段中文的拼音的每个字符的首字母
     */
    fun getPinyinInitials(chinese: String): String {
        val pinyin = StringBuilder()

        val pinyins: String? = Pinyin.toPinyin(chinese, "|")
        pinyins?.split("|")?.forEach { s ->
            if (s.isNotEmpty()) pinyin.append(s[0])
        }
        return pinyin.toString()
    }
}
