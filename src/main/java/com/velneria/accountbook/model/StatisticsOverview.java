/*
 * Holds the summed income and expense of a date range with their record counts, each set field by
 * field by the code that computes them.
 */
package com.velneria.accountbook.model;

/** The totals of a period: sums and counts of income and expense. */
public class StatisticsOverview {
    /**
     * Dates stay plain text and are not checked against each other.
     */
    private String dateFrom;
    private String dateTo;
    /**
     * The sums start at 0, so an overview that was never filled looks like a period with no
     * records.
     */
    private double sumMoneyIn;
    private double sumMoneyOut;
    /**
     * Counts are kept apart from the sums, so a period can have records whose money adds up to 0.
     */
    private int countRecordIn;
    private int countRecordOut;

    public String getDateFrom() { return dateFrom; }
    public void setDateFrom(String dateFrom) { this.dateFrom = dateFrom; }
    public String getDateTo() { return dateTo; }
    public void setDateTo(String dateTo) { this.dateTo = dateTo; }
    public double getSumMoneyIn() { return sumMoneyIn; }
    public void setSumMoneyIn(double sumMoneyIn) { this.sumMoneyIn = sumMoneyIn; }
    public double getSumMoneyOut() { return sumMoneyOut; }
    public void setSumMoneyOut(double sumMoneyOut) { this.sumMoneyOut = sumMoneyOut; }
    public int getCountRecordIn() { return countRecordIn; }
    public void setCountRecordIn(int countRecordIn) { this.countRecordIn = countRecordIn; }
    public int getCountRecordOut() { return countRecordOut; }
    public void setCountRecordOut(int countRecordOut) { this.countRecordOut = countRecordOut; }
}
