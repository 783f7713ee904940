/*
 * Animation property named "arc" that lets ObjectAnimator read and write a
 * CircularProgressDrawable's arcLength. get and set act on the object argument, not on the stored
 * field.
 */
package co.galtalin.android.widget;

import android.util.Property;

class ArcProperty extends Property<CircularProgressDrawable, Float> {

    final CircularProgressDrawable drawable;

    ArcProperty(CircularProgressDrawable drawable, Class<Float> type, String name)
    {
        super(type, name);
        this.drawable = drawable;
    }

    @Override
    public Float get(CircularProgressDrawable object) {
        return object.getArcLength();
    }

    @Override
    public void set(CircularProgressDrawable object, Float value) {
        object.setArcLength(value);
    }
}
