/*
 * Abstract ConstraintLayout base created with no context or attributes that also implements
 * LayoutContract.
 */
package app.view;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.viewsupport.LayoutContract;

public abstract class AbstractConstraintView extends ConstraintLayout implements LayoutContract {
    public static final int DEFAULT_STATE = 0;

    protected AbstractConstraintView() {
        super(null, null);
    }
}
