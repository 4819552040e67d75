/*
 * Walks a Java 3D scene graph depth-first and writes each GeometryArray it finds to an OBJ text
 * file. writeNode carries the accumulated transform downward: groups copy their parent's
 * transform, and transform groups also multiply in their own. Shapes hand their arrays to
 * writeGeometry, which writes the vertices in world space and then the faces or segments that
 * index them. vertexCount lives across calls because OBJ indices count from 1 over the whole file.
 * close flushes the file and reports whether any write failed.
 */
package soltevan.grapher.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.GeometryStripArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Point3d;

/** Writes scene geometry as Wavefront OBJ: v for vertices, f for triangles, l for lines. */
public class OBJWriter implements Closeable {

	private final PrintWriter out;
	/**
	 * Number of v lines written so far; the next vertex's OBJ index is this value plus one.
	 */
	private int vertexCount;

	public OBJWriter(File file) throws IOException {
		out = new PrintWriter(new FileWriter(file));
	}

	/** Writes the geometry under the node, placed by the transforms under it. */
	public void writeNode(Node node) {
		writeNode(node, new Transform3D());
	}

	private void writeNode(Node node, Transform3D parentTrans) {
		if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			for (int i = 0; i < shape.numGeometries(); i++)
				if (shape.getGeometry(i) instanceof GeometryArray)
					writeGeometry((GeometryArray) shape.getGeometry(i), parentTrans);
		} else if (node instanceof Group) {
			// A copy, so that one child's transform never leaks into its siblings or into the
			// parent.
			Transform3D trans = new Transform3D(parentTrans);
			if (node instanceof TransformGroup) {
				Transform3D local = new Transform3D();
				((TransformGroup) node).getTransform(local);
				// Multiplying on the right applies the local transform first and the ancestors'
				// after, which gives a local-to-world transform.
				trans.mul(local);
			}
			for (Iterator<Node> children = ((Group) node).getAllChildren(); children.hasNext();)
				writeNode(children.next(), trans);
		}
	}

	private void writeGeometry(GeometryArray geometry, Transform3D trans) {
		int n = geometry.getValidVertexCount();
		// If 10 vertices were written before this array, its first vertex is index 11.
		int first = vertexCount + 1;
		Point3d p = new Point3d();
		for (int i = 0; i < n; i++) {
			geometry.getCoordinate(i, p);
			trans.transform(p);
			out.println("v " + p.x + " " + p.y + " " + p.z);
		}
		vertexCount += n;

		// A non-strip array is treated as one strip holding all n of its valid vertices.
		int[] strips = geometry instanceof GeometryStripArray ? stripCounts((GeometryStripArray) geometry) : new int[] { n };
		int start = first;
		for (int count : strips) {
			if (geometry instanceof TriangleArray) {
				for (int i = 0; i + 2 < count; i += 3)
					out.println("f " + (start + i) + " " + (start + i + 1) + " " + (start + i + 2));
			} else if (geometry instanceof TriangleStripArray) {
				// every other triangle of a strip turns the other way
				for (int i = 0; i + 2 < count; i++)
					out.println("f " + (start + i + i % 2) + " " + (start + i + 1 - i % 2) + " " + (start + i + 2));
			} else if (geometry instanceof LineArray) {
				// Vertices pair up into segments; with count 5 the segments are (0,1) and (2,3),
				// and vertex 4 is left out.
				for (int i = 0; i + 1 < count; i += 2)
					out.println("l " + (start + i) + " " + (start + i + 1));
			}
			// Strips lie end to end in the vertex list, so the next strip begins right after this
			// one's vertices.
			start += count;
		}
	}

	private static int[] stripCounts(GeometryStripArray geometry) {
		int[] counts = new int[geometry.getNumStrips()];
		geometry.getStripVertexCounts(counts);
		return counts;
	}

	/** Closes the file, and throws if any write to it failed. */
	public void close() throws IOException {
		out.close();
		// PrintWriter never throws on a failed write and only sets a flag, so this check is the
		// one way a failure becomes visible.
		if (out.checkError())
			throw new IOException("Could not write the model file.");
	}
}
