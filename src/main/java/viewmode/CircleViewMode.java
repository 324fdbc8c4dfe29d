/*
 * Sets one child's scale, alpha and downward shift from the distance between the child's centre
 * and the parent's centre.
 */
package viewmode;

import android.view.View;

/**
 * Places a child of a horizontal list on an arc: the farther from the centre, the smaller, the
 * fainter and the lower it is.
 */
public class CircleViewMode {

    public void applyToView(View child, View parent) {
        float half = parent.getWidth() / 2f;
        // A parent with no width yet leaves the child as it was.
        if (half <= 0) {
            return;
        }
        // Example: width 1000 and child centre at 750 give offset 0.5, so scale 0.8, alpha 0.7 and
        // a drop of 7.5% of the child's height.
        float offset = Math.min(1f, Math.abs(child.getLeft() + child.getWidth() / 2f - half) / half);
        float scale = 1f - 0.4f * offset;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(1f - 0.6f * offset);
        child.setTranslationY(child.getHeight() * 0.3f * offset * offset);
    }
}
