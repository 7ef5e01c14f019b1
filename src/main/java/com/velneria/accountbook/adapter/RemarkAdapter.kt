package com.velneria.accountbook.adapter

import android.widget.TextView
import c.a.a.c.a.b_2
import c.a.a.c.a.c_2
import com.velneria.chaojiwudi.R

class RemarkAdapter :
    b_2<String, c_2>(R.layout.item_possible_remark) {
    override fun a(helper: c_2, item: String?) {
        val v = helper.a as TextView
        val s = item
        // Each CR, LF or tab becomes one space, so "a\r\nb" shows as "a  b". A null item gives
        // null text.
        val text = if (s != null) s.replace("[\r\n\t]".toRegex(), " ") else null
        v.text = text
    }
}
