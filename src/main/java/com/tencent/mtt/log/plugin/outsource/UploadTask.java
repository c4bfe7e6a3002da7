/*
 * Runnable that OutSourcePlugin.doUpload hands to the SDK executor. It builds one UploadRequest
 * tagged with the saved short code and passes it to Uploader with no callback.
 */
package com.tencent.mtt.log.plugin.outsource;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.LogFacade;

import sdk.log.feature.core.api.UploadRequest;
import sdk.log.feature.core.api.Uploader;

import java.util.HashMap;
import java.util.Map;

final class UploadTask implements Runnable {

    @Override
    public void run () {

        String outSourceInfo = OutSourcePlugin.getShortCode();

        // The code is read again here because "##OFF" may have cleared it between scheduling and
        // execution on the executor.
        if (TextUtils.isEmpty(outSourceInfo)) {
            LogFacade.error(OutSourcePlugin.TAG, "doUpload, outSourceInfo is null, return");
            return;
        }

        UploadRequest bundle = new UploadRequest();
        bundle.setPriority(10);
        bundle.setLocation(32);

        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("ft_name", OutSourcePlugin.FUNC_NAME);
        attrs.put("module", OutSourcePlugin.MODULE);
        attrs.put("code_type", "Unknown");
        // The short code is sent under the same key it is stored under in the settings.
        attrs.put(OutSourcePlugin.KEY_SHORTCODE, outSourceInfo);

        bundle.setName(OutSourcePlugin.FUNC_NAME + "_upload");
        bundle.setParams(attrs);
        Uploader.upload(bundle, null);

        LogFacade.debug(OutSourcePlugin.TAG, "doUpload, params: " + attrs.toString());
    }
}
