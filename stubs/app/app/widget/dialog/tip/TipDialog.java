package app.widget.dialog.tip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the unserved tip-dialog library (package app.widget.dialog.tip): a Dialog with a
 * title, a message and up to two buttons, all built in code. A button shows only once a listener is
 * set for it. Clicking calls the listener and does not dismiss; callers dismiss themselves. The
 * setters return the dialog so that calls can be chained.
 */
public class TipDialog extends Dialog {

    /** Called when one of the dialog's buttons is clicked. */
    public interface OnButtonClickListener {
        void onClick(TipDialog dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, dp(12));
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        // The message scrolls, so a long text does not push the buttons off screen.
        ScrollView scroll = new ScrollView(context);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        scroll.addView(messageView);
        root.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        positiveButton = addButton(context, buttons);
        negativeButton = addButton(context, buttons);
        root.addView(buttons);

        setContentView(root);
    }

    private Button addButton(Context context, LinearLayout row) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(View.GONE);
        row.addView(button);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /** Shows the button with this text; clicks go to listener, and a null listener hides it. */
    private TipDialog bindButton(Button button, String text, final OnButtonClickListener listener) {
        button.setText(text);
        if (listener == null) {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(TipDialog.this);
                }
            });
            button.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /** Sets the title shown in the dialog; unlike Dialog.setTitle(CharSequence) it can be chained. */
    public TipDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public TipDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public TipDialog setPositiveButton(String text, OnButtonClickListener listener) {
        return bindButton(positiveButton, text, listener);
    }

    /** The left of two buttons; it takes the positive slot. */
    public TipDialog setLeftButton(String text, OnButtonClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /** The single button of a one-button dialog; it takes the positive slot. */
    public TipDialog setButton(String text, OnButtonClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public TipDialog setNegativeButton(String text, OnButtonClickListener listener) {
        return bindButton(negativeButton, text, listener);
    }

    /** The right of two buttons; it takes the negative slot. */
    public TipDialog setRightButton(String text, OnButtonClickListener listener) {
        return setNegativeButton(text, listener);
    }
}
