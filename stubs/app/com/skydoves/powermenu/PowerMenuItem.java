package com.skydoves.powermenu;

/**
 * Stand-in for the PowerMenu library's (com.skydoves.powermenu) menu entry: a title, shown in bold
 * when selected.
 */
public class PowerMenuItem {
    final String title;
    final boolean isSelected;

    public PowerMenuItem(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }
}
