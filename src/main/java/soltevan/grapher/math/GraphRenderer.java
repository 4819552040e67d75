/*
 * Each instance adds itself to a shared list. refresh posts an ID to every instance, and Java 3D
 * then calls processStimulus, which repaints the view. The wakeup is set again after each
 * stimulus, because a behavior waits only on the criterion given last.
 */
package soltevan.grapher.math;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Behavior;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnBehaviorPost;

/** A behavior in each sheet; refresh() gets a new frame drawn. */
public class GraphRenderer extends Behavior {

	private static final int REFRESH = 1;
	/**
	 * Copy-on-write so that refresh can iterate while renderers are being created on another
	 * thread.
	 */
	private static final List<GraphRenderer> renderers = new CopyOnWriteArrayList<>();

	private final WakeupOnBehaviorPost wakeup = new WakeupOnBehaviorPost(this, REFRESH);

	public GraphRenderer() {
		renderers.add(this);
	}

	@Override
	public void initialize() {
		wakeupOn(wakeup);
	}

	@Override
	public void processStimulus(Iterator<WakeupCriterion> criteria) {
		Sheet.getUniverse().getViewer().getView().repaint();
		wakeupOn(wakeup);
	}

	public static void refresh() {
		for (GraphRenderer renderer : renderers)
			renderer.postId(REFRESH);
	}
}
