package com.ralnolix.common.widget;

import android.content.Context;

/**
 * The "certify first" prompt of the research service: a message with two buttons, the same
 * builder and layout as CustomDialog.
 */
public class QualificationConfirmationDialog extends CustomDialog {

    public QualificationConfirmationDialog(Context context) {
        super(context);
    }

    @Override
    public QualificationConfirmationDialog builder() {
        super.builder();
        return this;
    }
}
