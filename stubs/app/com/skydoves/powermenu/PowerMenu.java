package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PowerMenu library (com.skydoves.powermenu; the served 2.1.9+ needs AndroidX): a
 * popup list of titles. Clicking an entry calls the listener with its position and item; the menu
 * closes on dismiss, back or a touch outside.
 */
public class PowerMenu {
    private final PopupWindow popupWindow;

    private PowerMenu(final Builder builder) {
        final Context context = builder.context;
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<PowerMenuItem>(context, 0, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a plain TextView with a fixed 12dp padding instead of the library's
                // own item layout, so only the title, the text colour and a bold selected entry
                // show.
                TextView row = convertView != null ? (TextView) convertView : new TextView(context);
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setTextColor(builder.textColor);
                PowerMenuItem item = getItem(position);
                row.setText(item.title);
                row.setTypeface(null, item.isSelected ? Typeface.BOLD : Typeface.NORMAL);
                return row;
            }
        });
        if (builder.divider != null) {
            listView.setDivider(builder.divider);
            listView.setDividerHeight(builder.dividerHeight);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.listener != null) {
                    builder.listener.onItemClick(position, builder.items.get(position));
                }
            }
        });
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.radius);
        popupWindow = new PopupWindow(listView, builder.width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        if (builder.animation == MenuAnimation.SHOW_UP_CENTER) {
            // The platform dialog animation stands in for the library's own centre show-up style;
            // with no animation set, the popup keeps the platform default.
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(builder.shadow);
        }
    }

    /** Shows the menu under the anchor. */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final List<PowerMenuItem> items = new ArrayList<>();
        private MenuAnimation animation;
        private float radius;
        private float shadow;
        private Drawable divider;
        private int dividerHeight;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int textColor = 0xFF000000;
        private int menuColor = 0xFFFFFFFF;
        private OnMenuItemClickListener<PowerMenuItem> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(PowerMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder addItemList(List<PowerMenuItem> list) {
            items.addAll(list);
            return this;
        }

        public Builder setAnimation(MenuAnimation animation) {
            this.animation = animation;
            return this;
        }

        /** Corner radius in pixels. */
        public Builder setMenuRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /** Elevation in pixels (API 21+). */
        public Builder setMenuShadow(float shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder setDivider(Drawable divider) {
            this.divider = divider;
            return this;
        }

        public Builder setDividerHeight(int height) {
            this.dividerHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setMenuColor(int color) {
            this.menuColor = color;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
            this.listener = listener;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
