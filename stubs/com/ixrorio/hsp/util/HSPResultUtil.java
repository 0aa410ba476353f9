/*
 * Stand-in for the HSP SDK's result helper: the standard error alert.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;

public final class HSPResultUtil {

    private HSPResultUtil() {
    }

    public static void showErrorAlertDialog(HSPResult hspResult) {
        DialogManager.showAlertDialogWithOkButton("Error: " + hspResult, null);
    }
}
