// Stands in for androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams (behavior = its Behavior).
package app.coordinator;

public class ChildParams extends androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams {
    public androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior behavior;

    public ChildParams(int width, int height) {
        super(width, height);
    }

    @Override
    public void setBehavior(androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior behavior) {
        super.setBehavior(behavior);
        this.behavior = behavior;
    }
}
