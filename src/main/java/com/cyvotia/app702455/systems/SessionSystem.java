/*
 * Records session events by queuing Session objects and sending them from a daemon thread.
 * doOnCreate restores the persisted queue, installs a UrlSessionTransport, starts the Sender, and
 * queues a NewDownload record when none is saved yet. onStart queues an OPEN session, at most one
 * per 10 seconds, and wakes the Sender, which drains the queue through the transport and deletes
 * each local record whose send returned true. The queue and the transport field are shared between
 * the calling thread and the Sender; onSessionStart needs doOnCreate to have set queue and sender
 * first.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.session.ISessionTransport;
import com.cyvotia.app702455.session.NewDownload;
import com.cyvotia.app702455.session.Session;
import com.cyvotia.app702455.session.SessionQueue;
import com.cyvotia.app702455.session.SessionType;
import com.cyvotia.app702455.session.transport.UrlSessionTransport;

public class SessionSystem extends BaseSystem {
    private SessionQueue queue;
    private ISessionTransport transport;
    private Sender sender = null;
    /**
     * Starting at -1 makes the first onSessionStart always queue a session, since now - (-1)
     * exceeds 10000.
     */
    private long lastTime = -1;

    public SessionSystem() {
    }

    public final ISessionTransport getTransport() {
        return transport;
    }

    /**
     * The Sender reads this field for each dequeued session, so a replacement takes effect from
     * the next session.
     */
    public final void setTransport(ISessionTransport transport) {
        this.transport = transport;
    }

    public final void clear(Context context) {
        if(queue != null) {
            queue.destroy(context);
        }
    }

    @Override
    protected synchronized boolean doOnCreate(Context context) throws Exception {
        this.queue = new SessionQueue();
        // The restore happens before the Sender starts, so restored sessions are sent in its first
        // pass.
        this.queue.restore(context);

        UrlSessionTransport trans = new UrlSessionTransport();
        trans.init(context);
        this.transport = trans;

        // On a repeated create the old Sender is finished first, so two threads never drain the
        // same queue.
        if(sender != null) {
            sender.finish();
        }
        sender = new Sender(context);
        // Daemon so the thread does not keep the process alive by itself.
        sender.setDaemon(true);
        sender.start();

        NewDownload newDownload = new NewDownload();
        // The NewDownload record is saved and queued only when none exists yet, and it is saved
        // before queuing so the record persists even if sending fails.
        if(!newDownload.exists(context)) {
            newDownload.save(context);
            queue.enqueue(newDownload);
            // Wakes the Sender in case it already emptied the restored queue and is waiting.
            sender.wake();
        }
        return true;
    }

    @Override
    public void onStart(Context context) throws Exception {
        super.onStart(context);
        onSessionStart(context);
    }

    @Override
    protected void doOnDestroy(Context context) throws Exception {
        if(sender != null) {
            sender.finish();
            sender = null;
        }
    }

    public void onSessionStart(Context context) throws Exception {
        long now = System.currentTimeMillis();
        // Throttle: with lastTime 5000, a call at 12000 (gap 7000) queues nothing, while one at
        // 15001 (gap 10001) queues an OPEN session; the Sender is woken either way.
        if(now - lastTime > 10000) {
            lastTime = now;
            Session open = new Session(SessionType.OPEN);
            open.start();
            open.save(context);
            queue.enqueue(open);
        }
        sender.wake();
    }

    public int getSessionQueueSize() {
        return queue.size();
    }

    public final boolean isRunning() {
        return sender != null && sender.running;
    }

    private final class Sender extends Thread {
        // Set from the start, so a finish() that comes before run() still ends the thread.
        private boolean running = true;
        private Context context;

        public Sender(Context context) {
            super("Session Sender");
            this.context = context;
        }

        @Override
        public void run() {
            while(running) {
                while(!queue.isEmpty() && running) {
                    Session s = queue.dequeue();
                    // A session is dropped from the queue without being destroyed when there is no
                    // transport or shouldSend() is false; both cases log the same error.
                    if(transport==null || !s.shouldSend()){
                        LogSystem.getLogger().error("No transport for session recording");
                        // don't try to send if there's no transport, and skip sessions that can't be sent
                    }
                    else {
                        try {
                            LogSystem.getLogger().info("Recording session of type ["+s.getSessionType()+"] "+s.getStartTimeMS());
                            // The local record is destroyed only when send returns true; on false
                            // or an exception the session has already been dequeued and its record
                            // is kept.
                            if(transport.send(context, s)) {
                                if(s.destroy(context)) {
                                    LogSystem.getLogger().info("Destroyed local session record "+s.getStartTimeMS());
                                }
                            }
                        }
                        catch (Exception e) {
                            // Catching here keeps one failing session from ending the thread.
                            ErrorHandler.handleSimpleWarning("Failed to record session", e);
                        }
                    }
                }
                // running and the queue are re-checked under the lock, so a finish() or a wake()
                // issued before waiting never leaves the thread blocked.
                synchronized (this) {
                    if(running && queue.isEmpty()) {
                        try{
                            wait();
                        }
                        catch (InterruptedException e) {
                            // ignored; the loop re-checks running
                        }
                    }
                }
            }
        }

        /**
         * Clears running and notifies, so a waiting Sender exits; a send in progress finishes
         * first and the inner loop then stops.
         */
        public synchronized void finish() {
            this.running = false;
            notifyAll();
        }

        /**
         * Only notifies; callers enqueue the session before waking so the re-check under the lock
         * sees it.
         */
        public synchronized void wake() {
            notifyAll();
        }

    }
}
