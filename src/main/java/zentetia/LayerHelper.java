/*
 * A ConstraintHelper base that pushes its own visibility and, from API 21, its elevation onto the
 * views it references inside a parent ConstraintLayout. Two flags choose which properties are
 * pushed, and both start false and are set nowhere here. onAttachedToWindow applies them to each
 * referenced view, while setVisibility and setElevation re-run applyLayoutFeatures on the parent
 * after every change. init ignores XML attributes.
 */
package zentetia;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintHelper;

public abstract class LayerHelper
        extends ConstraintHelper {

    /**
     * When true, each referenced view takes this helper's visibility on attach.
     */
    public boolean applyVisibility;
    /**
     * When true and on API 21 or later, this helper's positive elevation is added to each
     * referenced view's translationZ on attach.
     */
    public boolean applyElevation;

    protected LayerHelper() {
        super(null);
    }

    protected LayerHelper(Context context) {
        super(context);
    }

    @Override
    public void init(AttributeSet attrs) {

    }


    @Override
    public void applyLayoutFeaturesInConstraintSet(ConstraintLayout container) {
        // Delegates to applyLayoutFeatures with the container.
        applyLayoutFeatures(container);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!applyVisibility && !applyElevation) {
            // Nothing to do
            return;
        }
        // get parent
        ViewParent parent = this.getParent();
        if (!(parent instanceof ConstraintLayout)) {
            // not inside a ConstraintLayout - nothing to do
            return;
        }
        ConstraintLayout container = (ConstraintLayout)parent;
        int visibility = getVisibility();
        // Stays 0 below API 21, which turns off the elevation step in the loop.
        float elevation = 0;
        if (Build.VERSION.SDK_INT >= 21) {
             elevation = this.getElevation();
        }
        // Loop through refIds and apply the changes
        for (int i = 0; i < mCount; i++) {
            int id = mIds[i];
            // Ids that getViewById does not resolve come back null and are skipped.
            View view = container.getViewById(id);
            if (view != null) {
                if(applyVisibility) {
                    view.setVisibility(visibility);
                }
                if (applyElevation && elevation > 0 && Build.VERSION.SDK_INT >= 21) {
                    // Adds to the view's current translationZ instead of replacing it; for
                    // example, elevation 4 on a view at translationZ 2 gives 6.
                    view.setTranslationZ(view.getTranslationZ() + elevation);
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = this.getParent();
        // Without a parent there is nothing to update yet; onAttachedToWindow does the work once
        // the helper is attached.
        if (parent == null) return;
        if ( parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = this.getParent();
        // Mirrors setElevation: it only calls applyLayoutFeatures when the parent is a
        // ConstraintLayout.
        if (parent == null) return;
        if ( parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }
}
