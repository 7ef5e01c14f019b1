/*
 * Shows remark strings as single lines: each carriage return, newline or tab becomes a space. The
 * item layout's root view must be a TextView.
 */
package com.velneria.accountbook.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velneria.chaojiwudi.R

class RemarkAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_possible_remark) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        val v = helper.itemView as TextView
        val s = item
        val text = if (s != null) s.replace("[\r\n\t]".toRegex(), " ") else null
        v.text = text
    }
}
