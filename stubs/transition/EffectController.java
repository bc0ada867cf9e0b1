// Stands in for fragment's SpecialEffectsController.Operation completion (completeEffect).
package transition;

public class EffectController {
    /**
     * Always throws, whereas the fragment library marks the effect as complete.
     */
    public void completeEffect(AnimationEffect effect) {
        throw new UnsupportedOperationException("fragment internals are not public");
    }
}
