package com.oblaria.shuttlebusdriver.common.bean;

/**
 * One bank card type, its id beside the name shown in the type spinner.
 */
public class BankCardType {
    private Integer id;
    private String typeName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
