package com.selretro.yingdai.dialog

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BasicDialog
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.tools.KeyboardHelper
import kotlinx.android.synthetic.main.dialog_edit_view.*

class EditViewDialog(context: Context) : BasicDialog(context) {

    private var listener : DialogEvent? = null

    private var keyboardWasShown = false

    override fun reader(context: Context, view: View?) {
        setCancelable(false)
        // Runs on every layout pass; it both pads the item above the keyboard and treats a
        // keyboard close as submit or cancel.
        llMain.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                llMain.getWindowVisibleDisplayFrame(r)
                val screenHeight = llMain.rootView.height
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - (r.bottom - r.top)
                // Bottom margin equals the covered height, e.g. root 2000 px with visible frame
                // 1200 px gives 800 px.
                val mLp = llItem.layoutParams as LinearLayout.LayoutParams
                // Setting the params asks for another layout pass, so only a changed margin is set.
                if (mLp.bottomMargin != keypadHeight) {
                    mLp.bottomMargin = keypadHeight
                    llItem.layoutParams = mLp
                }
                if (isKeyboardShown(llMain)) {
                    keyboardWasShown = true
                } else {
                    // Hiding the keyboard closes the dialog: empty text cancels, otherwise the
                    // text is submitted.
                    if (keyboardWasShown) { //   keyboard was shown and is now hidden
                        val content = etComment.text.toString()
                        if (TextUtils.isEmpty(content)) {
                            listener?.onCancel()
                            dismiss()
                        } else {
                            listener?.onStart(content)
                            dismiss()
                        }
                        // Reset so later layout passes before the next show do not fire again.
                        keyboardWasShown = false
                    }
                }
            }
        })

        view?.findViewById<ImageView>(R.id.ivItem)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Hide first, though the flag may still trigger a layout pass; dismiss has already
                // run by then.
                KeyboardHelper.hideKeyboard(etComment)
                listener?.onCancel()
                dismiss()
            }
        })

        view?.findViewById<Button>(R.id.btnSubmit)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val content = etComment.text.toString()
                // Empty input shows a toast and keeps the dialog open.
                if(TextUtils.isEmpty(content)){
                    EasyToast.DEFAULT.show("请输入内容")
                } else {
                    listener?.onStart(content)
                    dismiss()
                }
            }
        })
    }

    fun showView(text:String,listener: DialogEvent?){
        if(!isShowing){
            this.listener = listener
            // Clearing text and flag avoids reusing the last comment or firing on a stale keyboard
            // state.
            etComment.setText("")
            etComment.hint = text
            KeyboardHelper.showKeyboard(etComment, true)
            keyboardWasShown = false
            show()
        }
    }

    /**
     * rootView is the dialog's root layout
     */
    private fun isKeyboardShown(rootView : View) : Boolean {
        val SOFT_KEY_BOARD_MIN_HEIGHT = 100

        val r = Rect()

        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        /** heightDiff is usually a conservative estimate of the height of the soft keyboard,
        Sometimes when the keyboard is shown,
        the height diff may be present but not equal to the keyboard height,
        so to be safe, try to guess the real keyboard height by checking
        if the height diff is greater than the predefined MIN HEIGHT,
        we need to convert the min height from dps to pixels */
        val heightDiff = rootView.bottom - r.bottom
        // The 100 dp threshold scales by density, e.g. 100 × 3.0 = 300 px on a density-3 screen.
        return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density
    }

    override fun getView(): Int {
        return R.layout.dialog_edit_view
    }

    interface DialogEvent {
        fun onStart(text:String)
        fun onCancel()
    }
}
