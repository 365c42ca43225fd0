package ac10.Studio.Core;

import java.util.LinkedList;

/**
 * Frame queue between the native data thread (add) and the decode thread (poll). All methods are
 * synchronized, since clear also comes from the UI thread.
 */
public class QueueOfVideoByte {
    private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
    private int max = 100;

    public synchronized void add(byte[] buf) {
        queue.add(buf);
    }

    /**
     * Null when the queue is empty.
     */
    public synchronized byte[] poll() {
        return queue.poll();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    /**
     * When more than max frames wait, all of them are dropped, since the frames after a gap
     * cannot be decoded before the next key frame. Returns true when frames were dropped.
     */
    public synchronized boolean adjust() {
        if (queue.size() > max) {
            queue.clear();
            return true;
        }
        return false;
    }
}
