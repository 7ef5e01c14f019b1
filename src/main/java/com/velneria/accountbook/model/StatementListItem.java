/*
 * Carries one statement row and is Serializable, so it can be written whole into a Bundle or a
 * stream. Every field is set one by one through plain setters, and nothing here derives one figure
 * from another. The current period's figures sit beside those of the period before, and
 * hasPreviousData tells whether the earlier set was filled.
 */
package com.velneria.accountbook.model;

import java.io.Serializable;

/**
 * One row of a statement: the total of a category (or of a pay account when not isCategory) in a
 * period, its share of all, its count, and the same figures for the period before.
 */
public class StatementListItem implements Serializable {
    /**
     * Boxed, so it stays null until set; code that unboxes it must set it first.
     */
    private Long categoryId;
    private String categoryName;
    private int categoryColor;
    private double moneyOfCategory;
    private double moneyOfAll;
    /**
     * Stored as given: nothing here computes it from moneyOfCategory and moneyOfAll, so code that
     * changes either total must set it again.
     */
    private float percentage;
    private int count;
    /**
     * The earlier period's count, money and dates default to 0 or null, so only hasPreviousData
     * tells an earlier period with no records apart from one that was never filled.
     */
    private int previousCount;
    private double previousMoneyOfCategory;
    /**
     * Dates are kept as the text they were given; nothing here checks their format or that
     * dateFrom comes before dateTo.
     */
    private String dateFrom;
    private String dateTo;
    private String previousDateFrom;
    private String previousDateTo;
    /**
     * Both are bare ints that start at 0; only the code that reads them gives them meaning.
     */
    private int type;
    private int budgetType;
    private boolean isCategory;
    private boolean hasPreviousData;

    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getCategoryColor() { return categoryColor; }
    public void setCategoryColor(int categoryColor) { this.categoryColor = categoryColor; }
    public double getMoneyOfCategory() { return moneyOfCategory; }
    public void setMoneyOfCategory(double moneyOfCategory) { this.moneyOfCategory = moneyOfCategory; }
    public double getMoneyOfAll() { return moneyOfAll; }
    public void setMoneyOfAll(double moneyOfAll) { this.moneyOfAll = moneyOfAll; }
    public float getPercentage() { return percentage; }
    public void setPercentage(float percentage) { this.percentage = percentage; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getPreviousCount() { return previousCount; }
    public void setPreviousCount(int previousCount) { this.previousCount = previousCount; }
    public double getPreviousMoneyOfCategory() { return previousMoneyOfCategory; }
    public void setPreviousMoneyOfCategory(double previousMoneyOfCategory) { this.previousMoneyOfCategory = previousMoneyOfCategory; }
    public String getDateFrom() { return dateFrom; }
    public void setDateFrom(String dateFrom) { this.dateFrom = dateFrom; }
    public String getDateTo() { return dateTo; }
    public void setDateTo(String dateTo) { this.dateTo = dateTo; }
    public String getPreviousDateFrom() { return previousDateFrom; }
    public void setPreviousDateFrom(String previousDateFrom) { this.previousDateFrom = previousDateFrom; }
    public String getPreviousDateTo() { return previousDateTo; }
    public void setPreviousDateTo(String previousDateTo) { this.previousDateTo = previousDateTo; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getBudgetType() { return budgetType; }
    public void setBudgetType(int budgetType) { this.budgetType = budgetType; }
    public boolean isCategory() { return isCategory; }
    /**
     * The setter drops the is prefix, following bean naming for a boolean field called isCategory.
     */
    public void setCategory(boolean category) { isCategory = category; }
    public boolean isHasPreviousData() { return hasPreviousData; }
    public void setHasPreviousData(boolean hasPreviousData) { this.hasPreviousData = hasPreviousData; }
}
