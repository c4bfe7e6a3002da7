/*
 * Hosts a Flutter view inside a native layout, starting at the route passed in the intent extra.
 * The Flutter activity base calls createFlutterView, which inflates the container and builds the
 * view with its initial route. It keeps the container hidden until the first frame arrives, when a
 * listener ends a timing track and reveals it. onCreate then registers generated and app plugins
 * on that view, and the activity stays subscribed to the event bus only between resume and pause.
 */
package com.tencent.fit.ccm.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.TimeTrackHelper
import com.tencent.fit.ccm.business.main.event.LoginSuccessEvent
import com.tencent.fit.ccm.flutter.plugin.FlutterPluginRegistry
import com.tencent.txccm.base.event.BaseEvent
import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 将Flutter View才Activity中显示的activity
 */
@SuppressLint("Registered")
class FlutterWrapActivity : FlutterActivity() {

    companion object {
        /**
         * Intent extra key holding the Flutter route to open.
         */
        private const val EXTRA_ROUTE = "extra_route"
        /**
         * Key given to the time tracker, closed when the first Flutter frame is shown.
         */
        private const val FLUTTER_FIRST_FRAME_TRACK_KEY = "Show_Flutter_First_Frame"
    }

    private var mRouteStr: String = ""

    private fun installPlugin() {
        val flutterPluginRegistry = FlutterPluginRegistry()
        flutterPluginRegistry.registerPlugins(flutterView)
    }

    /**
     *
     * 用自己写的容器包装起来
     */
    override fun createFlutterView(context: Context): FlutterView {
        // The content view must be set before the container lookup below.
        setContentView(R.layout.activity_flutter)
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        mRouteStr = intent.getStringExtra(EXTRA_ROUTE)
        val container = findViewById<FrameLayout>(R.id.fl_flutter_container)
        val nativeView = createFlutterNativeView()
        val flutterView = FlutterView(this@FlutterWrapActivity, null, nativeView)
        flutterView.setInitialRoute(mRouteStr)
        flutterView.layoutParams = params
        //先隐藏
        container.visibility = View.INVISIBLE
        flutterView.addFirstFrameListener(ContainerShowListener(container))
        container.addView(flutterView)
        return flutterView
    }

    class ContainerShowListener(private val layout: FrameLayout) : FlutterView.FirstFrameListener {
        override fun onFirstFrame() {
            TimeTrackHelper.endTrack(FLUTTER_FIRST_FRAME_TRACK_KEY)
            layout.visibility = View.VISIBLE
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate has already built the view through createFlutterView, so flutterView
        // exists when installPlugin runs.
        GeneratedPluginRegistrant.registerWith(this)
        installPlugin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        when (event) {
            is LoginSuccessEvent -> {
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // Unregistering on pause and registering on resume limit event delivery to the time the
        // activity is in the foreground.
        EventBus.getDefault().unregister(this)
    }


    override fun onResume() {
        super.onResume()
        BusinessHelper.registerEventBus(this)
    }


}
