/*
 * A single shared flow whose initParams also initialises OpenAccountManager with the same
 * arguments. On finish it builds a result map from the bundle and posts it to the caller on the
 * main thread. It then releases OpenAccountManager and the base flow state.
 */
package app.ccm.cert.logic;

import android.app.Activity;
import android.os.Bundle;

import app.config.ResultCallback;

import ccm.app.open.account.OpenAccountManager;

import com.tencent.txccm.base.utils.LogUtil;

import java.util.HashMap;

public class RegisterLogic extends BaseLogic {
    private static final String TAG = "b";
    private static volatile RegisterLogic instance;

    private RegisterLogic() {
    }

    /**
     * Double-checked locking on a volatile field gives one instance, so every register flow shares
     * its fields.
     */
    public static RegisterLogic getInstance() {
        if (instance == null) {
            synchronized (RegisterLogic.class) {
                if (instance == null) {
                    instance = new RegisterLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFinishLogic(int resultCode, Bundle bundle) {
        LogUtil.logDebug(TAG, "doRegister onFinishLogic resultCode =" + resultCode);
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            if (resultCode == 0) {
                hashMap.put("ccm_open_id", bundle.getString("ccm_open_id"));
                hashMap.put("ykt_card_id", bundle.getString("ykt_card_id"));
                hashMap.put("union_id", bundle.getString("union_id"));
            } else {
                hashMap.put("ret_msg", bundle.getString("ret_msg"));
            }
            callbackWithCode(this.callback, resultCode, hashMap, true);
        } catch (Exception e) {
            LogUtil.logException(TAG, e);
        }
        // release all params
        OpenAccountManager.getInstance().release();
        super.onFinishLogic(resultCode, bundle);
    }

    @Override
    protected void initParams(Activity activity, HashMap<String, Object> hashMap, ResultCallback resultCallback) {
        // The base fields are set first, then the same map and callback go to OpenAccountManager.
        super.initParams(activity, hashMap, resultCallback);
        OpenAccountManager.getInstance().initParams(activity, hashMap, resultCallback);
    }
}
