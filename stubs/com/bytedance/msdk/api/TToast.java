// Stand-in for the GroMore ad SDK: short toast helper.
package com.bytedance.msdk.api;

import android.content.Context;
import android.widget.Toast;

public final class TToast {
    public static void show(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
