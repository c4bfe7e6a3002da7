/*
 * Stand-in for the WeChat OpenSDK (the maker's SDK, not served). WeChat counts as installed when the package manager
 * knows com.tencent.mm. An authorisation request is answered as WeChat answers it: the app's own
 * <package>.wxapi.WXEntryActivity is started with a response carrying a fresh code, which handleIntent turns back
 * into the SendAuth.Resp. A web page (OpenWebview.Req, the pay contract page) is logged as shown, and WeChat comes
 * back to the app as it does from that page: WXEntryActivity gets a request of type 4. Signing stays billing: the
 * page signs nothing. Other requests need WeChat itself to show something, so they are not delivered.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is dropped here, unlike the OpenSDK, which keeps it with the handle;
        // registerApp below likewise registers nothing and only reports whether WeChat is
        // installed.
        return new Api(context);
    }

    /** The type of a request from WeChat to the app after one of its pages. */
    private static final int SHOW_MESSAGE = 4;

    private static final class Api implements IWXAPI {
        private Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) return false;
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof OpenWebview.Req && isWXAppInstalled()) {
                Log.i("WeChat", "web page shown: " + ((OpenWebview.Req) req).url);
                Bundle bundle = new Bundle();
                bundle.putInt("type", SHOW_MESSAGE);
                bundle.putString("req_transaction", req.transaction);
                return deliver(bundle);
            }
            // The OpenSDK hands the request to the WeChat app, but here no WeChat screen shows and
            // the answer comes at once; its code is 16 random bytes written as 32 lower-case hex
            // digits.
            if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.state = ((SendAuth.Req) req).state;
            resp.transaction = req.transaction;
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder code = new StringBuilder();
            for (byte b : bytes) code.append(String.format("%02x", b));
            resp.code = code.toString();
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            return deliver(bundle);
        }

        /** Starts the app's WXEntryActivity with the given answer or request, as WeChat does. */
        private boolean deliver(Bundle bundle) {
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(bundle);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null && extras.getInt("type") == SHOW_MESSAGE) {
                BaseReq req = new BaseReq() {
                    @Override
                    public int getType() { return SHOW_MESSAGE; }
                };
                req.transaction = extras.getString("req_transaction");
                handler.onReq(req);
                return true;
            }
            if (extras == null || extras.getInt("type") != SendAuth.TYPE) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}
