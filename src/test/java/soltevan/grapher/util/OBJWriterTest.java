/*
 * Builds a scene graph holding a translated triangle strip and an untranslated line, writes it
 * with OBJWriter, and checks the file line by line.
 */
package soltevan.grapher.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OBJWriterTest {

	@Test
	void writesTransformedVerticesTriangleStripsAndLines(@TempDir Path dir) throws Exception {
		Transform3D shift = new Transform3D();
		// Shifts every strip vertex by +1 in x, so (0,1,0) is written as "v 1.0 1.0 0.0".
		shift.setTranslation(new Vector3d(1, 0, 0));
		TransformGroup tg = new TransformGroup(shift);
		// One strip of four vertices gives two triangles, expected as faces 1 2 3 and 3 2 4.
		TriangleStripArray strip = new TriangleStripArray(4, GeometryArray.COORDINATES, new int[] { 4 });
		strip.setCoordinates(0, new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0), new Point3d(1, 1, 0) });
		tg.addChild(new Shape3D(strip));
		LineArray line = new LineArray(2, GeometryArray.COORDINATES);
		line.setCoordinates(0, new Point3d[] { new Point3d(0, 0, 0), new Point3d(0, 0, 2) });
		BranchGroup root = new BranchGroup();
		root.addChild(tg);
		root.addChild(new Shape3D(line));

		File file = dir.resolve("model.obj").toFile();
		OBJWriter writer = new OBJWriter(file);
		writer.writeNode(root);
		// The writer is closed before the file is read, so all output is on disk.
		writer.close();

		// Vertex indices are 1-based and keep counting across shapes, so the line's two vertices
		// become "l 5 6".
		assertEquals(List.of("v 1.0 0.0 0.0", "v 2.0 0.0 0.0", "v 1.0 1.0 0.0", "v 2.0 1.0 0.0", "f 1 2 3", "f 3 2 4",
				"v 0.0 0.0 0.0", "v 0.0 0.0 2.0", "l 5 6"), Files.readAllLines(file.toPath()));
	}
}
