/*
 * Ring buffer of 65536 bytes that collects received bytes and returns complete report frames one
 * by one. push appends a chunk, or rejects it whole when space is short. pop copies all queued
 * bytes through peekAll and asks findFrameLength for the length of the frame at the head.
 * findFrameLength moves the live front forward past junk and past frames whose end sync word is
 * wrong, so pop copies from the corrected front. Indexes are shared by all methods, and most of
 * them serialize on the buffer Vector.
 */
package com.zenrenor.protocol.mc200m;

import com.zenrenor.common.Adapter;
import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;

import java.util.Vector;

/**
 * queue-type circular buffer structure
 */

public class ReportReceiveQueue {

    /**
     * Length of data and the modulus for front and rear.
     */
    public int capacity = 65536;

    /**
     * Never holds elements; it exists as the lock object.
     */
    public Vector<Object> buffer = null;
    public byte[] data = null;

    /**
     * Valid bytes run from front, wrapping past the end, for size bytes; rear is the next write
     * slot.
     */
    public int front = 0;
    public int rear = 0;
    public int size = 0;

    /**
     * Constructor
     */
    public ReportReceiveQueue() {
        init();
    }

    /**
     * Existing objects are reused, so a repeated call only resets the indexes.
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
     * Sets buffer and data to null, so init must run before another push or pop.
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
            // Free space is capacity - size. Example: size 65530 leaves 6 bytes, so a 10-byte push
            // returns false.
            if (capacity - size >= length) {
                // When the chunk reaches or passes the end, it is split: the tail of the array is
                // filled first, then the rest goes to index 0.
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
                LibDebug.e("ReportReceiveQueue", "ReceiveQueue, push(" + length + ") Byte Buffer Overflow~!!! - RemainSize:" + (capacity - size));
                LibDebug.e("ReportReceiveQueue", "ReceiveQueue, [front:" + front + ", rear:" + rear + ", size:" + size + "]");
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
                // May already discard leading junk or a rejected frame, which updates front before
                // the copy.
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
     * Clears the stored bytes too, without locking.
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
     * Scans a copy that starts at front. Each byte skipped before the start sync word also leaves
     * the live queue. Returns the frame length, or -1 when more data is needed or the frame is
     * rejected.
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
            LibDebug.e("ReportReceiveQueue", "buf length too small [length:" + length + "] [size:" + size + "]");
            return -1;
        }

        // Stops at the first position where 4 bytes match the start sync word. Otherwise it skips
        // up to length - 3 bytes.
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

        // After the start sync word, fewer than 11 bytes means the frame is incomplete.
        if ((length - offset) < 11) {
            LibDebug.e("ReportReceiveQueue", "Not enough packet length [offset:" + offset + "] [length:" + length + "] [size:" + size + "] [junkCount:" + junkCnt + "]");
            return -1;
        }

        // header: id (1), sequence (2), flag (1), ptype (1), payload length (2)
        offset += Packet.PACKET_PAYLOAD_LENGTH_IDX;

        // Reads the payload length from its header position and passes it through swap16.
        int dataLen = TypeCoercion.swap16(TypeCoercion.getBytesToInt(buf, offset, 2));
        offset += 2;

        // Example: a payload length of 8 gives a frame of 8 + DEFAULT_PACKET_SIZE.
        int frameLen = dataLen + Packet.DEFAULT_PACKET_SIZE;

        // check invalid lenth size
        if (junkCnt + frameLen > length) {
            // The frame is not fully queued yet. Nothing beyond the junk is removed.
            return -1;
        }

        offset += dataLen;

        //check end syncword
        bEp = TypeCoercion.getBytesToInt(buf, offset, 4);
        // A mismatch here discards frameLen bytes so scanning can resync.
        if (bEp != Packet.SYNC_WORD_END) {
            //error progress
            if (size >= frameLen) {
                front = (front + frameLen) % capacity;
                size -= frameLen;
            }
            LibDebug.e("ReportReceiveQueue", "Invalid end syncWord [endSyncWord:" + bEp + "] [offset:" + offset + "] [length:" + length + "] [size:" + size + "] [junkCount:" + (junkCnt + frameLen) + "]");
            return -1;
        }

        return frameLen;
    }


    /**
     * Copies all queued bytes into one array starting at front, joining the two parts when the
     * data wraps. It returns null for fewer than DEFAULT_PACKET_SIZE bytes and leaves the indexes
     * unchanged.
     */
    public final byte[] peekAll() {

        byte[] buf = null;

        if (size < Packet.DEFAULT_PACKET_SIZE) {
            LibDebug.e("ReportReceiveQueue", "ReceiveQueue, Not enough size [front:" + front + "] [rear:" + rear + "] [size:" + size + "]");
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
