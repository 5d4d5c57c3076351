/*
 * Depth-first topological ordering: visit appends a node to sorted only after visiting every node
 * listed for it in dependencies, so those always come first. The visited set holds only the nodes
 * on the current recursion path, and meeting one of them again means the graph has a cycle.
 */
package graph;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.core.util.Pools;

import androidx.collection.SimpleArrayMap;

/**
 * Orders elements so that each one comes after the elements it depends on.
 */
public final class TopologicalSorter<T> {

  public final Pools.SimplePool<HashSet<T>> pool = new Pools.SimplePool<>(10);
  public final SimpleArrayMap<T, ArrayList<T>> dependencies = new SimpleArrayMap<>();
  public final ArrayList<T> sorted = new ArrayList<>();
  public final HashSet<T> visited = new HashSet<>();

  /**
   * Nodes already in sorted return immediately, so a shared dependency appears once. For example,
   * with A→[B] and B→[C], visit(A) yields [C, B, A].
   */
  public final void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
    if (sorted.contains(node)) {
      return;
    }
    if (visited.contains(node)) {
      throw new RuntimeException("This graph contains cyclic dependencies");
    }
    visited.add(node);
    ArrayList<T> dependencies = this.dependencies.getOrDefault(node, null);
    if (dependencies != null) {
      int count = dependencies.size();
      for (int i = 0; i < count; i++) {
        T dependent = dependencies.get(i);
        visit(dependent, sorted, visited);
      }
    }
    visited.remove(node);
    sorted.add(node);
  }
}
