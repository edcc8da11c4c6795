// Stand-in for the Google Play billing helper's Inventory (served nowhere): the owned purchases.
package com.next.netcraft.util.google_play_util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
