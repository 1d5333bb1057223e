package com.skydoves.powermenu;

/**
 * Stand-in for the PowerMenu library's (com.skydoves.powermenu) item listener.
 */
public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
