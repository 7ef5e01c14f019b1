/*
 * A plain list row built beside a BalanceChangeNote: display text, remark, account name and amount
 * are set through setters, and the note itself is kept with them.
 */
package com.velneria.accountbook.model;

import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;

/** A list row for a balance note without a record (a transfer side or a balance change). */
public class TransferBean {
    private String description;
    private String remark;
    private String payAccountName;
    /**
     * Set on its own; nothing here keeps it equal to the figures in balanceChangeNote.
     */
    private double money;
    /**
     * Null until set, so readers must check it before use.
     */
    private BalanceChangeNote balanceChangeNote;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getPayAccountName() { return payAccountName; }
    public void setPayAccountName(String payAccountName) { this.payAccountName = payAccountName; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public BalanceChangeNote getBalanceChangeNote() { return balanceChangeNote; }
    public void setBalanceChangeNote(BalanceChangeNote balanceChangeNote) { this.balanceChangeNote = balanceChangeNote; }
}
