/*
 * Shows a message as a short Android toast on the given context.
 */
package com.dp.printer.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    /** 以短时 Toast 提示信息 */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
