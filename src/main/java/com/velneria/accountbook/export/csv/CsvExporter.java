/*
 * Exports account records to a CSV document. write builds a SELECT on RECORD from the ExportInfo
 * date range, category filter and export type, and builds the file name in step with each filter.
 * It then runs the query, refuses empty or oversized results, creates the file in the folder from
 * the base class, and streams one line per row in the chosen charset. Account and category ids are
 * mapped to names from lists loaded once. The returned string is a message for the caller to show,
 * and a missing folder, file, uri or stream each returns the fail string.
 */
package com.velneria.accountbook.export.csv;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.util.AppInfo;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.ExportInfo;
import com.velneria.accountbook.util.DateUtils;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

import kotlin.text.Regex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public final class CsvExporter extends AbstractExporter {
    @Override
    public String write(@NonNull Context context, @NonNull ExportInfo config) throws IOException {
        // 构建sql语句
        StringBuilder sqlSb = new StringBuilder("SELECT * FROM RECORD ");
        // Dates are placed between quotes as given. TextUtils.isEmpty treats null and empty alike,
        // so either means there is no bound on that side.
        String starDateStr = config.getStarStrTime();
        String endDateStr = config.getEndStrTime();
        StringBuilder fileNameSb = new StringBuilder();
        // whereAdded records whether WHERE has been written, so each later filter starts with AND
        // instead.
        boolean whereAdded = false;
        // Example: with bounds S and E the query gains WHERE CREATE_DATE >= 'S' AND CREATE_DATE <=
        // 'E', and the name starts with S到E的.
        if (!TextUtils.isEmpty(starDateStr) && !TextUtils.isEmpty(endDateStr)) {
            sqlSb.append("WHERE CREATE_DATE >= '").append(starDateStr).append("' AND CREATE_DATE <= '").append(endDateStr).append("'");
            fileNameSb.append(starDateStr).append("到").append(endDateStr).append("的");
            whereAdded = true;
        } else if (!TextUtils.isEmpty(starDateStr) && TextUtils.isEmpty(endDateStr)) {
            sqlSb.append("WHERE CREATE_DATE >= '").append(starDateStr).append("'");
            fileNameSb.append(starDateStr).append("起").append("的");
            whereAdded = true;
        } else if (TextUtils.isEmpty(starDateStr) && !TextUtils.isEmpty(endDateStr)) {
            sqlSb.append("WHERE CREATE_DATE <= '").append(endDateStr).append("'");
            fileNameSb.append("截止到").append(endDateStr).append("的");
            whereAdded = true;
        }

        // 分类id
        if (config.isSpecifiedCategories()) {
            fileNameSb.append("指定分类的");
            if (whereAdded) {
                sqlSb.append(" AND ");
            } else {
                sqlSb.append(" WHERE ");
                whereAdded = true;
            }
            sqlSb.append(" CATEGORY_ID IN (");
            sqlSb.append(config.getCategoryIdsString());
            sqlSb.append(")");
        }

        // Type 0 and any unknown value add no filter. Type 1 keeps OUT_OR_IN 0 and type 2 keeps
        // OUT_OR_IN 1. For example, type 2 with no dates or categories gives SELECT * FROM RECORD
        // WHERE  OUT_OR_IN = 1.
        switch (config.getExportType()) {
            case 0:
            default:
                fileNameSb.append("全部账单");
                break;
            case 1:
                fileNameSb.append("收入账单");
                if (whereAdded) {
                    sqlSb.append(" AND ");
                } else {
                    sqlSb.append(" WHERE ");
                }
                sqlSb.append(" OUT_OR_IN = ").append(0);
                break;
            case 2:
                fileNameSb.append("支出账单");
                if (whereAdded) {
                    sqlSb.append(" AND ");
                } else {
                    sqlSb.append(" WHERE ");
                }
                sqlSb.append(" OUT_OR_IN = ").append(1);
                break;
        }
        // Newest dates come first, then higher _id, then later CREATE_TIME, all descending.
        sqlSb.append(" ORDER BY CREATE_DATE DESC,_id DESC,CREATE_TIME DESC");

        Cursor c = AccountRepository.instance.get().rawQuery(sqlSb.toString(), null);
        // The cursor is closed on every way out: no rows, too many, written, failed or thrown.
        try {
            String res = "";
            // The row count decides the outcome before any file is created. Zero rows, or 60000
            // rows and more, return a message and write nothing.
            if (c.getCount() <= 0) {
                res = context.getString(R.string.no_one_can_export);
            } else if (c.getCount() >= 60000) {
                res = context.getString(R.string.export_data_to_big);
            } else {
                // The current time, formatted with the export_time_format pattern, follows the
                // filter description, and the .csv extension comes last.
                fileNameSb.append(
                        DateUtils.format((new Date(System.currentTimeMillis())), AppInfo.getApplication()
                                .getString(R.string.export_time_format)));
                fileNameSb.append(".csv");
                // 导出的文件
                DocumentFile rootDir = getDocumentFile(context, R.string.csv_by_export);
                if (rootDir != null) {
                    DocumentFile newFile = rootDir.createFile("text/comma-separated-values", fileNameSb.toString());
                    if (newFile != null) {
                        Uri uri = newFile.getUri();
                        if (uri != null) {
                            // A null charset name falls back to GBK, while an unknown name returns
                            // an error message instead of throwing.
                            String charsetName = config.getCharset();
                            if (charsetName == null) {
                                charsetName = "GBK";
                            }
                            Charset charset;
                            try {
                                charset = Charset.forName(charsetName);
                            } catch (UnsupportedCharsetException e) {
                                e.printStackTrace();
                                return context.getString(R.string.import_fail_, context.getString(R.string.unknow_encoding, charsetName));
                            }
                            // 文件类型的输出流
                            try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                                if (os != null) {
                                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, charset));
                                    // The first line is the file name padded with four commas, so
                                    // it spans the same five columns as the header written next.
                                    bw.write(fileNameSb.toString());
                                    bw.write(",,,,");
                                    bw.newLine();
                                    bw.write("日期,账户,分类,金额,备注");
                                    // 循环遍历写入数据
                                    int moneyIndex = c.getColumnIndexOrThrow("MONEY");
                                    int dateIndex = c.getColumnIndexOrThrow("CREATE_DATE");
                                    int outInIndex = c.getColumnIndexOrThrow("OUT_OR_IN");
                                    int categoryIndex = c.getColumnIndexOrThrow("CATEGORY_ID");
                                    int payAccountIndex = c.getColumnIndexOrThrow("PAY_ACCOUNT_ID");
                                    int remarkIndex = c.getColumnIndexOrThrow("REMARK");

                                    // Categories and accounts are fetched once and then searched
                                    // linearly for each row.
                                    List<Category> categories = AccountRepository.instance.get().getAllCategories();
                                    List<PayAccount> payAccounts = AccountRepository.instance.get().getPayAccounts(false, false);
                                    NumberFormat nf = MoneyFormatter.getNumberFormat(false);
                                    // Each row begins with newLine, so the header gets its line
                                    // break here and the file ends without one.
                                    while (c.moveToNext()) {
                                        bw.newLine();
                                        // 日期
                                        bw.write(c.getString(dateIndex));
                                        bw.write(",");
                                        // 账户
                                        long paId = c.getLong(payAccountIndex);
                                        // The placeholder stays when no account with a non-null id
                                        // matches the row's account id.
                                        String p = "无账户";
                                        for (PayAccount payAccount : payAccounts) {
                                            Long id = payAccount.getId();
                                            if (id != null && id.longValue() == paId) {
                                                p = payAccount.getName();
                                                break;
                                            }
                                        }
                                        // 账户名可能包含空格或者逗号，会打乱分列，将所有的空格或逗号全部替换成中文逗号
                                        String content = new Regex("\\s|,").replace(p, "，");
                                        bw.write(content);
                                        bw.write(",");
                                        // 分类
                                        long cid = c.getLong(categoryIndex);
                                        // An unmatched category shows its numeric id. This text
                                        // already uses a full-width comma, so the replacement
                                        // below leaves it unchanged.
                                        String cname = "未知，分类id：" + cid;
                                        for (Category category : categories) {
                                            Long categoryId = category.getCategoryId();
                                            if (categoryId != null && categoryId.longValue() == cid) {
                                                cname = category.getCategoryName();
                                                break;
                                            }
                                        }
                                        // The same whitespace and comma replacement as for account
                                        // names keeps the category in one column.
                                        content = new Regex("\\s|,").replace(cname, "，");
                                        bw.write(content);
                                        bw.write(",");
                                        // 收入支出
                                        int outIn = c.getInt(outInIndex);
                                        content = nf.format(c.getDouble(moneyIndex));
                                        if (outIn == 1) {
                                            bw.write("-");
                                        }
                                        bw.write(content);
                                        bw.write(",");
                                        // 备注
                                        String remark = c.getString(remarkIndex);
                                        // A null or empty remark leaves the last column blank, and
                                        // the row still has its four separating commas.
                                        if (remark != null && !remark.isEmpty()) {
                                            content = new Regex("\\s|,").replace(remark, "，");
                                            bw.write(content);
                                        }
                                    }
                                    // Flushing and closing push the buffered text out before the
                                    // success message is built. The try-with-resources then closes
                                    // os as well.
                                    bw.flush();
                                    bw.close();
                                    // The uri is URL-decoded only for display in the message.
                                    res = context.getString(R.string.successfully_exported_to_xx, URLDecoder.decode(uri.toString(), "utf-8"));
                                } else {
                                    res = context.getString(R.string.fail);
                                }
                            }
                        } else {
                            res = context.getString(R.string.fail);
                        }
                    } else {
                        res = context.getString(R.string.fail);
                    }
                } else {
                    res = context.getString(R.string.fail);
                }
            }
            return res;
        } finally {
            c.close();
        }
    }
}
