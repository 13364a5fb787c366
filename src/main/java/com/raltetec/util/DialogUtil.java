/*
 * Both overloads show a long Snackbar through Constant.ShowSnackBar rather than a toast, so the
 * context must be an Activity.
 */
package com.raltetec.util;

import android.content.Context;

public class DialogUtil {


    public static void showToast(Context context, String message) {
        Constant.ShowSnackBar( message,context);
    }

    public static void showToast(Context context, int messageId) {
        Constant.ShowSnackBar( context.getString(messageId),context);
    }

}
