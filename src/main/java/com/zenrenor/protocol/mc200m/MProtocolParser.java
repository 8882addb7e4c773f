/*
 * Moves raw byte chunks through two parallel two-stage pipelines and hands decoded MC200MFrame
 * objects to a listener. push feeds the receive queue and pushReport feeds the report receive
 * queue. A receive worker moves each chunk into a circular frame queue, and a frame worker turns
 * it into a frame with MC200MFrame.make and calls onMC200MMakeFrame or onMC200MReportMakeFrame.
 * The four workers poll on a shared sleep interval while their volatile run flags stay true, and
 * each publishes a nonzero hash code while alive, which startParser and stopParser poll to wait
 * for start-up and shutdown. The expected order is construct (which runs init), startParser, push
 * calls, then stopParser or deInit.
 */
package com.zenrenor.protocol.mc200m;

import com.zenrenor.common.CircularQueue;
import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.PacketType;

public class MProtocolParser {
    public static final String TAG = "MProtocolParser";

    /**
     * Capacity given to both circular frame queues when startParser first creates them.
     */
    public static final int DEFAULT_QUEUE_MAX = 32;

    /**
     * Receives every decoded frame; it is set by the constructor and nulled by deInit. Each frame
     * worker checks it for null before each callback, so frames decoded after deInit get no
     * callback.
     */
    public IMC200MProtocolListener listener;

    /**
     * Queues are created lazily by startParser and nulled by deInit; workers read these fields on
     * each loop pass, so a worker that sees null simply idles until its flag is cleared.
     */
    public ReceiveQueue receiveQueue = null;
    public ReportReceiveQueue reportReceiveQueue = null;
    public CircularQueue frameQueue = null;
    public CircularQueue reportFrameQueue = null;

    /**
     * Each flag keeps one worker loop running. They are volatile because the workers read them
     * from their own threads, and clearing one makes that worker exit after its current pass. push
     * and pushReport also refuse input while their receive flag is false.
     */
    public volatile boolean runReceiveQueueThread = false;
    public volatile boolean runReportReceiveQueueThread = false;
    public volatile boolean runFrameQueueThread = false;
    public volatile boolean runReportFrameQueueThread = false;

    /**
     * Counters of chunks accepted by push, chunks accepted by pushReport, and frames decoded on
     * the normal path; report frames are not counted in frameCount.
     */
    public long receiveCount = 0;
    public long receiveReportCount = 0;
    public long frameCount = 0;

    /**
     * Milliseconds each worker sleeps after every loop pass; 10 while active, 30 after
     * sleepParser(false).
     */
    public long threadSleep = 10;

    /**
     * Liveness handshake: each worker writes its Runnable's hash code here when it starts and 0
     * just before it exits, so a nonzero value means that worker thread is still alive.
     */
    public volatile long receiveHashCode = 0;
    public volatile long reportReceiveHashCode = 0;
    public volatile long frameHashCode = 0;
    public volatile long reportFrameHashCode = 0;

    /**
     * Resets flags, handshake values, counters and the sleep interval, but neither creates queues
     * nor starts threads; startParser does both.
     */
    public void init() {
        setRunReceiveQueueThread(false);
        setRunReportReceiveQueueThread(false);
        setRunFrameQueueThread(false);
        setRunReportFrameQueueThread(false);
        setReceiveHashCode(0);
        setFrameHashCode(0);
        setReportFrameHashCode(0);
        setReportReceiveHashCode(0);
        receiveCount = 0;
        receiveReportCount = 0;
        frameCount = 0;
        setThreadSleep(10);
    }

    public void deInit() {
        // The workers are stopped first so that none is still popping or pushing when the queues
        // are torn down and nulled below.
        stopParser();
        if (frameQueue != null) {
            frameQueue.deInit();
        }
        if (reportFrameQueue != null) {
            reportFrameQueue.deInit();
        }
        if (receiveQueue != null) {
            receiveQueue.deInit();
        }
        if (reportReceiveQueue != null) {
            reportReceiveQueue.deInit();
        }
        receiveCount = 0;
        receiveReportCount = 0;
        frameCount = 0;
        reportFrameQueue = null;
        frameQueue = null;
        receiveQueue = null;
        reportReceiveQueue = null;
        // Dropping the listener means a frame decoded by a worker that outlived the stop wait gets
        // no callback.
        listener = null;
    }

    public boolean isRunReceiveQueueThread() {
        return runReceiveQueueThread;
    }

    public void setRunReceiveQueueThread(boolean value) {
        runReceiveQueueThread = value;
    }

    public boolean isRunFrameQueueThread() {
        return runFrameQueueThread;
    }

    public void setRunFrameQueueThread(boolean value) {
        runFrameQueueThread = value;
    }

    public boolean isRunReportReceiveQueueThread() {
        return runReportReceiveQueueThread;
    }

    public void setRunReportReceiveQueueThread(boolean value) {
        runReportReceiveQueueThread = value;
    }

    public boolean isRunReportFrameQueueThread() {
        return runReportFrameQueueThread;
    }

    public void setRunReportFrameQueueThread(boolean value) {
        runReportFrameQueueThread = value;
    }

    public long getThreadSleep() {
        return threadSleep;
    }

    public void setThreadSleep(long threadSleep) {
        this.threadSleep = threadSleep;
    }

    public long getReceiveHashCode() {
        return receiveHashCode;
    }

    public void setReceiveHashCode(long receiveThreadHashCode) {
        this.receiveHashCode = receiveThreadHashCode;
    }

    public long getReportReceiveHashCode() {
        return reportReceiveHashCode;
    }

    public void setReportReceiveHashCode(long reportReceiveHashCode) {
        this.reportReceiveHashCode = reportReceiveHashCode;
    }

    public long getFrameHashCode() {
        return frameHashCode;
    }

    public void setFrameHashCode(long frameThreadHashCode) {
        this.frameHashCode = frameThreadHashCode;
    }

    public long getReportFrameHashCode() {
        return reportFrameHashCode;
    }

    public void setReportFrameHashCode(long reportFrameHashCode) {
        this.reportFrameHashCode = reportFrameHashCode;
    }

    /**
     * Synchronized with stopParser, queueClear and sleepParser, so start and stop cannot
     * interleave. It always returns true, whether it started the workers, found them already
     * running, or stopped waiting for them.
     */
    public synchronized boolean startParser() {
        setThreadSleep(10);

        // Only the frame and report-receive flags are tested here; if either is set, nothing is
        // created or started and the call still counts as success.
        if (isRunFrameQueueThread() || isRunReportReceiveQueueThread()) {
            LibDebug.d(TAG, "startParser(), already started protocol parser");
            return true;
        }

        // The flags are set before the threads start, otherwise each worker's while test would
        // fail at once and the worker would exit immediately.
        setRunReceiveQueueThread(true);
        setRunReportReceiveQueueThread(true);
        setRunFrameQueueThread(true);
        setRunReportFrameQueueThread(true);

        LibDebug.d(TAG, "startParser()");
        // Queues from a previous run are reused and cleared rather than recreated, so chunks left
        // over from before a stop are discarded.
        if (receiveQueue == null) {
            receiveQueue = new ReceiveQueue();
        }
        try {
            receiveQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reportReceiveQueue == null) {
            reportReceiveQueue = new ReportReceiveQueue();
        }
        try {
            reportReceiveQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (frameQueue == null) {
            frameQueue = new CircularQueue(DEFAULT_QUEUE_MAX);
        }
        try {
            frameQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reportFrameQueue == null) {
            reportFrameQueue = new CircularQueue(DEFAULT_QUEUE_MAX);
        }
        try {
            reportFrameQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        {
            // Each worker gets its own plain Thread and no reference is kept, so the run flags and
            // hash codes are the only way to control or observe it.
            ReceiveQueueThread receiveQueueThread = new ReceiveQueueThread();
            Thread threadReceiveQueue = new Thread(receiveQueueThread);
            threadReceiveQueue.start();
        }
        {
            ReportReceiveQueueThread reportReceiveQueueThread = new ReportReceiveQueueThread();
            Thread threadReceiveQueue = new Thread(reportReceiveQueueThread);
            threadReceiveQueue.start();
        }
        {
            FrameQueueThread frameQueueThread = new FrameQueueThread();
            Thread threadFrameQueue = new Thread(frameQueueThread);
            threadFrameQueue.start();
        }
        {
            ReportFrameQueueThread reportFrameQueueThread = new ReportFrameQueueThread();
            Thread threadFrameQueue = new Thread(reportFrameQueueThread);
            threadFrameQueue.start();
        }

        // At most eleven sleeps of 10 ms, about 110 ms, are spent waiting; if a worker has not
        // registered by then, the method still returns true.
        TypeCoercion.threadSleep(10);
        // wait until every worker thread has registered its hash code
        for (int idx = 0; idx < 10; idx++) {
            if (getReceiveHashCode() != 0 && getFrameHashCode() != 0 && getReportReceiveHashCode() != 0 && getReportFrameHashCode() != 0)
                break;
            TypeCoercion.threadSleep(10);
            LibDebug.d(TAG, "startParser() sleep for thread start [index:" + idx
                    + "] [receiveCount:" + TypeCoercion.getLongToString(receiveCount)
                    + "] [frameCount:" + TypeCoercion.getLongToString(frameCount)
                    + "] [isRunReceiveQueueThread:" + isRunReceiveQueueThread()
                    + "] [isRunFrameQueueThread:" + isRunFrameQueueThread()
                    + "] [receiveHashCode:" + TypeCoercion.getLongToString( getReceiveHashCode())
                    + "] [frameHashCode:" + TypeCoercion.getLongToString(getFrameHashCode())
                    + "]"
            );
        }
        return true;
    }

    /**
     * Clears all four run flags, waits for every worker to zero its hash code, clears the queues,
     * then waits again. The second wait gives workers that were mid-pass during the clears another
     * chance to finish. Both waits are bounded at ten polls, so the method can return while a
     * worker is still alive.
     */
    public synchronized boolean stopParser() {
        LibDebug.d(TAG, "stopParser() [receiveCount:" + receiveCount + "] [frameCount:" + frameCount + "]");
        setRunReceiveQueueThread(false);
        setRunReportReceiveQueueThread(false);
        setRunFrameQueueThread(false);
        setRunReportFrameQueueThread(false);

        TypeCoercion.threadSleep(10);
        // wait until every worker thread has cleared its hash code
        for (int idx = 0; idx < 10; idx++) {
            if (getReceiveHashCode() == 0 && getFrameHashCode() == 0 && getReportReceiveHashCode() == 0 && getReportFrameHashCode() == 0)
                break;
            TypeCoercion.threadSleep(10);
            LibDebug.d(TAG, "stopParser() sleep for thread end"
                    + " [index:" + idx
                    + "] [receiveCount:" + TypeCoercion.getLongToString(receiveCount)
                    + "] [frameCount:" + TypeCoercion.getLongToString(frameCount)
                    + "] [isRunReceiveQueueThread:" + isRunReceiveQueueThread()
                    + "] [isRunFrameQueueThread:" + isRunFrameQueueThread()
                    + "] [receiveHashCode:" + TypeCoercion.getLongToString(getReceiveHashCode())
                    + "] [frameHashCode:" + TypeCoercion.getLongToString(getFrameHashCode())
                    + "]"
            );
        }

        // Clearing only after the first wait lowers the chance of a worker pushing into a queue
        // that was just cleared.
        if (receiveQueue != null) {
            try {
                receiveQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (receiveQueue != null) {
            try {
                if (reportReceiveQueue != null)
                    reportReceiveQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (frameQueue != null) {
            try {
                frameQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (reportFrameQueue != null) {
            try {
                reportFrameQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int idx = 0; idx < 10; idx++) {
            if (getReceiveHashCode() == 0 && getFrameHashCode() == 0 && getReportReceiveHashCode() == 0 && getReportFrameHashCode() == 0)
                break;
            TypeCoercion.threadSleep(10);
            LibDebug.d(TAG, "stopParser() sleep for thread end [index:" + idx
                    + "] [receiveCount:" + TypeCoercion.getLongToString(receiveCount)
                    + "] [frameCount:" + TypeCoercion.getLongToString(frameCount)
                    + "] [isRunReceiveQueueThread:" + isRunReceiveQueueThread()
                    + "] [isRunFrameQueueThread:" + isRunFrameQueueThread()
                    + "] [receiveHashCode:" + TypeCoercion.getLongToString( getReceiveHashCode())
                    + "] [frameHashCode:" + TypeCoercion.getLongToString(getFrameHashCode())
                    + "]"
            );
        }
        return true;
    }

    /**
     * Empties all four queues without stopping the workers: the receive queues use clearAll and
     * the frame queues use clear. Each call is guarded separately, so one failure does not skip
     * the rest.
     */
    public synchronized void queueClear() {
        if (receiveQueue != null) {
            try {
                receiveQueue.clearAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frameQueue != null) {
            try {
                frameQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reportReceiveQueue != null) {
            try {
                reportReceiveQueue.clearAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reportFrameQueue != null) {
            try {
                reportFrameQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only changes the polling interval that every worker reads on each pass: true restores 10 ms
     * and false slows polling to 30 ms. The workers keep running either way, and the method always
     * returns true.
     */
    public synchronized boolean sleepParser(boolean isStart) {
        LibDebug.d(TAG, "sleepParser()"
                + " [isStart:" + isStart + "]"
                + " [receiveCount:" + TypeCoercion.getLongToString(receiveCount) + "]"
                + " [frameCount:" + TypeCoercion.getLongToString(frameCount) + "]"
                + " [receiveHashCode:" + TypeCoercion.getLongToString(getReceiveHashCode()) + "]"
                + " [frameHashCode:" + TypeCoercion.getLongToString(getFrameHashCode()) + "]"
        );
        if (isStart) {
            setThreadSleep(10);
        } else {
            setThreadSleep(30);
        }
        return true;
    }

    /**
     * True while any run flag is set or any worker has not yet cleared its hash code. Right after
     * a bounded stopParser this can therefore still be true until the last worker exits.
     */
    public boolean isProcessStarted() {
        if (isRunReceiveQueueThread()
                || isRunFrameQueueThread()
                || isRunReportFrameQueueThread()
                || isRunReportReceiveQueueThread()
                || getReceiveHashCode() != 0
                || getFrameHashCode() != 0
                || getReportFrameHashCode() != 0
                || getReportReceiveHashCode() != 0
        ) {
            return true;
        }
        return false;
    }

    /**
     * Receive-stage worker: moves one chunk per pass from receiveQueue into frameQueue, so
     * throughput is at most one chunk per sleep interval.
     */
    public class ReceiveQueueThread implements Runnable {
        @Override
        public void run() {
            try {
                // Unqualified hashCode here is this Runnable's own, giving startParser a nonzero
                // marker that this thread has started.
                setReceiveHashCode(hashCode());
                LibDebug.w(TAG, "ReceiveQueueThread start!"
                        + " [hashCode:" + TypeCoercion.getLongToString(getReceiveHashCode()) + "]"
                        + " [receiveCount:" + TypeCoercion.getLongToString(receiveCount) + "]"
                );

                // The try wraps the whole loop, so an exception from pop or push ends this worker,
                // which still falls through to clear its hash code.
                while (isRunReceiveQueueThread()) {
                    byte [] bQueueData = null;
                    if (receiveQueue != null) {
                        bQueueData = receiveQueue.pop();
                    }
                    if (bQueueData != null) {
                        if (frameQueue != null) {
                            frameQueue.push(bQueueData);
                        }
                    }
                    TypeCoercion.threadSleep(getThreadSleep());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LibDebug.w(TAG, "ReceiveQueueThread stop"
                    + " [hashCode:" + TypeCoercion.getLongToString(getReceiveHashCode()) + "]"
                    + " [receiveCount:" + TypeCoercion.getLongToString(receiveCount) + "]"
            );
            // Zeroing last tells stopParser and isProcessStarted that this thread is done.
            setReceiveHashCode(0);
        }
    }

    /**
     * Works like ReceiveQueueThread but moves chunks from reportReceiveQueue into reportFrameQueue
     * under its own flag and hash code.
     */
    public class ReportReceiveQueueThread implements Runnable {
        @Override
        public void run() {
            try {
                setReportReceiveHashCode(hashCode());
                LibDebug.w(TAG, "ReportReceiveQueueThread start!"
                        + " [hashCode:" + TypeCoercion.getLongToString(getReportReceiveHashCode()) + "]"
                        + " [receiveCount:" + TypeCoercion.getLongToString(receiveCount) + "]"
                );

                while (isRunReportReceiveQueueThread()) {
                    byte [] bQueueData = null;
                    if (reportReceiveQueue != null) {
                        bQueueData = reportReceiveQueue.pop();
                    }
                    if (bQueueData != null) {
                        if (reportFrameQueue != null) {
                            reportFrameQueue.push(bQueueData);
                        }
                    }
                    TypeCoercion.threadSleep(getThreadSleep());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LibDebug.w(TAG, "ReceiveQueueThread stop"
                    + " [hashCode:" + TypeCoercion.getLongToString(getReportReceiveHashCode()) + "]"
                    + " [receiveCount:" + TypeCoercion.getLongToString(receiveCount) + "]"
            );
            setReportReceiveHashCode(0);
        }
    }

    /**
     * Decode-stage worker: pops one chunk per pass from frameQueue, builds a frame and calls the
     * listener on this worker thread, so a slow listener delays the next frame.
     */
    public class FrameQueueThread implements Runnable {
        @Override
        public void run() {
            setFrameHashCode(hashCode());
            LibDebug.w(TAG, "FrameQueueThread start!"
                    + " [hashCode:" + TypeCoercion.getLongToString(getFrameHashCode()) + "]"
                    + " [frameCount:" + TypeCoercion.getLongToString(frameCount) + "]"
            );

            while (isRunFrameQueueThread()) {
                byte [] packet = null;
                // The try sits inside the loop, so a bad chunk or a throwing listener costs only
                // that packet and the loop carries on.
                try {
                    if (frameQueue != null) {
                        packet = (byte[]) frameQueue.pop();
                    }
                    if (packet != null) {
                        // A null from make means the chunk did not form a frame; it is dropped
                        // without counting or callback.
                        MC200MFrame frame = MC200MFrame.make(packet);
                        if (frame != null) {
                            frameCount++;
                            if (listener != null) {
                                listener.onMC200MMakeFrame(frame);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TypeCoercion.threadSleep(getThreadSleep());
            }
            LibDebug.w(TAG, "FrameQueueThread stop"
                    + " [hashCode:" + TypeCoercion.getLongToString(getFrameHashCode()) + "]"
                    + " [frameCount:" + TypeCoercion.getLongToString(frameCount) + "]"
            );
            setFrameHashCode(0);
        }
    }

    /**
     * Decode worker for the report path; it calls onMC200MReportMakeFrame and leaves frameCount
     * unchanged.
     */
    public class ReportFrameQueueThread implements Runnable {
        @Override
        public void run() {
            setReportFrameHashCode(hashCode());
            LibDebug.w(TAG, "ReportFrameQueueThread start!"
                    + " [hashCode:" + TypeCoercion.getLongToString(getReportFrameHashCode()) + "]"
                    + " [frameCount:" + TypeCoercion.getLongToString(frameCount) + "]"
            );

            while (isRunReportFrameQueueThread()) {
                byte [] packet = null;
                try {
                    if (reportFrameQueue != null) {
                        packet = (byte[]) reportFrameQueue.pop();
                    }
                    if (packet != null) {
                        MC200MFrame frame = MC200MFrame.make(packet);
                        if (frame != null) {
                            if (listener != null) {
                                listener.onMC200MReportMakeFrame(frame);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TypeCoercion.threadSleep(getThreadSleep());
            }
            LibDebug.w(TAG, "FrameQueueThread stop"
                    + " [hashCode:" + TypeCoercion.getLongToString(getReportFrameHashCode()) + "]"
                    + " [frameCount:" + TypeCoercion.getLongToString(frameCount) + "]"
            );
            setReportFrameHashCode(0);
        }
    }

    /**
     * Entry point for normal-path data. It returns false and logs when the receive worker is not
     * flagged to run, the queue is missing, the queue rejects the chunk or the push throws. Null
     * or empty input returns false without a log. For example, a 20-byte chunk pushed while
     * running goes in as offset 0, length 20, and receiveCount rises by one.
     */
    public boolean push(byte [] b) {
        boolean bResult = false;

        if (b != null && b.length >= 1) {
            try {
                if (isRunReceiveQueueThread()) {
                    if (receiveQueue != null) {
                        bResult = receiveQueue.push(b, 0, b.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bResult) {
                receiveCount++;
            } else {
                LibDebug.e(TAG, "push() error push"
                        + " [isRunReceiveQueue:" + isRunReceiveQueueThread() + "]"
                        + " [raw:" + b.length + "]"
                        + " [receiveCount:" + receiveCount + "]"
                );
            }
        }

        return bResult;
    }

    /**
     * Works like push for the report path, gated by the report receive flag and counted in
     * receiveReportCount.
     */
    public boolean pushReport(byte [] b) {
        boolean bResult = false;

        if (b != null && b.length >= 1) {
            try {
                if (isRunReportReceiveQueueThread()) {
                    if (reportReceiveQueue != null) {
                        bResult = reportReceiveQueue.push(b, 0, b.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bResult) {
                receiveReportCount++;
            } else {
                LibDebug.e(TAG, "push() error push"
                        + " [isRunReceiveQueue:" + isRunReceiveQueueThread() + "]"
                        + " [raw:" + b.length + "]"
                        + " [receiveReportCount:" + receiveReportCount + "]"
                );
            }
        }

        return bResult;
    }

    /**
     * The four isExist checks each return true only for a non-null frame with one exact ptype:
     * NotifyStatus, NotifyFormatProgress, NotifyBioSignalStream or NotifyIMUSignalStream in turn.
     */
    public boolean isExistStatus(MC200MFrame frame) {
        boolean result = false;
        if (frame != null) {
            if (frame.getPtype() == PacketType.NotifyStatus) {
                result = true;
            }
        }
        return result;
    }

    public boolean isExistFormatProgress(MC200MFrame frame) {
        boolean result = false;
        if (frame != null) {
            if (frame.getPtype() == PacketType.NotifyFormatProgress) {
                result = true;
            }
        }
        return result;
    }

    public boolean isExistBio(MC200MFrame frame) {
        boolean result = false;
        if (frame != null) {
            if (frame.getPtype() == PacketType.NotifyBioSignalStream) {
                result = true;
            }
        }
        return result;
    }

    public boolean isExistIMU(MC200MFrame frame) {
        boolean result = false;
        if (frame != null) {
            if (frame.getPtype() == PacketType.NotifyIMUSignalStream) {
                result = true;
            }
        }
        return result;
    }


    /**
     * init runs here, so a new parser has all flags cleared and no queues until startParser is
     * called.
     */
    public MProtocolParser(IMC200MProtocolListener listener) {
        this.listener = listener;
        init();
    }
}
