/*
 * Keeps incoming bytes in a fixed 65536-byte ring buffer and returns them one validated frame at a
 * time. Callers push raw chunks as they arrive and call pop again and again. pop copies everything
 * queued with peekAll and lets findFrameLength find a frame. findFrameLength also advances front
 * and size itself: it discards bytes before a start sync word, and whole frames whose end sync
 * word is wrong. pop then removes the frame from the updated front. front, rear and size are
 * shared by all methods, and the Vector serves only as a lock.
 */
package com.zenrenor.protocol.mc200m;

import com.zenrenor.common.Adapter;
import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;

import java.util.Vector;

/**
 * queue-type circular buffer structure
 */

public class ReceiveQueue {

    /**
     * All index wrapping uses this value, and init allocates data with this length.
     */
    public int capacity = 65536;

    /**
     * Used only as the monitor for the synchronized blocks. No elements are ever added to it.
     */
    public Vector<Object> buffer = null;
    public byte[] data = null;

    /**
     * front is the oldest queued byte and rear is where the next pushed byte goes. front equals
     * rear both when empty and when full, so size tells those two cases apart.
     */
    public int front = 0;
    public int rear = 0;
    public int size = 0;

    /**
     * Constructor
     */
    public ReceiveQueue() {
        init();
    }

    /**
     * Allocates the lock and the array only when they are missing. Calling it again keeps the
     * existing array and just empties the queue.
     */
    public void init() {
        if (buffer == null) {
            buffer = new Vector<>();
        }

        if (data == null) {
            data = new byte[capacity];
        }

        front = 0;
        rear = 0;
        size = 0;
    }

    /**
     * Releases the lock object and the array. push and pop need init to run again before they are
     * used.
     */
    public void deInit() {
        synchronized (buffer) {
            front = 0;
            rear = 0;
            size = 0;
            
            if (buffer != null) {
                buffer.clear();
                buffer = null;
            }  
            data = null;
        }    
    }

    /**
     * Append data
     */
    public boolean push(byte[] buf, int offset, int length) {

        if (buf == null)
            return false;

        synchronized (buffer) {
            // A chunk that does not fit is rejected whole, so unread bytes are never overwritten.
            if (capacity - size >= length) {
                // Example: rear 65530 and length 10 take the else branch. Six bytes go to the end
                // of the array, four go to index 0, and rear becomes 4.
                if (rear + length < capacity) {
                    Adapter.arraycopy(buf, offset, data, rear, length);
                } else {
                    int sLen = capacity - rear;
                    Adapter.arraycopy(buf, offset, data, rear, sLen);
                    Adapter.arraycopy(buf, offset + sLen, data, 0, length - sLen);
                }

                rear = (rear + length) % capacity;
                size += length;
                return true;
            } else {
                LibDebug.e("ReceiveQueue", "ReceiveQueue, push(" + length + ") Byte Buffer Overflow~!!! - RemainSize:" + (capacity - size));
                LibDebug.e("ReceiveQueue", "ReceiveQueue, [front:" + front + ", rear:" + rear + ", size:" + size + "]");
                return false;
            }
        }
    }

    /**
     * Removes and returns the next complete frame, or null if none is available.
     */
    public byte[] pop() {

        byte[] buf = null;
        synchronized (buffer) {
            if (size >= Packet.DEFAULT_PACKET_SIZE) {
                // This call may already have moved front past junk or a bad frame, so the copy
                // below starts at the frame's start sync word.
                int pktLen = findFrameLength(peekAll());
                if (pktLen > 0) {
                    buf = new byte[pktLen];
                    if (front + pktLen < capacity) {
                        Adapter.arraycopy(data, front, buf, 0, pktLen);
                    } else {
                        int sLen = capacity - front;
                        Adapter.arraycopy(data, front, buf, 0, sLen);
                        Adapter.arraycopy(data, 0, buf, sLen, pktLen - sLen);
                    }
                    front = (front + pktLen) % capacity;
                    size -= pktLen;
                    LibDebug.w("ReceiveQueue", "ReceiveQueue, pop(),  [FrameLength:" + pktLen + "] [front:" + front + ", rear:" + rear + ", size:" + size + "]");
                }
            }
        }
        return buf;
    }

    public void clear() {

        synchronized (buffer) {
            if (data == null)
                return;

            front = 0;
            rear = 0;
            size = 0;
        }
    }

    /**
     * Zeros every byte as well as the indexes, and takes no lock, unlike clear.
     */
    public void clearAll() {
        if (data == null)
            return;

        for (int x = 0; x < data.length; x++) {
            data[x] = 0;
        }
        front = 0;
        rear = 0;
        size = 0;
    }

    /**
     * Returns the full frame length measured from the start sync word, or -1 when no valid
     * complete frame is available yet. Although it reads a snapshot, it moves the live front and
     * size.
     */
    public final int findFrameLength(byte[] buf) {

        if ((buf == null) || (buf.length < 1)) {
            return -1;
        }

        int length = buf.length;
        int offset = 0;

        //sp check
        int bSp = 0;
        int bEp = 0;

        int junkCnt = 0;

        if (length < Packet.DEFAULT_PACKET_SIZE) {
            LibDebug.e("ReceiveQueue", "buf length too small [length:" + length + "] [size:" + size + "]");
            return -1;
        }

        // Each position that does not read as the start sync word is removed from the real queue
        // at once. Junk therefore stays dropped even if -1 is returned later.
        for (int i = 0; i < length - 3; i++) {

            //check start syncword
            bSp = TypeCoercion.getBytesToInt(buf, offset, 4);
            if (bSp != Packet.SYNC_WORD_START) {
                offset += 1;

                if (size >= 1) {
                    front = (front + 1) % capacity;
                    size -= 1;
                }

                junkCnt++;

            } else {
                break;
            }
        }

        offset += 4;

        // Fewer than 11 bytes after the start sync word are treated as an incomplete frame.
        if ((length - offset) < 11) {
            LibDebug.e("ReceiveQueue", "Not enough packet length [offset:" + offset + "] [length:" + length + "] [size:" + size + "] [junkCount:" + junkCnt + "]");
            return -1;
        }

        // header: id (1), sequence (2), flag (1), ptype (1), payload length (2)
        offset += Packet.PACKET_PAYLOAD_LENGTH_IDX;

        // The 2-byte payload length field is passed through swap16 before use.
        int dataLen = TypeCoercion.swap16(TypeCoercion.getBytesToInt(buf, offset, 2));
        offset += 2;

        // Example: a payload length of 20 gives 20 + DEFAULT_PACKET_SIZE.
        int frameLen = dataLen + Packet.DEFAULT_PACKET_SIZE;

        // check invalid lenth size
        if (junkCnt + frameLen > length) {
            // A frame still arriving returns -1 and stays queued for a later pop.
            return -1;
        }

        offset += dataLen;

        //check end syncword
        bEp = TypeCoercion.getBytesToInt(buf, offset, 4);
        if (bEp != Packet.SYNC_WORD_END) {
            //error progress
            if (size >= frameLen) {
                // Drops the rejected frame so the next scan starts after it.
                front = (front + frameLen) % capacity;
                size -= frameLen;
            }
            LibDebug.e("ReceiveQueue", "Invalid end syncWord [endSyncWord:" + bEp + "] [offset:" + offset + "] [length:" + length + "] [size:" + size + "] [junkCount:" + (junkCnt + frameLen) + "]");
            return -1;
        }

        return frameLen;
    }


    /**
     * Unwraps the ring from front into one new array without changing any index. Returns null
     * below DEFAULT_PACKET_SIZE bytes.
     */
    public final byte[] peekAll() {

        byte[] buf = null;

        if (size < Packet.DEFAULT_PACKET_SIZE) {
            LibDebug.e("ReceiveQueue", "ReceiveQueue, Not enough size [front:" + front + "] [rear:" + rear + "] [size:" + size + "]");
            return buf;
        } else {
            buf = new byte[size];
        }

        if (front + size < capacity) {
            Adapter.arraycopy(data, front, buf, 0, size);
        } else {
            int sLen = capacity - front;
            Adapter.arraycopy(data, front, buf, 0, sLen);
            Adapter.arraycopy(data, 0, buf, sLen, size - sLen);
        }
        return buf;
    }
}
