package com.jalrevio.movienow.core.develop.Home;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;

/**
 * Marks every occurrence of mParams[1] in the text mParams[0] with a yellow background; delivers
 * the marked text, then onComplete.
 */
public class GetSpannerModel extends BaseModel<SpannableStringBuilder> {

    @Override
    public void execute(BaseCallback<SpannableStringBuilder> callback) {
        String text = mParams[0];
        String term = mParams[1];
        SpannableStringBuilder marked = new SpannableStringBuilder(text);
        for (int i = text.indexOf(term); i >= 0; i = text.indexOf(term, i + term.length())) {
            marked.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        callback.onSuccess(marked);
        callback.onComplete();
    }
}
