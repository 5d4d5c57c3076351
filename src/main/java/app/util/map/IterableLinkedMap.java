/*
 * Keeps key-value entries in a doubly linked list in insertion order, finding keys by a linear
 * equals scan. Each iterator() call registers its iterator as a removal listener; remove notifies
 * every live listener before unlinking, so an open iteration steps past the removed entry. put
 * never replaces a stored value and setValue always throws.
 */
package app.util.map;

import text.MessageBuilder;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Weak keys let iterators drop out once nothing else references them, with no explicit
     * unregistering; only the keys matter.
     */
    public final WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    public Node<K, V> head;
    public Node<K, V> tail;
    public int size = 0;

    /**
     * Scans from head with node.key.equals(k), so stored keys must be non-null, a miss costs a
     * full pass, and null comes back when nothing matches.
     */
    public Node<K, V> findEntry(K k) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Appends at the tail only for a new key and returns null; an existing key keeps and returns
     * its stored value, e.g. put(a,1) then put(a,2) returns 1.
     */
    public V put(K k, V v) {
        Node<K, V> findEntry = findEntry(k);
        if (findEntry != null) {
            return findEntry.value;
        }
        Node<K, V> node = new Node<>(k, v);
        this.size++;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
        }
        this.tail = node;
        return null;
    }

    public V remove(K k) {
        Node<K, V> findEntry = findEntry(k);
        if (findEntry == null) {
            return null;
        }
        this.size--;
        // Listeners run while the node still has its prev and next links, which they use to move
        // their cursors off it.
        if (!this.iterators.isEmpty()) {
            for (RemovalListener<K, V> removalListener : this.iterators.keySet()) {
                removalListener.onNodeRemoved(findEntry);
            }
        }
        Node<K, V> node = findEntry.prev;
        Node<K, V> node2 = findEntry.next;
        if (node != null) {
            node.next = node2;
        } else {
            this.head = node2;
        }
        if (findEntry.next != null) {
            findEntry.next.prev = node;
        } else {
            this.tail = node;
        }
        findEntry.prev = null;
        findEntry.next = null;
        return findEntry.value;
    }

    @Override // java.lang.Iterable
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end is fixed at the current tail, so entries put after this call are not visited; an
        // empty map gives a null start and no elements.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, false);
        return ascendingIterator;
    }

    /**
     * Entry whose key and value are fixed at construction; equals compares both and hashCode XORs
     * their hashes, so both must be non-null.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public Node<K, V> next;
        public Node<K, V> prev;
        public final V value;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override // java.util.Map.Entry
        public K getKey() {
            return this.key;
        }

        @Override // java.util.Map.Entry
        public V getValue() {
            return this.value;
        }

        @Override // java.util.Map.Entry
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Node) {
                Node node = (Node) obj;
                if (this.key.equals(node.key) && this.value.equals(node.value)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    public static abstract class RemovalListener<K, V> {
        public abstract void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Walks from nextNode to expectedEnd inclusive; subclasses choose the direction through
     * forward and backward, where backward points toward the start.
     */
    public static abstract class LinkedIterator<K, V> extends RemovalListener<K, V> implements Iterator {

        public Node<K, V> expectedEnd;
        public Node<K, V> nextNode;

        public abstract Node<K, V> forward(Node<K, V> node);

        public abstract Node<K, V> backward(Node<K, V> node);

        public LinkedIterator(Node<K, V> node, Node<K, V> node2) {
            this.expectedEnd = node2;
            this.nextNode = node;
        }

        @Override // IterableLinkedMap.RemovalListener
        public final void onNodeRemoved(Node<K, V> node) {
            if (this.expectedEnd == node && node == this.nextNode) {
                this.nextNode = null;
                this.expectedEnd = null;
            }
            if (this.expectedEnd == node) {
                this.expectedEnd = backward(this.expectedEnd);
            }
            if (this.nextNode == node) {
                this.nextNode = (this.nextNode != this.expectedEnd && this.expectedEnd != null) ? forward(this.nextNode) : null;
            }
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            return this.nextNode != null;
        }

        @Override // java.util.Iterator
        public final Object next() {
            Node<K, V> node = this.nextNode;
            // Stops after handing out the end node, or when a removal has cleared the end.
            this.nextNode = (node == this.expectedEnd || this.expectedEnd == null) ? null : forward(node);
            return node;
        }
    }

    public static final class AscendingIterator<K, V> extends LinkedIterator<K, V> {
        @Override // IterableLinkedMap.LinkedIterator
        public final Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }

        @Override // IterableLinkedMap.LinkedIterator
        public final Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }

        public AscendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }
    }

    /**
     * Sums entry hashes with int wraparound, so equal maps get equal hashes; like equals and
     * toString, it registers a new iterator.
     */
    public int hashCode() {
        int i = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            i += it.next().hashCode();
        }
        return i;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IterableLinkedMap) {
            IterableLinkedMap iterableLinkedMap = (IterableLinkedMap) obj;
            // Sizes are compared first, then entries pairwise in insertion order, so the same
            // entries added in another order compare unequal.
            if (this.size != iterableLinkedMap.size) {
                return false;
            }
            Iterator<Map.Entry<K, V>> it = iterator();
            Iterator it2 = iterableLinkedMap.iterator();
            while (true) {
                if (!it.hasNext() || !it2.hasNext()) {
                    break;
                }
                Map.Entry<K, V> next = it.next();
                Object next2 = it2.next();
                if (next == null && next2 != null) {
                    return false;
                }
                if (next != null && !next.equals(next2)) {
                    return false;
                }
            }
            return (it.hasNext() || it2.hasNext()) ? false : true;
        }
        return false;
    }

    /**
     * Lists entries as key=value joined by a comma and space, closed with a bracket.
     */
    public String toString() {
        StringBuilder builder = MessageBuilder.build("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Mirror of the ascending walk: forward follows prev, so built with tail as start and head as
     * end it goes tail to head.
     */
    public static final class DescendingIterator<K, V> extends LinkedIterator<K, V> {
        @Override // IterableLinkedMap.LinkedIterator
        public final Node<K, V> backward(Node<K, V> node) {
            return node.next;
        }

        @Override // IterableLinkedMap.LinkedIterator
        public final Node<K, V> forward(Node<K, V> node) {
            return node.prev;
        }

        public DescendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }
    }

    /**
     * Cursor that follows live next links from a before-start position, so it also reaches entries
     * put after it was made; it hears of removals only once placed in iterators.
     */
    public final class HeadFirstIterator extends RemovalListener<K, V> implements Iterator {

        public Node<K, V> current;
        public boolean beforeStart;

        public HeadFirstIterator() {
            this.beforeStart = true;
        }

        @Override // IterableLinkedMap.RemovalListener
        public final void onNodeRemoved(Node<K, V> node) {
            if (node == this.current) {
                this.current = this.current.prev;
                this.beforeStart = this.current == null;
            }
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            // Before the first next() any head counts; afterwards the current node needs a
            // successor.
            return this.beforeStart ? IterableLinkedMap.this.head != null : this.current != null && this.current.next != null;
        }

        @Override // java.util.Iterator
        public final Object next() {
            this.current = this.beforeStart ? IterableLinkedMap.this.head : this.current != null ? this.current.next : null;
            this.beforeStart = false;
            return this.current;
        }
    }
}
