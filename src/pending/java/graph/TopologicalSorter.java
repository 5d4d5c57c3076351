package graph;

import java.util.ArrayList;
import java.util.HashSet;

import pool.ObjectPool;

import collection.LookupMap;

/**
 * Orders elements so that each one comes after the elements it depends on.
 */
public final class TopologicalSorter<T> {

  public final ObjectPool<HashSet<T>> pool = new ObjectPool<>(10);
  public final LookupMap<T, ArrayList<T>> dependencies = new LookupMap<>();
  public final ArrayList<T> sorted = new ArrayList<>();
  public final HashSet<T> visited = new HashSet<>();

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
