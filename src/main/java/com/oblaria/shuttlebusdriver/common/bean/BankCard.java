package com.oblaria.shuttlebusdriver.common.bean;

/**
 * A bank card bound to the driver. The full number is kept; screens mask it.
 */
public class BankCard {
    private String bankName;
    private String bankcardNo;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankcardNo() {
        return bankcardNo;
    }

    public void setBankcardNo(String bankcardNo) {
        this.bankcardNo = bankcardNo;
    }
}
