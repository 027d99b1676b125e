/*
 * Shows the privacy terms as text with two tappable phrases, each opening a bundled asset page in
 * a WebView inside the dialog, and records the user's answer. A tapped phrase hides the text and
 * shows the WebView and the return icon; the return icon swaps them back. Agreeing dismisses,
 * stores a read flag in shared preferences and notifies the observer; disagreeing dismisses and
 * ends the app process. Every view is looked up in onCreate, so the click paths depend on onCreate
 * having run.
 */
package com.branevia.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener{
    private PrivacyPolicyDialogObserver observer;

    /** 用户协议可点击跳转文本 */
    private TextView text;
    /** 跳转链接显示界面 */
    private WebView webView;
    /** 同意 */
    private Button agree_b;
    /** 不同意 */
    private Button disagree_b;
    /** 返回 */
    private ImageView iv_return;

    /** 指引链接 */
    private final String url = "file:///android_asset/pp/guide.html";
    /** 视讯信息采集清单链接 */
    private final String url2 = "file:///android_asset/pp/itc_info.html";

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * 获取可点击跳转的富文本
     * @return SpannableString
     */
    private SpannableString getClickableSpan(String str) {
        // Both listeners switch from text mode to web mode in the same steps and differ only in
        // which asset page they load.
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyReturn(true);
                modifyWeb(true);
                modifyText(false);
                goWeb(url);
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyReturn(true);
                modifyWeb(true);
                modifyText(false);
                goWeb(url2);
            }
        };

        // The span ranges are fixed character offsets into the text built in onCreate, so any edit
        // to that text before or inside the linked phrases must move these numbers too;
        // SPAN_INCLUSIVE_EXCLUSIVE covers the start offset up to but not including the end offset.
        SpannableString spanStr = new SpannableString(str);
        // 《隐私保护指引》可点击
        spanStr.setSpan(new LinkSpan(listener1), 78, 92, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 《个人信息采集清单》可点击
        spanStr.setSpan(new LinkSpan(listener2), 169, 185, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * 链接时点击跳转
     */
    public class LinkSpan extends ClickableSpan implements View.OnClickListener{

        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // ClickableSpan.onClick receives the tapped TextView; the call only reaches here
            // because onCreate sets a LinkMovementMethod on that TextView.
            listener.onClick(v);
        }
    }

    private void goWeb(String url){
        webView.loadUrl(url);
    }

    private void modifyReturn(boolean isShow){
        iv_return.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void modifyText(boolean isShow){
        text.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void modifyWeb(boolean isShow){
        webView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Disagreeing closes the dialog and then kills the current process, so nothing after this
        // branch runs in the app.
        if (id == R.id.disagree_but) {                                          //不同意
            dismiss();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (id == R.id.agree_but) {                                      //同意
            dismiss();
            // The consent flag is kept in the YCXX preferences file under the key is_read; apply
            // writes it in the background, and the observer is told only when one has been set.
            SharedPreferences preferences = getContext().getSharedPreferences("YCXX", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_read", true);
            editor.apply();
            if (observer != null) {
                observer.onAgree();
            }
        }else if (id == R.id.pp_return) {                                       //返回
            // Return reverses the three visibility changes made by the span listeners, bringing
            // back the text view.
            modifyReturn(false);
            modifyWeb(false);
            modifyText(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);

        /*
         * 初始化链接显示控件
         */
        webView = findViewById(R.id.pp_web);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled for the asset pages, and a plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        /*
         * 初始化操作按钮
         */
        disagree_b = findViewById(R.id.disagree_but);
        disagree_b.setOnClickListener(this);
        agree_b = findViewById(R.id.agree_but);
        agree_b.setOnClickListener(this);

        /*
         * 初始化返回与文本控件
         */
        iv_return = findViewById(R.id.pp_return);
        iv_return.setOnClickListener(this);
        text = findViewById(R.id.itc_pp_content);
        String fullStr = "亲爱的用户，感谢您信任并使用itc云视讯！\n" +
                "itc云视讯是一款由示例云网络科技有限公司提供服务的远程视频会议产品。\n" +
                "我们非常重视您的个人信息保护，我们将通过《itc云视讯隐私保护指引》来帮助您了解我们处理个人信息的方式及您享有的权利。\n" +
                " 1.我们将逐一列明产品特定功能所收集的个人信息类型和用途、信息收集处理方式、以及收集用途。您可以查阅《itc云视讯个人信息采集清单》。\n" +
                "2.未经您的授权同意，我们不会将上述信息共享给第三方或用于您未授权的其他用途。\n" +
                "3.我们会采用业界先进的安全措施保护您的个人信息及您所在企业组织的企业控制数据。\n" +
                "如您同意，请点击“同意”开始接受我们的服务。";
        SpannableString spanStr = getClickableSpan(fullStr);
        text.setText(spanStr);
        // Without this movement method the ClickableSpans render but never receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Optional; with no observer, agreeing still dismisses and saves the flag.
     */
    public void setObserver(PrivacyPolicyDialogObserver observer) {
        this.observer = observer;
    }
}
