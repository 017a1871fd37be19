/*
 * A callback that receives the dialog whose confirm button was clicked.
 */
package com.renmelor.dydvrphone.listener;

import android.app.Dialog;

public interface OnDialogConfirmButtonClickListener {
    
    void onClick(Dialog dialog);
    
}
