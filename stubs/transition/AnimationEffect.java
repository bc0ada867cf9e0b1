// Stands in for fragment's DefaultSpecialEffectsController.AnimationEffect (info = its animation info).
package transition;

public class AnimationEffect {
    public Info info;

    public static class Info {
        public Object controller;
    }
}
