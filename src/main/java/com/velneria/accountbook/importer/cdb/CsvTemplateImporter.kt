/*
 * Imports rows from a CSV template as records and balance-change notes. The input is opened twice:
 * first to pick a charset from its first two bytes, then to read lines in that charset. Lines are
 * scanned until one matches the five-column header. Each later row's date, account, category,
 * amount and note become a Record, plus a BalanceChangeNote when the account is non-empty, with a
 * running balance carried across the notes not yet saved. Nothing is saved until every row has
 * parsed, and a date or amount that fails to parse returns a message naming the row.
 */
package com.velneria.accountbook.importer.cdb

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.velneria.accountbook.data.AccountRepository
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote
import com.velneria.accountbook.model.DatabaseEntity.Record
import com.velneria.accountbook.util.IdGenerator
import com.velneria.chaojiwudi.R
import app.util.AppInfo
import app.util.AppLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class CsvTemplateImporter : BaseImporter(".csv") {
    /**
     * Both are fields, not locals: hasHeader picks the final message, and headerRowsSeen bounds
     * the header scan in doImport.
     */
    private var hasHeader = false
    private var headerRowsSeen = 0

    /**
     * A null context falls back to the application; this and getFallbackMessage return the same
     * template message.
     */
    override fun getInvalidFileMessage(context: Context?): String {
        val context = context ?: AppInfo.getApplication()
        return context.getString(R.string.not_a_standard_template)
    }

    override fun getFallbackMessage(context: Context?): String {
        val context = context ?: AppInfo.getApplication()
        return context.getString(R.string.not_a_standard_template)
    }

    /**
     * Needs at least five segments whose first five are, in order, the Chinese labels for date,
     * account, category, amount and note; any later segments may hold anything.
     */
    private fun isStandardHeader(firstLineSegments: Array<String>?): Boolean {
        return null != firstLineSegments && firstLineSegments.size > 4 && "日期" == firstLineSegments[0] && "账户" == firstLineSegments[1] && "分类" == firstLineSegments[2] && "金额" == firstLineSegments[3] && "备注" == firstLineSegments[4]
    }

    override fun doImport(context: Context, uri: Uri): String {
        // GBK remains the charset if the first open returns null or the byte pair matches none of
        // the listed values.
        var encoding = "GBK"
        context.contentResolver.openInputStream(uri)?.use { input ->
            // 根据文件开头两个字节判断编码
            val bin = (input.read() shl 8) + input.read()
            encoding = when (bin) {
                61371 -> "UTF-8"
                65279 -> "UTF-16BE"
                65534 -> "Unicode"
                58757 -> "utf8"
                23669 -> "ASCII"
                else -> "GBK"
            }
        }
        AppLogger.print("导入csv文件编码：$encoding")
        // dateFormat's pattern changes as each row tries its fallbacks, while outputFormatter
        // stays at yyyy-MM-dd and renders every stored date.
        var dateFormat = SimpleDateFormat.getInstance() as SimpleDateFormat
        val outputFormatter = SimpleDateFormat.getInstance() as SimpleDateFormat
        outputFormatter.applyPattern("yyyy-MM-dd")
        dateFormat.applyPattern("y/M/d")
        val recordList: MutableList<Record> = ArrayList()
        val noteList: MutableList<BalanceChangeNote> = ArrayList()
        // The stream is opened again, so reading starts at byte zero and any byte-order mark
        // arrives as part of the first line's text.
        context.contentResolver.openInputStream(uri)?.use { input ->
            val reader = BufferedReader(InputStreamReader((input), encoding))
            var line: String?
            var lineNum = 0
            while (reader.readLine().also { line = it } != null) {
                // 以逗号分隔，并去掉逗号两侧的引号; a UTF-8 byte-order mark before the first field is
                // dropped, so a header on the first line still matches
                val segments = line!!.removePrefix("\uFEFF").split("\"*,\"*".toRegex()).toTypedArray()
                AppLogger.print(line!!)
                // headerRowsSeen grows with each non-header line, so every line stays in this
                // branch until a header matches. The match sets headerRowsSeen to that line's
                // index, so the next line is data. The limit check runs after the match test, so a
                // header on any of the first eleven lines is accepted, and an eleventh line that
                // is not one ends the import.
                if (lineNum <= headerRowsSeen) {
                    // 读取表头
                    headerRowsSeen++
                    if (isStandardHeader(segments)) {
                        hasHeader = true
                        headerRowsSeen = lineNum
                        lineNum++
                        continue
                    }
                    if (headerRowsSeen > 10) {
                        // 前十行都没有扫描到有效的表头
                        return context.getString(R.string.not_a_standard_template)
                    }
                    lineNum++
                    continue
                }
                // A slash-separated date parses with the first pattern, a dash-separated one with
                // the second, and eight bare digits with the third. Only when all three fail is
                // the row rejected, and lineNum + 1 gives the file's 1-based line number, header
                // lines included.
                var rawDate = segments[0]
                var recordDate: Date ?= null
                // Each row starts from the slash pattern, whichever pattern the row before needed.
                dateFormat.applyPattern("y/M/d")
                try {
                    recordDate = dateFormat.parse(rawDate)
                } catch (e: ParseException) {
                    AppLogger.print("TemplateImportHandle date parse fail,Pattern:" + dateFormat.toPattern())
                }
                if (recordDate == null) {
                    dateFormat.applyPattern("y-M-d")
                    try {
                        recordDate = dateFormat.parse(rawDate)
                    } catch (e: ParseException) {
                        AppLogger.print("TemplateImportHandle date parse fail,Pattern:" + dateFormat.toPattern())
                    }
                }
                if (recordDate == null) {
                    dateFormat.applyPattern("yyyyMMdd")
                    try {
                        recordDate = dateFormat.parse(rawDate)
                    } catch (e: ParseException) {
                        AppLogger.print("TemplateImportHandle date parse fail,Pattern:" + dateFormat.toPattern())
                    }
                }
                if (recordDate == null) {
                    return context.getString(R.string.line_s_date_format_error, lineNum + 1)
                }
                // Every accepted form is stored as yyyy-MM-dd, so a single-digit month or day
                // gains a leading zero.
                rawDate = outputFormatter.format(recordDate)
                val accountName = segments[1]
                val categoryName = segments[2]
                val rawMoney = segments[3]
                // Segments from the fifth on are joined back with commas, so a note holding commas
                // survives the split: a line ending in ,-12.5,lunch, with tea gives the note
                // "lunch, with tea".
                val sbNote = StringBuilder()
                if (segments.size > 4) {
                    for (i in 4 until segments.size) {
                        sbNote.append(segments[i])
                        if (i != segments.size - 1) {
                            sbNote.append(",")
                        }
                    }
                }
                val rawNote = sbNote.toString()
                val money: Double
                // A non-numeric amount ends the whole import; the rows already built are dropped,
                // since saving happens only after the loop.
                money = try {
                    rawMoney.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    return context.getString(R.string.the_s_lineamount_is_not_recognized, lineNum + 1)
                }
                val now = System.currentTimeMillis()
                val record = Record()
                record.id = IdGenerator.nextId()
                // The record keeps the magnitude and the sign goes to outOrIn: -12.5 stores 12.5
                // with outOrIn 1, 8 stores 8 with outOrIn 0, and zero also gets 1.
                record.money = Math.abs(money)
                record.createDate = rawDate
                record.createTime = "00:00:00"
                record.remark = if (TextUtils.isEmpty(rawNote)) null else rawNote
                record.from = "FROM_TEMPLATE"
                if (money <= 0) {
                    record.outOrIn = 1
                } else record.outOrIn = 0
                // Category and account come from the inherited createCategory and
                // createPayAccount, tagged with the same source string as the record.
                record.categoryId = createCategory(categoryName, null, null, "FROM_TEMPLATE").categoryId
                val payAccount = createPayAccount(accountName, null, null, "FROM_TEMPLATE")
                record.payAccountId = payAccount.id
                // Only a non-empty pay account gets a balance note, and the record then refers to
                // it through balanceChangeNoteId.
                if (!payAccount.isEmptyPayAccount) {
                    val balanceChangeNote = BalanceChangeNote()
                    balanceChangeNote.id = IdGenerator.nextId()
                    balanceChangeNote.recordId = record.id
                    balanceChangeNote.createAt = now
                    try {
                        // changeAt is the start of the row's day, parsed back from the stored
                        // yyyy-MM-dd string; a ParseException falls back to the current time.
                        recordDate = outputFormatter.parse(record.createDate)
                        if (recordDate != null) {
                            balanceChangeNote.changeAt = recordDate.time
                        } else {
                            throw NullPointerException()
                        }
                    } catch (e: ParseException) {
                        balanceChangeNote.changeAt = System.currentTimeMillis()
                        e.printStackTrace()
                    }
                    // oldDiff is read from the fresh note before difference is overwritten with
                    // the signed amount, unlike the record's unsigned money.
                    val oldDiff = balanceChangeNote.difference
                    balanceChangeNote.difference = money
                    balanceChangeNote.payAccountId = payAccount.id
                    // Notes of earlier rows are not saved yet, so their differences are added here.
                    val oldBalance: Double = AccountRepository.instance.getBalance(payAccount.id) + noteList.filter { it.payAccountId == payAccount.id }.sumOf { it.difference }
                    // With a stored balance of 100 and an earlier pending row of -20 for the same
                    // account, oldBalance is 80, and a row of -12.5 then gives 80 - oldDiff -
                    // 12.5.
                    balanceChangeNote.balance = oldBalance - oldDiff + balanceChangeNote.difference
                    balanceChangeNote.from = "FROM_TEMPLATE"
                    noteList.add(balanceChangeNote)
                    record.balanceChangeNoteId = balanceChangeNote.id
                }
                recordList.add(record)
                lineNum++
            }
            reader.close()
            // All records and their balance notes are saved only after every row has parsed. Any
            // early return above therefore saves none of them.
            AccountRepository.instance.saveBalanceChangeNotes(*noteList.toTypedArray())
            AccountRepository.instance.saveRecords(recordList)
            // When hasHeader is false, no line matched the header, so no data row was read and
            // both saved lists were empty.
            return if (hasHeader) {
                context.getString(R.string.import_success)
            } else {
                context.getString(R.string.not_a_standard_template)
            }
        }
        // Reached only when the second open returns null; nothing is read or saved.
        return context.getString(R.string.not_a_standard_template)
    }

    /**
     * Every uri is accepted here; a non-template file is turned away later by the header scan in
     * doImport.
     */
    override fun canHandle(context: Context, uri: Uri): Boolean {
        return true
    }
}
