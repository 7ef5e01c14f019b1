/*
 * Builds the rows of a day-grouped record list on top of SectionEntity: the header constructor
 * makes a day row and the Record constructor a record row. Day rows keep their income and expense
 * totals together with display text, formatted once when a total is set. They also carry flags for
 * a category view.
 */
package com.velneria.accountbook.model;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.util.MoneyFormatter;

/**
 * A row of a day-grouped record list: a day header (header = yyyy-MM-dd) with the day's income and
 * expense, or a record (t).
 */
public class MonthRecordDetail extends SectionEntity<Record> {
    private double moneyIn;
    private double moneyOut;
    /**
     * Written only by setMoneyIn, so a row whose setter was never called keeps null here.
     */
    private String moneyInString;
    private String moneyOutString;
    /** -2 shows both totals, 0 only income, 1 only expense. */
    private int type = -2;
    private boolean isShowByCategory;
    /**
     * Boxed, so it stays null until a caller sets a category.
     */
    private Long specificCategoryId;

    public MonthRecordDetail(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MonthRecordDetail(Record record) {
        super(record);
    }

    public double getMoneyIn() { return moneyIn; }

    /** Also sets the text shown; no income shows none. */
    public void setMoneyIn(double moneyIn) {
        // The comparison is exact: 0 and -0.0 leave the text null, while 0.001 or a negative
        // amount is formatted.
        this.moneyIn = moneyIn;
        this.moneyInString = moneyIn == 0 ? null : MoneyFormatter.format(moneyIn);
    }

    public double getMoneyOut() { return moneyOut; }

    /**
     * Works like setMoneyIn: 0 leaves moneyOutString null, and any other value is formatted with
     * MoneyFormatter.
     */
    public void setMoneyOut(double moneyOut) {
        this.moneyOut = moneyOut;
        this.moneyOutString = moneyOut == 0 ? null : MoneyFormatter.format(moneyOut);
    }

    public String getMoneyInString() { return moneyInString; }
    public String getMoneyOutString() { return moneyOutString; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isShowByCategory() { return isShowByCategory; }
    public void setShowByCategory(boolean showByCategory) { isShowByCategory = showByCategory; }
    public Long getSpecificCategoryId() { return specificCategoryId; }
    public void setSpecificCategoryId(Long specificCategoryId) { this.specificCategoryId = specificCategoryId; }
}
