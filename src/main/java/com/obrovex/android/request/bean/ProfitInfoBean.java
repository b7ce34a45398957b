/*
 * Holds an earnings summary: balance, total income, and today and yesterday amounts as floats, a
 * gold count, int exchange and withdraw_min values, and a position code. hasAccount can be read
 * only as a boolean that is true for exactly 1.
 */
package com.obrovex.android.request.bean;

/**
 * 收益基本信息
 **/
public class ProfitInfoBean extends BaseBean{


    /**
     * 是否绑定支付宝账户
     */
    private int hasAccount;



    /**
     * 余额
     */
    private float banlance;
    /**
     * 总收益
     */
    private float income;
    /**
     * 金币数目
     */
    private int gold;

    /**
     * 今收益
     */
    private float today;
    /**
     * 昨收益
     */
    private float yesterday;


    /**
     * 当前位置  1：赚钱首页， 2：正在提现， 3：收益明细
     */
    private int position;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * True only when hasAccount is exactly 1; the raw int has no getter.
     */
    public boolean hasAccount() {
        return hasAccount == 1;
    }

    public void setHasAccount(int hasAccount) {
        this.hasAccount = hasAccount;
    }

    /**
     * 兑换规则
     */
    private int exchange;
    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    /**
     * 最小可提现金额
     */
    private int withdraw_min;

    public int getWithdraw_min() {
        return withdraw_min;
    }

    public void setWithdraw_min(int withdraw_min) {
        this.withdraw_min = withdraw_min;
    }





    /**
     * Amounts are floats, so they are binary approximations; a value such as 0.1 is not stored
     * exactly, and display rounding is left to callers.
     */
    public float getBanlance() {
        return banlance;
    }

    public void setBanlance(float banlance) {
        this.banlance = banlance;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public float getToday() {
        return today;
    }

    public void setToday(float today) {
        this.today = today;
    }

    public float getYesterday() {
        return yesterday;
    }

    public void setYesterday(float yesterday) {
        this.yesterday = yesterday;
    }
}
