/*
 * Stores Closeable values by key together with a count of current holders. put and borrow add a
 * holder, release removes one, releaseUnused closes items whose count is exactly 0, and remove
 * closes an entry whatever its count. Example: put then borrow gives a count of 2; after two
 * releases it is 0, and the next releaseUnused closes the item.
 */
package app.helper;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class RefCountedCache<K, V extends Closeable> {

    Map<K, V> items = new HashMap<>();
    Map<K, Integer> refCounts = new HashMap<>();

    /**
     * retain一个对象是由对象的持有者执行的。 当retain一个对象时, 该对象的引用计数就会加1，
     * 表明有新的持有者使用。 新的持有者如果想要放弃对这个对象的引用，
     * 就需要release这个对象，从而将对象引用计数减1。
     */
    public void retain(K key) {
        Integer refCount = refCounts.get(key);
        if (refCount == null) {
            refCount = 0;
        }
        refCounts.put(key, refCount + 1);
    }

    //借用某物
    public V borrow(K key) {
        V borrow = items.get(key);
        if (borrow != null) {
            // A missing item returns null and leaves the count untouched.
            retain(key);
        }
        return borrow;
    }

    //放入某物
    public void put(K key, V newItem) {
        retain(key);
        items.put(key, newItem);
    }

    //释放未使用
    public void releaseUnused() {
        for (Map.Entry<K, Integer> entry : refCounts.entrySet()) {
            // The count entry stays at 0 after its item is closed, so a later borrow of that key
            // returns null.
            if (entry.getValue() == 0) {
                V item = items.remove(entry.getKey());
                if (item != null) {
                    try {
                        item.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //对象的引用计数减1
    public void release(K key) {
        Integer integer = refCounts.get(key);
        // A count of 0 still drops to -1; only a missing or already negative count is logged
        // instead.
        if (integer == null || integer < 0) {
            Logger.log("\u8ba1\u6570\u51fa\u9519");
        } else {
            refCounts.put(key, integer - 1);
        }
    }

    //删除某物
    public void remove(K key) {
        V item = items.remove(key);
        if (item != null) {
            try {
                item.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        refCounts.remove(key);
    }
}
