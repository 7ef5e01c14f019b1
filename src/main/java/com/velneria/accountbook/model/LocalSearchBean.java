/*
 * Carries one page of local search results together with totals over every match; it is filled and
 * read only through plain getters and setters.
 */
package com.velneria.accountbook.model;

import java.util.List;

/** One page of search results with the summary of all that the search finds. */
public class LocalSearchBean {
    /**
     * Stored as given; nothing here checks its range.
     */
    private int page;
    /**
     * Typed as Object, so a reader must check each element's type before using it.
     */
    private List<Object> list;
    /**
     * The counts and sums hold whatever the caller sets; nothing here derives them from the list.
     */
    private int sumOfRecord;
    private int sumOfCategory;
    private double sumOfIn;
    private double sumOfOut;

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public List<Object> getList() { return list; }
    public void setList(List<Object> list) { this.list = list; }
    public int getSumOfRecord() { return sumOfRecord; }
    public void setSumOfRecord(int sumOfRecord) { this.sumOfRecord = sumOfRecord; }
    public int getSumOfCategory() { return sumOfCategory; }
    public void setSumOfCategory(int sumOfCategory) { this.sumOfCategory = sumOfCategory; }
    public double getSumOfIn() { return sumOfIn; }
    public void setSumOfIn(double sumOfIn) { this.sumOfIn = sumOfIn; }
    public double getSumOfOut() { return sumOfOut; }
    public void setSumOfOut(double sumOfOut) { this.sumOfOut = sumOfOut; }
}
