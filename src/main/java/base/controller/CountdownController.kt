/*
 * Counts down a whole number of seconds. A java.util.Timer fires once a second after a one-second
 * delay and sends a message to a main-looper Handler, which decrements the remaining count. The
 * listener gets a start call, one update per tick while the count stays above zero, and a finish
 * call when it reaches zero or stopCountDown is called. With runOnUIThread set, start and finish
 * are posted through MainHandler, and the finished flag drops start and update posts that run
 * after a stop.
 */
package base.controller

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tencent.txccm.base.utils.MainHandler
import java.util.Timer
import java.util.TimerTask

class CountdownController {

    companion object {
        private val TIME_1S: Long = 1000
    }

    interface CountdownListener {
        fun onCountDownStart()
        fun onCountDownUpdate(leftCount: Int, totalCount: Int)
        fun onCountDownFinish()
    }

    private var leftCount = 0
    private var totalCount = 0
    private var listener: CountdownListener? = null
    private var timer: Timer? = null
    @Volatile
    private var finished = false
    private var runOnUIThread = false

    // Receives one message per timer tick on the main thread
    private val timeHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Example: starting with 3 gives updates with 2 and then 1, and the third tick reaches
            // 0 and stops, so no update ever reports 0.
            leftCount--
            if (leftCount > 0) {
                notifyUpdate(leftCount, totalCount)
            } else {
                stopCountDown()
            }
        }
    }

    private fun notifyUpdate(leftCount: Int, totalCount: Int) {
        try {
            if (runOnUIThread) {
                MainHandler.getHandler().post {
                    // A stop that happens before this post runs sets finished, so this late update
                    // is dropped.
                    if (!finished) {
                        listener?.onCountDownUpdate(leftCount, totalCount)
                    }
                }
            } else {
                // notifyUpdate is only called from handleMessage, so updates still arrive on the
                // main thread in this branch.
                listener?.onCountDownUpdate(leftCount, totalCount)
            }
        } catch (ignored: Exception) {

        }
    }

    private class CountdownFinishTask(private val listener: CountdownListener?) : Runnable {
        override fun run() {
            listener?.onCountDownFinish()
        }
    }

    private fun notifyFinish() {
        try {
            // Read before stopCountDown clears listener, so the posted finish task still reaches
            // the listener that was active.
            val finishListener = listener
            if (runOnUIThread) {
                MainHandler.getHandler().post(CountdownFinishTask(finishListener))
            } else {
                finishListener?.onCountDownFinish()
            }
        } catch (ignored: Exception) {

        }
    }

    private fun notifyStart() {
        try {
            if (runOnUIThread) {
                MainHandler.getHandler().post {
                    if (!finished) {
                        listener?.onCountDownStart()
                    }
                }
            } else {
                listener?.onCountDownStart()
            }
        } catch (ignored: Exception) {

        }
    }

    fun stopCountDown() {
        // Pending tick messages are removed first, so no queued tick can decrement the count after
        // the stop.
        timeHandler.removeCallbacksAndMessages(null)
        timer?.cancel()
        finished = true
        leftCount = 0
        // A second stop finds listener already null, so the finish callback is delivered once per
        // start.
        notifyFinish()
        listener = null
        totalCount = 0
        timer = null
        runOnUIThread = false
    }

    fun startCountDown(totalCount: Int, listener: CountdownListener, runOnUIThread: Boolean) {
        leftCount = totalCount
        this.totalCount = totalCount
        this.listener = listener
        this.runOnUIThread = runOnUIThread
        // Reset before notifyStart, so an earlier stop cannot suppress the posted start callback.
        finished = false
        val task = object : TimerTask() {
            override fun run() {
                val message = Message()
                timeHandler.sendMessage(message)
            }
        }

        // Cancels any previous run's timer, so only one timer feeds ticks to the handler.
        timer?.cancel()
        timer = Timer()
        notifyStart()
        timer?.schedule(task, TIME_1S, TIME_1S)
    }
}
