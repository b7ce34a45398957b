/*
 * Holds withdrawal totals as ints: the exchange count, the total exchange money, the number of
 * profit users and a position code. Unlike the float amounts in ProfitInfoBean, exchangeTotalMoney
 * holds whole numbers only.
 */
package com.obrovex.android.request.bean;

/**
 * 统计接口
 **/
public class WithdrawRecordSum extends BaseBean{
    /**
     * 总交易数
     */
    private int exchangeCount;
    /**
     * 总交易金额
     */
    private int exchangeTotalMoney;
    /**
     * 收益人数
     */
    private int profitUserCount;

    /**
     * 当前地址 1：赚钱首页  2：正在提现 ， 3 收益明细
     */

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getProfitUserCount() {
        return profitUserCount;
    }

    public void setProfitUserCount(int profitUserCount) {
        this.profitUserCount = profitUserCount;
    }

    public int getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(int exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    public int getExchangeTotalMoney() {
        return exchangeTotalMoney;
    }

    public void setExchangeTotalMoney(int exchangeTotalMoney) {
        this.exchangeTotalMoney = exchangeTotalMoney;
    }




}
