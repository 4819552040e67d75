package soltevan.grapher.math;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Vector3d;

/**
 * Moves the transform group along z as the wheel turns. It is not in the scene graph: the
 * canvas hands its wheel events to the current sheet's instance.
 */
public class MouseWheelZoom implements MouseWheelListener {

	private final TransformGroup transformGroup;
	private final List<MouseBehaviorCallback> callbacks = new ArrayList<>();
	private double factor = 0.1;

	public MouseWheelZoom(TransformGroup transformGroup) {
		this.transformGroup = transformGroup;
	}

	/** @param factor the share of the camera distance moved per wheel notch */
	public void setFactor(double factor) {
		this.factor = factor;
	}

	/** Each callback set up is told of every change, in the order they were set up. */
	public void setupCallback(MouseBehaviorCallback callback) {
		callbacks.add(callback);
	}

	/** Turning the wheel towards the user zooms out. */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		Transform3D trans = new Transform3D();
		transformGroup.getTransform(trans);
		Vector3d translation = new Vector3d();
		trans.get(translation);
		translation.z -= e.getPreciseWheelRotation() * factor * Sheet.CAMERA_Z;
		trans.setTranslation(translation);
		transformGroup.setTransform(trans);
		for (MouseBehaviorCallback callback : callbacks)
			callback.transformChanged(MouseBehaviorCallback.ZOOM, trans);
	}
}
