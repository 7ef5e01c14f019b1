/*
 * Holds the options of a data export, filled by chaining setters after newInstant(), and turns the
 * chosen categories into their ids, either as a list or as comma-joined text for a query.
 */
package com.velneria.accountbook.model;

import com.velneria.accountbook.model.DatabaseEntity.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * What an export takes: the date range (null ends are open), the type (0 all, 1 income, 2
 * expense), whether only the chosen categories count, and the charset (GBK when none is set).
 */
public class ExportInfo {
    private String starStrTime;
    private String endStrTime;
    private int exportType;
    private boolean specifiedCategories;
    /**
     * Never null: it starts empty and setCategories swaps a null argument for a new empty list, so
     * getCategoryIds can loop without a check.
     */
    private List<Category> categories = new ArrayList<>();
    private String charset;

    /**
     * Starts with no dates, type 0, no category filter and no charset; the setters return this so
     * options chain on one line.
     */
    public static ExportInfo newInstant() {
        return new ExportInfo();
    }

    public ExportInfo setStarStrTime(String starStrTime) {
        this.starStrTime = starStrTime;
        return this;
    }

    public ExportInfo setEndStrTime(String endStrTime) {
        this.endStrTime = endStrTime;
        return this;
    }

    public ExportInfo setExportType(int exportType) {
        this.exportType = exportType;
        return this;
    }

    public ExportInfo setSpecifiedCategories(boolean specifiedCategories) {
        this.specifiedCategories = specifiedCategories;
        return this;
    }

    /**
     * The given list is kept as it is rather than copied, so later changes by the caller show up
     * in the ids.
     */
    public ExportInfo setCategories(List<Category> categories) {
        this.categories = categories == null ? new ArrayList<>() : categories;
        return this;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getStarStrTime() {
        return starStrTime;
    }

    public String getEndStrTime() {
        return endStrTime;
    }

    public int getExportType() {
        return exportType;
    }

    public boolean isSpecifiedCategories() {
        return specifiedCategories;
    }

    /**
     * Keeps the list order; with no categories the result is empty.
     */
    public List<Long> getCategoryIds() {
        List<Long> ids = new ArrayList<>();
        for (Category category : categories) {
            ids.add(category.getCategoryId());
        }
        return ids;
    }

    /** "3,7", for an IN (…) list. */
    public String getCategoryIdsString() {
        // A comma goes before every id but the first, so one id gives "3" and no ids give an empty
        // string.
        StringBuilder ids = new StringBuilder();
        for (Long id : getCategoryIds()) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        return ids.toString();
    }

    public String getCharset() {
        // An empty charset counts the same as none.
        return charset == null || charset.isEmpty() ? "GBK" : charset;
    }
}
