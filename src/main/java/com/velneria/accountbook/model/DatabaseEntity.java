/*
 * Plain Java holders for database rows, grouped as static nested classes inside an outer class
 * that cannot be instantiated. Each nested class is Serializable, so a whole row can be passed
 * around at once. Transient fields, such as a resolved category or account, a balance or list
 * figures, are left out of serialization and come back at their defaults. Instead of null, missing
 * links resolve to sentinel instances: an account with id -1 from getEmptyPayAccount and a
 * category with id -1 from unknow. The sentinels read their names from the application's string
 * resources, so building one needs the application to be available.
 */
package com.velneria.accountbook.model;

import com.velneria.chaojiwudi.R;

import java.io.Serializable;

import app.util.AppInfo;

/**
 * The rows of the AccountBook database, one nested class per table; the fields follow the columns
 * of AccountBookDatabase_Impl.
 */
public final class DatabaseEntity {
    /**
     * The constructor is private, so the outer class serves only as a namespace for the row
     * classes.
     */
    private DatabaseEntity() {
    }

    /** RECORD: one income (OUT_OR_IN 0) or expense (1). */
    public static class Record implements Serializable {
        /**
         * The boxed fields can be null, unlike money, which is a primitive double and is 0.0 until
         * it is set.
         */
        private Long id;
        private double money;
        private String createDate;
        private String createTime;
        /**
         * outOrIn is a nullable Integer. Nothing here checks that it holds one of the two values
         * the class comment names.
         */
        private Integer outOrIn;
        private Long categoryId;
        private String userObjectId;
        private String objectId;
        private String categoryObjectId;
        private Boolean synced;
        private Long payAccountId;
        private Long balanceChangeNoteId;
        private String remark;
        private String from;
        /**
         * Null and false both mean the record counts toward the budget, as isIncludeBudget shows.
         */
        private Boolean exceptBudget;
        /** Filled by the repository when it reads the record. */
        private transient Category categorySimple;
        /**
         * payAccount is transient, so after deserialization it is null and getPayAccount falls
         * back to the empty account.
         */
        private transient PayAccount payAccount;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public double getMoney() { return money; }
        public void setMoney(double money) { this.money = money; }
        public String getCreateDate() { return createDate; }
        public void setCreateDate(String createDate) { this.createDate = createDate; }
        public String getCreateTime() { return createTime; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public Integer getOutOrIn() { return outOrIn; }
        public void setOutOrIn(Integer outOrIn) { this.outOrIn = outOrIn; }
        public Long getCategoryId() { return categoryId; }
        public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
        public String getUserObjectId() { return userObjectId; }
        public void setUserObjectId(String userObjectId) { this.userObjectId = userObjectId; }
        public String getObjectId() { return objectId; }
        public void setObjectId(String objectId) { this.objectId = objectId; }
        public String getCategoryObjectId() { return categoryObjectId; }
        public void setCategoryObjectId(String categoryObjectId) { this.categoryObjectId = categoryObjectId; }
        public Boolean getSynced() { return synced; }
        public void setSynced(Boolean synced) { this.synced = synced; }
        public Long getPayAccountId() { return payAccountId; }
        public void setPayAccountId(Long payAccountId) { this.payAccountId = payAccountId; }
        public Long getBalanceChangeNoteId() { return balanceChangeNoteId; }
        public void setBalanceChangeNoteId(Long balanceChangeNoteId) { this.balanceChangeNoteId = balanceChangeNoteId; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
        public Boolean getExceptBudget() { return exceptBudget; }
        public void setExceptBudget(Boolean exceptBudget) { this.exceptBudget = exceptBudget; }

        /**
         * Boolean.TRUE.equals handles null without unboxing, so only an explicit true leaves the
         * record out. Null and false both return true.
         */
        public boolean isIncludeBudget() {
            return !Boolean.TRUE.equals(exceptBudget);
        }

        public Category getCategorySimple() { return categorySimple; }
        public void setCategorySimple(Category categorySimple) { this.categorySimple = categorySimple; }

        /** Never null: a record without an account answers the empty account. */
        public PayAccount getPayAccount() {
            // Each call without a set account builds a new empty account, so two results are never
            // the same object. isEmptyPayAccount is the way to test for it.
            return payAccount != null ? payAccount : PayAccount.getEmptyPayAccount();
        }

        /**
         * Setting null brings back the empty-account fallback in getPayAccount.
         */
        public void setPayAccount(PayAccount payAccount) { this.payAccount = payAccount; }
    }

    /** CATEGORY */
    public static class Category implements Serializable {
        /**
         * The boxed fields can be null. unknow sets only the id, name, icon, color, activation and
         * serial number, and leaves the rest null.
         */
        private Long categoryId;
        private String categoryName;
        private String categoryIcon;
        private Integer categoryColor;
        private Boolean isActivate;
        private Integer serialNumber;
        private String userObjectId;
        private String objectId;
        private Boolean synced;
        private String remark;
        private String from;
        private Integer defPayType;
        private Long defPayAccountId;
        /**
         * select is a transient flag with no matching column. It is false on a new Category and
         * after deserialization.
         */
        private transient boolean select;

        /** The stand-in for a record whose category no longer exists. */
        public static Category unknow() {
            Category category = new Category();
            // The id -1 is the same sentinel value that getEmptyPayAccount uses for its account.
            category.setCategoryId(-1L);
            // The name is looked up in the resources on each call, so it follows the app's current
            // resource configuration.
            category.setCategoryName(AppInfo.getApplication().getString(R.string.other));
            category.setCategoryIcon("file:///android_asset/0.png");
            category.setCategoryColor(0xFF9E9E9E);
            category.setIsActivate(true);
            category.setSerialNumber(0);
            return category;
        }

        public Long getCategoryId() { return categoryId; }
        public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
        public String getCategoryName() { return categoryName; }
        public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
        public String getCategoryIcon() { return categoryIcon; }
        public void setCategoryIcon(String categoryIcon) { this.categoryIcon = categoryIcon; }
        public Integer getCategoryColor() { return categoryColor; }
        public void setCategoryColor(Integer categoryColor) { this.categoryColor = categoryColor; }
        public Boolean getIsActivate() { return isActivate; }
        public void setIsActivate(Boolean isActivate) { this.isActivate = isActivate; }
        public Integer getSerialNumber() { return serialNumber; }
        public void setSerialNumber(Integer serialNumber) { this.serialNumber = serialNumber; }
        public String getUserObjectId() { return userObjectId; }
        public void setUserObjectId(String userObjectId) { this.userObjectId = userObjectId; }
        public String getObjectId() { return objectId; }
        public void setObjectId(String objectId) { this.objectId = objectId; }
        public Boolean getSynced() { return synced; }
        public void setSynced(Boolean synced) { this.synced = synced; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
        public Integer getDefPayType() { return defPayType; }
        public void setDefPayType(Integer defPayType) { this.defPayType = defPayType; }
        public Long getDefPayAccountId() { return defPayAccountId; }
        public void setDefPayAccountId(Long defPayAccountId) { this.defPayAccountId = defPayAccountId; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
    }

    /** PAY_ACCOUNT */
    public static class PayAccount implements Serializable {
        private Long id;
        private String name;
        /**
         * color and type are primitive ints and default to 0, while the boxed fields default to
         * null.
         */
        private int color;
        private int type;
        private String iconPath;
        private String from;
        private String remark;
        private Integer serialNumber;
        private Long moneyTypeId;
        /**
         * getHidden returns hidden as stored, null included. getInclusive, by contrast,
         * substitutes TRUE for null.
         */
        private Boolean hidden;
        private Boolean inclusive;
        /** Sum of the account's balance notes, filled by the repository. */
        private transient double balance;

        /** The account of records that have none (id -1). */
        public static PayAccount getEmptyPayAccount() {
            // Only the id and name are set. color and type stay 0, and every boxed field stays
            // null.
            PayAccount account = new PayAccount();
            account.setId(-1L);
            account.setName(AppInfo.getApplication().getString(R.string.empty_pay_account));
            return account;
        }

        /** The picker sheet's "add an account" entry has id -2. */
        public static boolean isSheetAddAction(PayAccount account) {
            // The null checks come first because comparing a null Long with -2L would unbox it and
            // throw a NullPointerException.
            return account != null && account.getId() != null && account.getId() == -2L;
        }

        public boolean isEmptyPayAccount() {
            // A null id also counts as empty, so an account that has no id yet is treated like the
            // -1 sentinel. The null check also guards the unboxing in the comparison.
            return id == null || id == -1L;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getIconPath() { return iconPath; }
        public void setIconPath(String iconPath) { this.iconPath = iconPath; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public Integer getSerialNumber() { return serialNumber; }
        public void setSerialNumber(Integer serialNumber) { this.serialNumber = serialNumber; }
        public Long getMoneyTypeId() { return moneyTypeId; }
        public void setMoneyTypeId(Long moneyTypeId) { this.moneyTypeId = moneyTypeId; }
        public Boolean getHidden() { return hidden; }
        public void setHidden(Boolean hidden) { this.hidden = hidden; }

        /** INCLUSIVE is nullable; no value counts as included. */
        public Boolean getInclusive() { return inclusive == null ? Boolean.TRUE : inclusive; }
        public void setInclusive(Boolean inclusive) { this.inclusive = inclusive; }
        /**
         * balance is transient, so a deserialized account carries 0.0 until the repository fills
         * it again.
         */
        public double getBalance() { return balance; }
        public void setBalance(double balance) { this.balance = balance; }
    }

    /** BALANCE_CHANGE_NOTE: one change of an account's balance. */
    public static class BalanceChangeNote implements Serializable {
        private Long id;
        /**
         * payAccountId is a primitive long, so it always has a value (0 by default). recordId and
         * the two other-ids are boxed and can be null.
         */
        private long payAccountId;
        /**
         * difference and balance are primitive doubles, so they start at 0.0 until they are set.
         */
        private double difference;
        private double balance;
        private long createAt;
        private long changeAt;
        private Long recordId;
        private Long otherBalanceChangeNoteId;
        private Long otherPayAccountId;
        private String remark;
        private String from;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public long getPayAccountId() { return payAccountId; }
        public void setPayAccountId(long payAccountId) { this.payAccountId = payAccountId; }
        public double getDifference() { return difference; }
        public void setDifference(double difference) { this.difference = difference; }
        public double getBalance() { return balance; }
        public void setBalance(double balance) { this.balance = balance; }
        public long getCreateAt() { return createAt; }
        public void setCreateAt(long createAt) { this.createAt = createAt; }
        public long getChangeAt() { return changeAt; }
        public void setChangeAt(long changeAt) { this.changeAt = changeAt; }
        public Long getRecordId() { return recordId; }
        public void setRecordId(Long recordId) { this.recordId = recordId; }
        public Long getOtherBalanceChangeNoteId() { return otherBalanceChangeNoteId; }
        public void setOtherBalanceChangeNoteId(Long otherBalanceChangeNoteId) { this.otherBalanceChangeNoteId = otherBalanceChangeNoteId; }
        public Long getOtherPayAccountId() { return otherPayAccountId; }
        public void setOtherPayAccountId(Long otherPayAccountId) { this.otherPayAccountId = otherPayAccountId; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
    }

    /** BUDGET_HISTORY: the budget set for a month (yyyy-MM) and the months after it. */
    public static class BudgetHistory implements Serializable {
        /**
         * Only month, budget, updateAt and the transient display fields have setters. id, createAt
         * and remark stay as the constructor set them.
         */
        private long id;
        private String month;
        private double budget;
        private long createAt;
        private long updateAt;
        private String remark;
        /** Shown by the budget history list, filled by its screen. */
        private transient double sumMoneyOfOut;
        /**
         * dateFrom and dateTo are transient like sumMoneyOfOut, so they are dropped when the
         * object is serialized.
         */
        private transient String dateFrom;
        private transient String dateTo;

        /**
         * This is the only constructor and it takes every stored column. The transient display
         * fields start at 0.0 and null.
         */
        public BudgetHistory(long id, String month, double budget, long createAt, long updateAt, String remark) {
            this.id = id;
            this.month = month;
            this.budget = budget;
            this.createAt = createAt;
            this.updateAt = updateAt;
            this.remark = remark;
        }

        public long getId() { return id; }
        public String getMonth() { return month; }
        public void setMonth(String month) { this.month = month; }
        public double getBudget() { return budget; }
        public void setBudget(double budget) { this.budget = budget; }
        public long getCreateAt() { return createAt; }
        public long getUpdateAt() { return updateAt; }
        public void setUpdateAt(long updateAt) { this.updateAt = updateAt; }
        public String getRemark() { return remark; }
        public double getSumMoneyOfOut() { return sumMoneyOfOut; }
        public void setSumMoneyOfOut(double sumMoneyOfOut) { this.sumMoneyOfOut = sumMoneyOfOut; }
        public String getDateFrom() { return dateFrom; }
        public void setDateFrom(String dateFrom) { this.dateFrom = dateFrom; }
        public String getDateTo() { return dateTo; }
        public void setDateTo(String dateTo) { this.dateTo = dateTo; }
    }

    /** MONEY_TYPE */
    public static class MoneyType implements Serializable {
        /**
         * All three fields are boxed or String and may be null, and their setters accept any value
         * without a check.
         */
        private Long id;
        private String name;
        private String remark;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
    }
}
