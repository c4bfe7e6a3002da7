/*
 * Waits the poll interval on its own thread, then sends the next request with the same context,
 * extra, uin and yktId; an interrupt only shortens the wait.
 */
package app.ccm.cert.logic;

class TimeCheckDelayTask implements Runnable{
    final TimeCheckCallback owner;
    final int delayMillis;

    TimeCheckDelayTask(TimeCheckCallback owner, int delayMillis) {
        this.owner = owner;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException unused){}
        TimeCheck.sendRequest(owner.context, owner.extra, owner.uin, owner.yktId);
    }
}
