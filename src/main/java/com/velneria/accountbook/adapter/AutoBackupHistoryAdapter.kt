/*
 * Binds backup history entries to list rows. convert sets an icon by entry kind (directory, cdb
 * file, or anything else), the name, a minute-precision modification time and a size label from
 * formatSize. Directories hide the time and show a localized directory label instead of a size.
 */
package com.velneria.accountbook.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lihb.spcontentprovider.ContextHolder
import com.velneria.accountbook.network.webdav.DavBean
import com.velneria.chaojiwudi.R
import java.text.DateFormat
import java.text.SimpleDateFormat

class AutoBackupHistoryAdapter : BaseQuickAdapter<DavBean.ResponseBean, BaseViewHolder>(R.layout.item_auto_backup_history) {
    /**
     * One formatter is shared by every row, and init replaces its locale default pattern before
     * any row is bound.
     */
    private val dateFormat = DateFormat.getInstance() as SimpleDateFormat

    init {
        dateFormat.applyPattern("yyyy-MM-dd HH:mm")
    }

    private fun formatSize(bean: DavBean.ResponseBean): String {
        val contentLength = bean.getContentLength()
        return if (bean.isDir()) {
            ContextHolder.context.getString(R.string.dir)
        } else if (contentLength < 1024) {
            contentLength.toString() + " B"
        } else {
            // Integer division truncates at each step, so 1536 bytes gives kb 1 and shows "1 KB",
            // and 5,000,000 bytes gives kb 4882 and shows "4 MB".
            val kb = contentLength / 1024
            var size = kb.toString()
            if (kb < 1024) {
                size + " KB"
            } else {
                size = (kb / 1024).toString()
                "$size MB"
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: DavBean.ResponseBean) {
        helper.setImageResource(R.id.iv_icon, if (item.isDir()) R.drawable.ic_dir else if (item.isCdb()) R.drawable.ic_cdb else R.drawable.ic_unknow_file)
        helper.setText(R.id.tv_name, item.getDisplayName())
        helper.setText(R.id.tv_time, dateFormat.format(item.getLastModifiedDate()))
        helper.setText(R.id.tv_size, formatSize(item))
        helper.setVisible(R.id.tv_time, !item.isDir())
    }
}
