/*
 * Animation property named "angle" that lets ObjectAnimator read and write a
 * CircularProgressDrawable's rotation. get and set act on the object argument, not on the stored
 * drawable field.
 */
package co.galtalin.android.widget;

import android.util.Property;

class AngleProperty extends Property<CircularProgressDrawable, Float> {

    final CircularProgressDrawable drawable;

    AngleProperty(CircularProgressDrawable drawable, Class<Float> type, String name)
    {
        super(type, name);
        this.drawable = drawable;
    }

    @Override
    public Float get(CircularProgressDrawable object) {
        return object.getAngle();
    }

    @Override
    public void set(CircularProgressDrawable object, Float value) {
        object.setAngle(value);
    }
}
