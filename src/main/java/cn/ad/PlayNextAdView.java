/*
 * Inflates the play_next_ad_btn layout into this LinearLayout, then looks up its two icons and
 * three text views by id.
 */
package cn.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garbevel.unitynative.R;

public class PlayNextAdView extends LinearLayout {

    public PlayNextAdView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this layout, which
        // the findViewById calls then search.
        LayoutInflater.from(context).inflate(R.layout.play_next_ad_btn, this);
        ImageView leadingIcon = findViewById(R.id.leading_icon);
        ImageView tailingIcon = findViewById(R.id.tailing_icon);
        TextView adPlayText1 = findViewById(R.id.ad_play_text1);
        TextView adPlayText2 = findViewById(R.id.ad_play_text2);
        TextView adPlayText3 = findViewById(R.id.ad_play_text3);
    }
}
