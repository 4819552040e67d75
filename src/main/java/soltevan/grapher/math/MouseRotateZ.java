/*
 * Turns a transform group about its own Z axis while the mouse is dragged with neither meta nor
 * alt held, by an angle proportional to the horizontal movement. Java 3D hands batches of AWT
 * events to processStimulus, which passes each one to doProcess and then re-arms the wakeup.
 * doProcess lets the base class update its press state, applies the turn on a drag, notifies the
 * optional callback and records the last x.
 */
package soltevan.grapher.math;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnAWTEvent;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehavior;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;

/** Horizontal drags with the left button spin the transform group about its Z axis. */
public class MouseRotateZ extends MouseBehavior {

	/**
	 * Radians per pixel: at this default, a 40-pixel drag to the right turns the group by 1.2
	 * radians.
	 */
	private double factor = 0.03;
	private MouseBehaviorCallback callback;
	private final Transform3D rotation = new Transform3D();

	public MouseRotateZ(TransformGroup transformGroup) {
		super(transformGroup);
	}

	/** @param factor radians per pixel dragged */
	public void setFactor(double factor) {
		this.factor = factor;
	}

	public void setupCallback(MouseBehaviorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void processStimulus(Iterator<WakeupCriterion> criteria) {
		while (criteria.hasNext()) {
			WakeupCriterion wakeup = criteria.next();
			if (wakeup instanceof WakeupOnAWTEvent) {
				for (AWTEvent event : ((WakeupOnAWTEvent) wakeup).getAWTEvent())
					doProcess((MouseEvent) event);
			}
		}
		// Without re-arming, the behaviour would receive no further events.
		wakeupOn(mouseCriterion);
	}

	private void doProcess(MouseEvent e) {
		processMouseEvent(e);
		if (!buttonPress || e.isMetaDown() || e.isAltDown())
			return;
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			// The rotation is multiplied in on the right, so the turn happens in the group's own
			// frame, before its existing transform.
			rotation.rotZ((e.getX() - x_last) * factor);
			transformGroup.getTransform(currXform);
			currXform.mul(rotation);
			transformGroup.setTransform(currXform);
			if (callback != null)
				callback.transformChanged(MouseBehaviorCallback.ROTATE, currXform);
		}
		// This is also recorded on a press, so the first drag step is measured from the press
		// point.
		x_last = e.getX();
	}
}
