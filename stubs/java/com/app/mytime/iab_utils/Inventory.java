// Stand-in for the in-app billing helper: the products owned, which here is always none.
package com.app.mytime.iab_utils;

public class Inventory {
    Inventory() {}

    /** Null for every SKU: nothing can be bought. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
