/*
 * Holds a currency string and an integer amount, set once in the constructor and read through
 * getters.
 */
package com.app.mytime.network.dataModels;

public class CurrencyList {

    private String currency;
    private int ammount;

    public CurrencyList(String currency, int ammount) {
        super();
        this.currency= currency;
        this.ammount= ammount;
    }

    public String getCurrency() {
        return currency;
    }

    public int getAmmount() {
        return ammount;
    }
}
