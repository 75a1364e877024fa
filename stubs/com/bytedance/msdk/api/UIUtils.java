// Stand-in for the GroMore ad SDK: dp to pixel conversion.
package com.bytedance.msdk.api;

import android.content.Context;

public final class UIUtils {
    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
