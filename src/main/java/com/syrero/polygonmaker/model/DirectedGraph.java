/*
 * Holds vertices keyed by point, each with a set of the vertices its edges point to, and is filled
 * only through the nested Builder because the constructor is private. The builder adds vertices
 * and directed edges and can merge away an edge by rerouting neighbours around its two ends.
 * Polygon extraction walks the graph depth first from one end of a chosen edge, forcing the walk
 * across that edge first and adding each newly reached vertex's point to a Polygon.Builder, until
 * it pops the already visited start again. The color field on each vertex is the visit mark and is
 * reset at the start of every walk.
 */
package com.syrero.polygonmaker.model;

import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Stack;

/**
 * Directed Graph represented using adjacency list
 */
public class DirectedGraph {

  /**
   * Only WHITE (unvisited) and BLACK (visited) are assigned in this class.
   */
  protected enum Color {
    BLACK, GRAY, WHITE,
  }

  /**
   * Insertion-ordered, so buildPolygon seeds its walk from the first vertex added.
   */
  private LinkedHashMap<Vertex, HashSet<Vertex>> adjacencyList = new LinkedHashMap<>();

  /**
   * Mirrors the adjacency keys; the Builder adds and removes both together.
   */
  private HashSet<Vertex> vertices = new HashSet<>();

  private DirectedGraph() {

  }

  private static final String TAG = DirectedGraph.class.getSimpleName();

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DirectedGraph{");
    sb.append("adjacencyList=").append(adjacencyList);
    sb.append(", vertices=").append(vertices);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Builds the polygon containing the vertices v1 and v2, which are adjacent to each other Uses
   * depth first search
   */
  public Polygon buildPolygonContainingEdge(Vertex v1, Vertex v2) {
    Stack<Vertex> verticesStack = new Stack<>();
    Vertex root = null;
    // Resets every mark and replaces v1 and v2 with the stored instances equal to them, so later
    // checks use the graph's own vertices; if v1 is absent the stack stays empty and null is
    // returned.
    for (Vertex vertex : vertices) {
      vertex.color = Color.WHITE;

      if (v1.equals(vertex)) {
        root = vertex;
        verticesStack.push(vertex);
        v1 = vertex;
      }

      if (v2.equals(vertex)) {
        v2 = vertex;
      }
    }

    Polygon polygon = null;
    Polygon.Builder polygonBuilder = new Polygon.Builder();
    while (!verticesStack.isEmpty()) {
      Vertex v = verticesStack.pop();

      if (v.color == Color.WHITE) {
        v.color = Color.BLACK;

        polygonBuilder.addPoint(v.p);

        // Forces the first step across the edge v1-v2 so the traced cycle contains it; otherwise
        // all targets are pushed and the last one pushed is explored first.
        if (v.equals(v1) && adjacencyList.get(v).contains(v2)) {
          // Next vertex should be v2
          verticesStack.push(v2);
        } else if (v.equals(v2) && adjacencyList.get(v).contains(v1)) {
          // Next vertex should be v1
          verticesStack.push(v1);
        } else {
          // Select any other vertex that is adjacent
          for (Vertex adjV : adjacencyList.get(v)) {
            verticesStack.push(adjV);
          }
        }
      } else if (v.p.equals(root.p)) {
        // Popping the visited root means the walk came back around, and the points added in visit
        // order form the polygon; a build failure leaves polygon null.
        try {
          polygon = polygonBuilder.build();
        } catch (PolygonBuildException e) {
          // Ignored; null is returned when the polygon cannot be built
        }

        // Back at the root, the cycle is closed
        break;
      } else {
        // Reaching any other already visited vertex means the walk cannot close a single cycle, so
        // the graph state is logged before aborting.
        Log.e(TAG, "Polygon graph vertices are:" + vertices);
        Log.e(TAG, "Polygon graph adjacency list is:" + adjacencyList);
        Log.e(TAG, "Vertext v1 is:" + v1);
        Log.e(TAG, "Vertext v2 is:" + v2);
        throw new IllegalArgumentException("This case should not arise");
      }
    }

    return polygon;
  }

  public Polygon buildPolygon() {
    // Throws NoSuchElementException if the graph is empty or its first vertex has no outgoing
    // edge.
    Vertex v1 = adjacencyList.keySet().iterator().next();
    Vertex v2 = adjacencyList.get(v1).iterator().next();
    return buildPolygonContainingEdge(v1, v2);
  }

  public static final class Builder {

    DirectedGraph graph = new DirectedGraph();

    /**
     * A vertex equal by point to one already present is ignored, keeping the first instance and
     * its edge set.
     */
    public Builder addVertex(Vertex v) {
      if (!graph.vertices.contains(v)) {
        graph.vertices.add(v);
        graph.adjacencyList.put(v, new HashSet<Vertex>());
      }
      return this;
    }

    /**
     * Both ends must already be added; repeating an edge has no effect because targets are kept in
     * a set.
     */
    public Builder addDirectedEdge(Vertex v1, Vertex v2) {
      if (!graph.vertices.contains(v1)) {
        throw new IllegalArgumentException("Vertex " + v1 + " is not present in graph");
      }

      if (!graph.vertices.contains(v2)) {
        throw new IllegalArgumentException("Vertex " + v2 + " is not present in graph");
      }

      graph.adjacencyList.get(v1).add(v2);
      return this;
    }

    /**
     * Returns the builder's own graph rather than a copy, so later builder calls such as
     * mergeEdgeByRemoving keep changing it.
     */
    public DirectedGraph build() {
      return graph;
    }

    /**
     * Merges edges v1-v2
     */
    public void mergeEdgeByRemoving(Vertex v1, Vertex v2) {
      // Every other vertex pointing at v1 gains v1's targets except v2 and loses v1, then the same
      // is done for v2, and both are dropped. Example: with a->v1, v1->v2 and v1->b, a ends with
      // a->b.
      Set<Vertex> inVertices = new HashSet<>();
      for (Vertex v : graph.adjacencyList.keySet()) {
        if (!v.equals(v2) && graph.adjacencyList.get(v).contains(v1)) {
          inVertices.add(v);
        }
      }

      Set<Vertex> outVertices = new HashSet<>(graph.adjacencyList.get(v1));
      outVertices.remove(v2);

      for (Vertex vIn : inVertices) {
        for (Vertex vOut : outVertices) {
          graph.adjacencyList.get(vIn).add(vOut);
        }
        graph.adjacencyList.get(vIn).remove(v1);
      }

      inVertices = new HashSet<>();
      for (Vertex v : graph.adjacencyList.keySet()) {
        if (!v.equals(v1) && graph.adjacencyList.get(v).contains(v2)) {
          inVertices.add(v);
        }
      }

      outVertices = new HashSet<>(graph.adjacencyList.get(v2));
      outVertices.remove(v1);

      for (Vertex vIn : inVertices) {
        for (Vertex vOut : outVertices) {
          graph.adjacencyList.get(vIn).add(vOut);
        }
        graph.adjacencyList.get(vIn).remove(v2);
      }

      // Incoming edges to v1 and v2 were already removed above, so dropping these keys leaves no
      // target pointing at them.
      graph.vertices.remove(v1);
      graph.vertices.remove(v2);

      graph.adjacencyList.remove(v1);
      graph.adjacencyList.remove(v2);
    }
  }

  /**
   * Equality and hash use only the point, so the mutable color never affects set or map lookup.
   */
  public static final class Vertex {

    Color color;
    Point p;

    public static final Vertex fromPoint(Point p) {
      Vertex v = new Vertex();
      v.color = Color.WHITE;
      v.p = p;
      return v;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Vertex)) return false;

      Vertex vertex = (Vertex) o;

      return

          !(p != null ? !p.equals(vertex.p) : vertex.p != null);

    }

    @Override
    public int hashCode() {
      return p != null ? p.hashCode() : 0;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Vertex{");
      sb.append("p=").append(p);
      sb.append(", color=").append(color);
      sb.append('}');
      return sb.toString();
    }
  }
}
