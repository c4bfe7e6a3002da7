/*
 * Runs one background thread that pauses, then posts the cached card details to the scan-query
 * URL, and turns the server's reply into LoopEvents on the default EventBus. startLoop opens a
 * window of showTime seconds and starts the thread if none is alive. The thread exits when the
 * window passes, when it is interrupted, or when it sees the stop flag. Each successful reply sets
 * the pause before the next request. Window, thread and stop state change under the
 * CardLoopManager.class lock, which getInstance also uses, or through volatile fields.
 */
package app.qrcode.loop;

import com.tencent.txccm.appsdk.business.logic.loop.model.PayInfo;
import com.tencent.txccm.appsdk.business.logic.loop.model.StationInfo;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.HttpEngine;
import com.tencent.txccm.base.utils.LogUtil;

import app.ccm.cert.CertStore;
import app.ccm.cert.ServerUrls;
import app.ccm.cert.logic.BaseLogic;
import app.config.SdkEntry;
import com.tencent.txccm.base.event.BaseEvent;
import net.melsatia.ReportingCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the server for the status of the shown QR code.
 */
public class CardLoopManager extends BaseLogic {
    private final static String TAG = "a";

    private volatile static CardLoopManager instance;
    /**
     * Wall-clock milliseconds at which the current window opened; set back to 0 when the loop
     * stops.
     */
    private volatile long refreshStartTime = 0;
    private Thread loopThread;
    /**
     * Pause in milliseconds before each request; every successful reply replaces it, and it
     * carries over across restarts.
     */
    private Long refreshInterval = 1000L;
    /**
     * Window length in seconds.
     */
    private int qrCodeShowTime = 60;
    private volatile boolean stopLoop = false;

    private class LoopTask implements Runnable {

        /**
         * Milliseconds since the window opened.
         */
        private long getTimeLapse() {
            synchronized (CardLoopManager.class) {
                return System.currentTimeMillis() - refreshStartTime;
            }
        }

        @Override
        public void run() {
            LogUtil.logDebug("", "Thread name :" + Thread.currentThread().getName());

            // With qrCodeShowTime 60, the loop keeps going while less than 60000 ms have passed
            // since the last startLoop, and a later startLoop moves that start forward. The check
            // comes before the sleep, so one request can still go out just after the window ends.
            while (getTimeLapse() < qrCodeShowTime * 1000L) {
                synchronized (CardLoopManager.class) {
                    // The flag is checked only here, at the top of each pass, so a stop set during
                    // the sleep still lets that pass's request go out. Clearing loopThread and the
                    // flag lets the next startLoop create a new thread.
                    if (stopLoop) {
                        refreshStartTime = 0;
                        loopThread = null;
                        stopLoop = false;
                        // Only this stop path calls onFinishLogic; running out the window or being
                        // interrupted just ends run.
                        CardLoopManager.this.onFinishLogic(0, null);
                        break;
                    }
                }
                LogUtil.logDebug(TAG, "Thread name :" + Thread.currentThread().getName() + ","
                        + "currentTime :" + System.currentTimeMillis() + ","
                        + "refreshStartTime :" + refreshStartTime + ","
                        + "refreshInterval:" + String.valueOf(refreshInterval) + ", "
                        + "qrCodeShowTime : " + qrCodeShowTime);
                try {
                    Thread.sleep(refreshInterval);
                    requestQrCode();
                } catch (InterruptedException e) {
                    // Only the sleep can throw this. The loop ends without cleanup, and the next
                    // startLoop replaces the thread because it is no longer alive.
                    break;
                }
            }

        }
    }

    public static class LoopEvent extends BaseEvent {
        public LoopEvent(int eventId, Object data) {
            super(eventId, data);
        }
    }

    private CardLoopManager() {


    }


    /**
     * Skips the request while no card certificate is cached.
     */
    private void requestQrCode() {
        if (CertStore.getInstance().getCachedCardCert() == null) {
            return;
        }
        CardCertInfo cardCertInfo = CertStore.getInstance().getCachedCardCert();
        JSONObject paramJson = null;
        try {
            // Parses commonParam's text into a new object, so the extra fields are not added to
            // commonParam itself; putOpt leaves out any key whose value is null.
            paramJson = new JSONObject(commonParam.toString());
            paramJson.putOpt("ykt_id", yktId);
            paramJson.putOpt("city_code", cityCode);
            paramJson.putOpt("qrcode_type", cardCertInfo.getCcType());
            paramJson.putOpt("acc_no", cardCertInfo.getAccNo());
            paramJson.putOpt("card_state_time", cardCertInfo.getCardStateTime());
            paramJson.putOpt("card_id", cardCertInfo.getCard_id());

        } catch (JSONException e) {

        }

        HttpEngine.getInstance(SdkEntry.getContext()).postJson(
                ServerUrls.scanQueryUrl, String.valueOf(paramJson), new ReportingCallback(ServerUrls.scanQueryUrl) {
                    @Override
                    public void onSuccess(int httpCode, JSONObject data) {
                        super.onSuccess(httpCode, data);
                        if (data == null) return;
                        int delay = data.optInt("delay_time");
                        // optInt gives 0 when delay_time is missing, so the next pause is zero and
                        // the next request follows straight away.
                        refreshInterval = delay * 1000L;

                        String result = data.optString("result_code");
                        // Results 1 and 2 carry data; for any other result an event is posted only
                        // when a refresh is flagged, and nothing happens otherwise.
                        if ("1".equals(result)) {
                            PayInfo payInfo = PayInfo.fromJson(data);
                            // 3: pay info received
                            EventBus.getDefault().post(new LoopEvent(3, payInfo));

                        } else if ("2".equals(result)) {
                            StationInfo stationInfo = StationInfo.fromJson(data);
                            // 1: station info received
                            EventBus.getDefault().post(new LoopEvent(1, stationInfo));
                        } else {
                            if ("1".equals(data.optString("qrcode_refresh_flag"))) {
                                // 2: QR code needs refreshing
                                EventBus.getDefault().post(new LoopEvent(2, null));
                            }
                        }
                    }

                    @Override
                    public void onError(int httpCode, JSONObject data) {
                        super.onError(httpCode, data);
                        if (data == null) return;
                        String retCode = data.optString("retcode");
                        // Either retcode posts the event and asks the loop to stop; the loop
                        // thread finishes on its next check.
                        if ("912314003".equals(retCode) || "66220104".equals(retCode)) {
                            // 4: card list changed
                            EventBus.getDefault().post(new LoopEvent(4, null));
                            stopLoop();
                        }
                    }
                });
    }

    /**
     * Double-checked locking: instance is volatile, so a thread that reads it outside the lock
     * sees a fully built object.
     */
    public static CardLoopManager getInstance() {
        if (instance == null) {
            synchronized (CardLoopManager.class) {
                if (instance == null) {
                    instance = new CardLoopManager();
                }
            }
        }
        return instance;
    }

    /**
     * showTime is in seconds. A second call while the thread is alive restarts the window, reloads
     * the parameters and cancels a pending stop, but starts no new thread.
     */
    public void startLoop(HashMap<String, Object> paramMap, int showTime) {
        synchronized (CardLoopManager.class) {
            LogUtil.logDebug(TAG, "startLoopCardData refreshStartTime = " + refreshStartTime);
            // Set under the lock, so the loop thread's lapse check and its stop cleanup never
            // interleave with a restart.
            refreshStartTime = System.currentTimeMillis();
            qrCodeShowTime = showTime;
            stopLoop = false;

            initParams(null, paramMap, null);

            // A thread that ended on its own keeps its reference but is not alive, so a new one is
            // created.
            if (loopThread == null || !loopThread.isAlive()) {
                loopThread = new Thread(new LoopTask());
                loopThread.start();
            }
        }
    }


    /**
     * Only sets the flag. The loop thread does the cleanup and calls onFinishLogic on its next
     * check.
     */
    public void stopLoop() {
        stopLoop = true;
    }

}
