/*
 * Speeds up key lookup in the linked map with a HashMap from key to node, leaving order and
 * iteration to the base class. put and remove keep this index in step with the list; put on an
 * existing key returns the stored value without replacing it.
 */
package app.util.map;

import java.util.HashMap;

public final class InsertionOrderMap<K, V> extends IterableLinkedMap<K, V> {

    public final HashMap<K, Node<K, V>> nodes = new HashMap<>();

    @Override // IterableLinkedMap
    public final Node<K, V> findEntry(K key) {
        return this.nodes.get(key);
    }

    @Override // IterableLinkedMap
    public final V put(K key, V value) {
        Node<K, V> findEntry = findEntry(key);
        if (findEntry != null) {
            return findEntry.value;
        }
        Node<K, V> node = new Node<>(key, value);
        this.size++;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
        }
        this.tail = node;
        this.nodes.put(key, node);
        return null;
    }

    @Override // IterableLinkedMap
    public final V remove(K k) {
        V v = (V) super.remove(k);
        // Dropped from the index after the base class has found the node through findEntry and
        // unlinked it.
        this.nodes.remove(k);
        return v;
    }
}
