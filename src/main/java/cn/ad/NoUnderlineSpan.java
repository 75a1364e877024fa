package cn.ad;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span drawn in the text's link color but without an underline.
 */
public class NoUnderlineSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor); //设置链接文字颜色
        ds.setUnderlineText(false); //去除默认的下划线
    }

    /**
     * Left empty, so a click on the span does nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View widget) {

    }
}
