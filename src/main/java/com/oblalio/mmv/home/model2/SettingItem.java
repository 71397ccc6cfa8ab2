/*
 * One settings entry, pairing an index with its display label.
 */
package com.oblalio.mmv.home.model2;

public class SettingItem {

    public int index;

    public String label;

    public SettingItem(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
