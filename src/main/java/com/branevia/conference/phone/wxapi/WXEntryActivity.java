/*
 * Entry activity for callbacks from the opensdk. It builds an IWXAPI for APP_ID and passes its
 * intent to handleIntent, which calls onReq or onResp on this handler. onReq turns a shown
 * message's messageExt, split on "&" into scheme, ip, port and number, into extras for
 * ITCActivity. A later intent opens ITCActivity directly while a meeting is in progress, and is
 * otherwise handled the same way.
 */
package com.branevia.conference.phone.wxapi;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branevia.activity.ITCActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SystemUtils.logDebug("aaaaaaaaaaaaaaa");
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, APP_ID, false);

        // Exceptions from intent handling are printed and swallowed, so onCreate still completes.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SystemUtils.logDebug("bbbbbbbbbbbbbbbbbbbbb");
        // While a meeting is not IDLE, the new intent is not handled and its message is dropped;
        // ITCActivity opens without extras.
        if(MeetingController.getInstance().getConferenceType() != MeetingTypes.ConnectionProtocol.IDLE){
            startActivity(new Intent(this,ITCActivity.class));
        }else{
            // setIntent makes later getIntent calls return this newer intent.
            setIntent(intent);
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SystemUtils.logDebug("ccccccccccccccccccccccccccc");
        switch (baseReq.getType()) {
            // Only type 4 requests that really are ShowMessageFromWX.Req are acted on; every other
            // request is ignored.
            case 4:
                if (baseReq instanceof ShowMessageFromWX.Req) {
                    ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                    String messageExt = req.message.messageExt;
                    try {
                        // Example: "a&b&c&d" gives scheme a, ip b, port c, number d, and extra
                        // parts are ignored. Fewer than four parts, such as "a&b&c&" where split
                        // drops the trailing empty part, or a null messageExt, throws and falls
                        // back to a plain ITCActivity.
                        String strs[] = messageExt.split("&");
                        String scheme = strs[0];
                        String ip = strs[1];
                        String port = strs[2];
                        String number = strs[3];
                        Intent intent = new Intent(this, ITCActivity.class);
                        // All extras are strings; launch_type "type_wx" marks where the launch
                        // came from.
                        intent.putExtra("launch_type","type_wx");
                        intent.putExtra("scheme", scheme);
                        intent.putExtra("ip", ip);
                        intent.putExtra("port", port);
                        intent.putExtra("number", number);
                        startActivity(intent);
                    } catch (Exception e) {
                        startActivity(new Intent(this, ITCActivity.class));
                    }
                }
                break;

        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses are only logged.
        SystemUtils.logDebug("ddddddddddddddddddddddddd");
    }
}
