package com.selretro.yingdai.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selretro.yingdai.R;

/**
 * Base dialog: inflates the layout from getView() and hands it to reader() once, in the
 * constructor, so a subclass's views are bound before any of its methods run.
 */
public abstract class BasicDialog extends Dialog {

    private boolean cancelable = true;

    public BasicDialog(Context context) {
        this(context, R.style.BaseDialogStyle1);
    }

    public BasicDialog(Context context, int themeResId) {
        super(context, themeResId);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
        // setContentView puts the inflated root as the first child of android.R.id.content.
        View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // getView and reader run during construction, before subclass field initializers, so they
        // must not rely on those fields.
        reader(context, view);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Dialog exposes no getter for this flag, so it is mirrored here.
        cancelable = flag;
    }

    /** With setCancelable, lets Kotlin subclasses write isCancelable = false. */
    public boolean isCancelable() {
        return cancelable;
    }

    /** Layout resource of the dialog. */
    public abstract int getView();

    /** Binds the inflated layout. */
    public abstract void reader(Context context, View view);
}
