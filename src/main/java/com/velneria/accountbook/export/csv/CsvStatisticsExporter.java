/*
 * Exports income and cost statistics for a chosen period into one CSV file in a folder that
 * getDocumentFile supplies. write builds the file name from the config's time range, category
 * filter and export type, then hands that name to export. export queries the repository for a
 * per-category list and a sorted list for each side it needs, and writes a title row. Each side
 * then becomes a block with a total row, a header row and paired rows, categories on the left and
 * the sorted list on the right. Every outcome, whether no data, too much data, a failure or
 * success, comes back as a localized message, while IOExceptions propagate to the caller.
 */
package com.velneria.accountbook.export.csv;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.ExportInfo;
import com.velneria.accountbook.model.StatementListItem;
import com.velneria.accountbook.util.DateUtils;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

import kotlin.collections.CollectionsKt;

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

/**
 * 用一个csv文件内的多行来导出收入和支出两个部分的数据
 */
public final class CsvStatisticsExporter extends AbstractExporter {

    /**
     * Writes the income section and then the cost section into one CSV file named subTitle, and
     * returns a message for the user.
     */
    private String export(Context context, ExportInfo config, String subTitle) throws IOException {
        // There are four lists, two for each side: one from getStatistics, which fills the
        // category columns, and one from getStatisticsSorted, which fills the account columns.
        List<StatementListItem> incomeByCategory;
        List<StatementListItem> costByCategory;
        List<StatementListItem> incomeByAccount;
        List<StatementListItem> costByAccount;

        // Both strings are passed unchanged to every query below.
        String starStrTime = config.getStarStrTime();
        String endStrTime = config.getEndStrTime();

        //导出类型为1时只导出收入，不查询支出
        if (config.getExportType() != 1) {
            if (!config.isSpecifiedCategories()) {
                // The third argument is 1 in this cost block and 0 in the income block, matching
                // OUT_OR_IN, and the other arguments are the same for both sides. The null means
                // no category filter.
                costByCategory = AccountRepository.Companion.getInstance().getStatistics(starStrTime, endStrTime, 1, 1, null, false);
                costByAccount = AccountRepository.Companion.getInstance().getStatisticsSorted(starStrTime, endStrTime, 1, 1, null, false);
            } else {
                // The list text is turned into a parenthesised form, so "[3, 7]" becomes "(3, 7)"
                // before it is passed to both queries.
                String p = config.getCategoryIds().toString().replace("[", "(").replace("]", ")");
                costByCategory = AccountRepository.Companion.getInstance().getStatistics(starStrTime, endStrTime, 1, 1, p, false);
                costByAccount = AccountRepository.Companion.getInstance().getStatisticsSorted(starStrTime, endStrTime, 1, 1, p, false);
            }
        } else {
            // Empty lists rather than null keep the isEmpty, size and max checks below valid for a
            // side that was not queried.
            costByCategory = CollectionsKt.emptyList();
            costByAccount = CollectionsKt.emptyList();
        }

        //导出类型为2时只导出支出，不查询收入
        if (config.getExportType() != 2) {
            if (!config.isSpecifiedCategories()) {
                incomeByCategory = AccountRepository.Companion.getInstance().getStatistics(starStrTime, endStrTime, 0, 1, null, false);
                incomeByAccount = AccountRepository.Companion.getInstance().getStatisticsSorted(starStrTime, endStrTime, 0, 1, null, false);
            } else {
                // This is the same conversion as in the cost block. getCategoryIds is read only
                // when isSpecifiedCategories is true.
                String p = config.getCategoryIds().toString().replace("[", "(").replace("]", ")");
                incomeByCategory = AccountRepository.Companion.getInstance().getStatistics(starStrTime, endStrTime, 0, 1, p, false);
                incomeByAccount = AccountRepository.Companion.getInstance().getStatisticsSorted(starStrTime, endStrTime, 0, 1, p, false);
            }
        } else {
            incomeByCategory = CollectionsKt.emptyList();
            incomeByAccount = CollectionsKt.emptyList();
        }

        // When every list is empty, a message is returned and no file is created.
        if (incomeByCategory.isEmpty() && costByCategory.isEmpty() && incomeByAccount.isEmpty() && costByAccount.isEmpty()) {
            return context.getString(R.string.no_one_can_export);
        }

        //按照分类和账户，收入和支出各取最大值
        int maxIncome = Math.max(incomeByCategory.size(), incomeByAccount.size());
        int maxCost = Math.max(costByCategory.size(), costByAccount.size());
        //收入和支出总共的记录数
        if (maxIncome + maxCost >= 60000) {
            return context.getString(R.string.export_data_to_big);
        }

        String charsetName = config.getCharset();
        // Only a null charset falls back to GBK; any other name must be accepted by
        // Charset.forName.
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
        // getDocumentFile takes a string resource id and returns the folder to create the file in.
        // A null result ends the export with the failure message.
        DocumentFile documentFile = getDocumentFile(context, R.string.csv_by_export);
        if (documentFile == null) {
            return context.getString(R.string.fail);
        }
        // subTitle, built by write, already ends in .csv. It is also written as the first cell of
        // the title row below.
        DocumentFile newFile = documentFile.createFile("text/comma-separated-values", subTitle);
        if (newFile == null) {
            return context.getString(R.string.fail);
        }
        Uri uri = newFile.getUri();
        if (uri == null) {
            return context.getString(R.string.fail);
        }
        // The stream is closed on every path, including a null stream or an IOException, which
        // reaches the caller.
        try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
            if (stream == null) {
                return context.getString(R.string.fail);
            }
            // Every cell is encoded with the chosen charset. OutputStreamWriter replaces
            // characters that the charset cannot represent instead of failing.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, charset));
            writer.write(subTitle);//第一行写一个名字
            // Six commas pad the title row to seven cells, the same width as the header
            // "分类,金额,占比,,账户,金额,占比".
            writer.write(",,,,,,");
            NumberFormat numberFormat = MoneyFormatter.getNumberFormat(false);
            // Grouping is turned off so that thousands separators cannot add commas, which would
            // split one amount across two CSV cells.
            numberFormat.setGroupingUsed(false);
            // A side with no rows writes nothing at all, not even its total or header rows. This
            // includes a side skipped by the export type.
            if (maxIncome > 0) {
                writer.newLine();
                double total;
                if (!incomeByCategory.isEmpty()) {
                    // At least one income list is non-empty here, so get(0) has an element. The
                    // total is read from the first item and falls back to the account list when
                    // there are no category items.
                    total = incomeByCategory.get(0).getMoneyOfAll();
                } else {
                    total = incomeByAccount.get(0).getMoneyOfAll();
                }
                String totalString = numberFormat.format(total);
                // Five trailing commas add empty cells after the label-and-total cell.
                writer.write("收入总额:" + totalString + ",,,,,");
                writer.newLine();
                writer.write("分类,金额,占比,,账户,金额,占比");
                // The loop has no condition. It exits only through the i == maxIncome check at the
                // bottom, after both halves of a row are written.
                for (int i = 0; ; i++) {
                    writer.newLine();
                    // Three empty cells plus a separator stand in for a missing category entry, so
                    // the account entry stays in the same columns.
                    if (i >= incomeByCategory.size()) {
                        writer.write(",,,");
                    } else {
                        StatementListItem item = incomeByCategory.get(i);
                        String categoryName = item.getCategoryName();
                        // Amounts and percentages are formatted with the same NumberFormat
                        // instance, so they follow the same rules.
                        String moneyString = numberFormat.format(item.getMoneyOfCategory());
                        // The percentage is a fraction scaled by 100 before formatting, so 0.25 is
                        // written as 25 followed by "%".
                        String percentageString = numberFormat.format(item.getPercentage() * 100);
                        // A filled category half is three cells plus a trailing comma. That is the
                        // same comma count as the ",,," written for a missing entry, so the
                        // account columns line up on every row.
                        writer.write(categoryName + "," + moneyString + "," + percentageString + "%,");
                    }
                    //空一列
                    writer.write(",");

                    if (i >= incomeByAccount.size()) {
                        // Nothing follows the account cells on a row, so a missing account entry
                        // needs only these two commas.
                        writer.write(",,");
                    } else {
                        StatementListItem item = incomeByAccount.get(i);
                        // Items of the account list are read through the same getters,
                        // getCategoryName and getMoneyOfCategory, that the category half uses.
                        String categoryName = item.getCategoryName();
                        String moneyString = numberFormat.format(item.getMoneyOfCategory());
                        String percentageString = numberFormat.format(item.getPercentage() * 100);
                        writer.write(categoryName + "," + moneyString + "," + percentageString + "%,");
                    }
                    // The loop stops only after i equals maxIncome, so it writes maxIncome + 1
                    // rows. The last row has only empty cells.
                    if (i == maxIncome) {
                        break;
                    }
                }
            }

            // This block repeats the income block with the cost lists. When both sides have rows,
            // it is written after the income rows.
            if (maxCost > 0) {
                writer.newLine();
                double total;
                if (!costByCategory.isEmpty()) {
                    total = costByCategory.get(0).getMoneyOfAll();
                } else {
                    total = costByAccount.get(0).getMoneyOfAll();
                }
                String totalString = numberFormat.format(total);
                writer.write("支出总额:" + totalString + ",,,,,");
                writer.newLine();
                writer.write("分类,金额,占比,,账户,金额,占比");
                for (int i = 0; ; i++) {
                    writer.newLine();
                    if (i >= costByCategory.size()) {
                        writer.write(",,,");
                    } else {
                        StatementListItem item = costByCategory.get(i);
                        String categoryName = item.getCategoryName();
                        String moneyString = numberFormat.format(item.getMoneyOfCategory());
                        String percentageString = numberFormat.format(item.getPercentage() * 100);
                        writer.write(categoryName + "," + moneyString + "," + percentageString + "%,");
                    }
                    //空一列
                    writer.write(",");

                    if (i >= costByAccount.size()) {
                        writer.write(",,");
                    } else {
                        StatementListItem item = costByAccount.get(i);
                        String categoryName = item.getCategoryName();
                        String moneyString = numberFormat.format(item.getMoneyOfCategory());
                        String percentageString = numberFormat.format(item.getPercentage() * 100);
                        writer.write(categoryName + "," + moneyString + "," + percentageString + "%,");
                    }
                    // This is the same rule as the income loop: maxCost + 1 rows are written, and
                    // the last one is blank.
                    if (i == maxCost) {
                        break;
                    }
                }
            }

            // flush pushes the buffered rows into the stream. writer.close then closes the stream,
            // before the try block closes it once more on exit.
            writer.flush();
            writer.close();
            // The URI is URL-decoded so that percent-escaped characters show as readable text in
            // the message.
            return context.getString(R.string.successfully_exported_to_xx, URLDecoder.decode(uri.toString(), "utf-8"));
        }
    }

    /**
     * Builds the file name from the optional time range, the category flag, the export type and
     * the current time. It then exports.
     */
    @Override
    public String write(Context context, ExportInfo config) throws IOException {
        // TextUtils.isEmpty treats null and "" alike, so either value counts as a missing bound
        // when the prefix is chosen.
        String starStrTime = config.getStarStrTime();
        String endStrTime = config.getEndStrTime();

        StringBuilder fileTitle = new StringBuilder();
        // When both times are empty, the name has no time-range prefix.
        if (!TextUtils.isEmpty(starStrTime) && !TextUtils.isEmpty(endStrTime)) {
            //都是非空的
            fileTitle.append(starStrTime).append("到").append(endStrTime)
                    .append("的");
        } else if (!TextUtils.isEmpty(starStrTime)) {
            //开始不是空的
            fileTitle.append(starStrTime).append("起")
                    .append("的");
        } else if (!TextUtils.isEmpty(endStrTime)) {
            // When only an end time is present, the prefix has the form "截止到<end>的".
            fileTitle.append("截止到")
                    .append(endStrTime).append("的");
        }

        // The category marker comes after any time prefix and before the type label.
        if(config.isSpecifiedCategories()){
            //指定分类的
            fileTitle.append("指定分类的");
        }
        //1只导出收入，2只导出支出，其它导出收支
        switch (config.getExportType()) {
            case 1:
                fileTitle.append("收入统计");
                break;
            case 2:
                fileTitle.append("支出统计");
                break;
            default:
                fileTitle.append("收支统计");
                break;
        }

        // The result looks like "<start>到<end>的指定分类的支出统计<time>.csv".
        String subTitle = fileTitle + DateUtils.format(new Date(System.currentTimeMillis()), app.util.AppInfo.getApplication().getString(R.string.export_time_format));
        // The format string for the time suffix is read through AppInfo's application, not through
        // the context that was passed in.
        subTitle = subTitle + ".csv";
        // The complete name becomes both the created file's name and the first cell of the title
        // row.
        return export(context, config, subTitle);
    }
}
