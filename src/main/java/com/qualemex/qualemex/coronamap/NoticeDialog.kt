package com.qualemex.qualemex.coronamap

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * Shows the notice layout; the caller wires its button_cancel.
 */
class NoticeDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice)
    }
}
