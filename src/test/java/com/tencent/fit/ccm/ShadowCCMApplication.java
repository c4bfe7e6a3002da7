/*
 * Robolectric shadow of CCMApplication. Its onCreate first sets the shadowed external storage
 * state to mounted, then runs the app's own onCreate through a reflector.
 */
package com.tencent.fit.ccm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's start of the app (robolectric.properties names it): as on a phone, the external storage is mounted
 * before CCMApplication.onCreate runs, so the log SDK it starts finds its folder.
 */
@Implements(CCMApplication.class)
public class ShadowCCMApplication extends ShadowApplication {
    @RealObject
    private CCMApplication application;

    @Implementation
    protected void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage state must already be set when this call runs the real onCreate, since that
        // code reads it.
        reflector(Start.class, application).onCreate();
    }

    @ForType(CCMApplication.class)
    interface Start {
        @Direct
        void onCreate();
    }
}
