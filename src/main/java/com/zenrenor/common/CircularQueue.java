/*
 * Keeps objects in a fixed-size ring buffer: push writes at tail, while pop and remove read at
 * head, each wrapping modulo capacity, with size counting the stored items. Every method except
 * init synchronizes on the lock Vector. deInit sets lock and buffer to null, so init must be
 * called again before the queue is used.
 */
package com.zenrenor.common;

import java.util.Vector;

/**
 * CircularQueue 본 클래스는 BLE 통신시 패킷 간 대기열 형태로써
 * 사용됩니다.
 */
public class CircularQueue {

	public int capacity;

	public int head = 0;
	public int tail = 0;
	public int size = 0;

	public Object[] buffer = null;
	public Vector<Object> lock = null;

	/**
	 * 생성자
	 */
	public CircularQueue() {
		this.capacity = 512;
		init();
	}

	/**
	 * A maxSize of 1 or less, or above 512, falls back to 512. For example, 100 stays 100 and 600
	 * becomes 512.
	 */
	public CircularQueue(int maxSize) {
		this.capacity = maxSize;
		if(maxSize <= 1 || maxSize > 512) {
			this.capacity = 512;
		}
		init();
	}

	// 초기화
	public int init() {
		if(lock == null) {
			lock = new Vector<Object>();
		}

		// An existing buffer is kept as it is, so only the indexes are reset. After deInit, a new
		// buffer of capacity slots is allocated.
		if(buffer == null) {
			buffer = new Object[capacity];
		}

		head = 0;
		tail = 0;
		size = 0;

		return 1;
	}

	public int deInit() {
		synchronized (lock) {
			head = 0;
			tail = 0;
			size = 0;
			if(lock != null) {
				lock.clear();
				lock = null;
			}
			if(buffer != null && buffer.length > 0) {
				for(int i=0; i<buffer.length; i++) {
					buffer[i] = null;
				}
			}
			buffer = null;
		}

		return 1;
	}

	public int push(Object e) {
		synchronized (lock) {
			int free;

			if(e != null) {
				// A full queue or a null element makes push return -1 without storing anything.
				free = capacity - size;

				if(free < 1) {
					// There isn't enough space left
					LibDebug.e("CircularQueue", "CircularQueue, push(" + size + ") Object Buffer Overflow~!!! [qMax:" + capacity + "]");
					return -1;
				}

				if(buffer != null) {
					buffer[tail] = e;
				}
				// 순환을 위한 부분
				tail++;
				// Wraps the tail around: with capacity 4, a tail of 3 becomes 4 % 4 = 0.
				tail %= capacity;
				size++;

				return 1;
			}

			LibDebug.e("CircularQueue", "CircularQueue, push(" + size + ") Object is null... [qMax:" + capacity + "]");
			return -1;
		}
	}

	public Object pop() { // from front
		synchronized (lock) {
			// tail equals head both when the queue is empty and when it is full, so size is what
			// tells the two apart.
			boolean empty = ((size < 1) && (tail == head));

			if(!empty) {
				Object element = null;

				// pop leaves the object in its slot; remove clears the slot to null.
				if(buffer != null && buffer.length > head) {
					element = buffer[head];
				}

				head++;
				head %= capacity;
				size--;
				return element;
			}
		}

		return null;
	}

	/**
	 * Returns the front element without moving head or changing size.
	 */
	public Object element() {
		synchronized (lock) {
			boolean empty = ((size < 1) && (tail == head));

			if(!empty) {
				Object element = null;
				if(buffer != null) {
					element = buffer[head];
				}
				return element;
			}

			LibDebug.e("CircularQueue", "element, element(" + head + ") is empty...");
			return null;
		}
	}

	public Object remove() { // from front
		synchronized (lock) {
			boolean empty = ((size < 1) && (tail == head));

			if(!empty) {
				Object element = null;

				if(buffer != null && buffer.length > head) {
					element = buffer[head];
					buffer[head] = null;
				}

				head++;
				head %= capacity;
				size--;
				return element;
			}

			LibDebug.e("CircularQueue", "element, remove(" + head + ") is empty...");
			return null;
		}
	}

	// 초기화
	public void clear() {
		synchronized (lock) {
			if(buffer != null && buffer.length > 0) {
				for(int i=0; i<buffer.length; i++) {
					buffer[i] = null;
				}
			}

			head = 0;
			tail = 0;
			size = 0;
		}
	}

	/**
	 * 전체 사이즈 에서 원하는 길이만큼 데이터를 삭제함 (전체 사용안하는 경우는 여기서 처리)
	 * @param length 삭제할 길이
	 */
	public void junk(int length) {
		synchronized (lock) {
			// If fewer than length items are stored, nothing is dropped. Otherwise head skips
			// ahead without clearing the slots; for example, with capacity 512, head 510 and
			// length 5, head becomes 3.
			if(size < length) {
				return;
			}
			head = head + length;
			head %= capacity;
			size = size - length;
		}
	}
}
