/*
 * A TextView that always reports itself focused, so a marquee set in its layout keeps scrolling
 * without real focus.
 */
package net.obdefen.myojiSengoku;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * フォーカスがなくても流れ続けるテキスト(マーキー)
 */
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 常にフォーカスがあるものとしてマーキーを動かす
    @Override
    public boolean isFocused() {
        return true;
    }
}
