/*
 * A callback that receives the ZXing Result of a successful scan.
 */
package com.renmelor.dydvrphone.listener;

import com.google.zxing.Result;

public interface OnScanCodeListener {

    void onScanCodeSuccess(Result result);
}
