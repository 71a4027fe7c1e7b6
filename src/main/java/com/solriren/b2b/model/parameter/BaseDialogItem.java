/*
 * Dialog parameters: title and message text, an optional content View, and separate click and
 * cancel listeners.
 */
package com.solriren.b2b.model.parameter;

import android.view.View;

import com.solriren.nobug.model.BaseModel;

public class BaseDialogItem extends BaseModel {
    private static final long serialVersionUID = -2381878694458948576L;

    public String title;
    public String message;

    public View view;
    public View.OnClickListener onClickListener;
    public View.OnClickListener onCancelListener;
}
