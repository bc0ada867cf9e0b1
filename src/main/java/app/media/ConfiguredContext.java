/*
 * Pairs a B_2 context with a configuration object; the context goes to the f0_2 superclass and is
 * also returned by o().
 */
package app.media;

public final class ConfiguredContext extends f0_2 {
    public final B_2 base;
    public final v_2 config;

    @Override
    public final B_2 o() {
        return this.base;
    }

    public ConfiguredContext(B_2 context, x_2 variable) {
        super(context);
        this.base = context;
        this.config = variable;
        variable.v();
        Boolean bool = Boolean.FALSE;
        ((Boolean) variable.k(v_2.d, bool)).booleanValue();
        ((Boolean) variable.k(v_2.e, bool)).booleanValue();
    }
}
