/*
 * Implements T_2's methods a, c, d, f, h, j, k and l as defaults that pass each call and its
 * arguments unchanged to getDelegate() and return its result, so an implementer supplies only the
 * delegate. getDelegate() is called anew on every call.
 */
package app.media;

import java.util.Set;

public interface ForwardingStore extends T_2 {
    T_2 getDelegate();

    @Override
    default S_2 a(c_2 option) {
        return getDelegate().a(option);
    }

    @Override
    default Set c() {
        return getDelegate().c();
    }

    @Override
    default Set d(c_2 option) {
        return getDelegate().d(option);
    }

    @Override
    default Object f(c_2 option) {
        return getDelegate().f(option);
    }

    @Override
    default void h(J.d callback) {
        getDelegate().h(callback);
    }

    @Override
    default boolean j(c_2 option) {
        return getDelegate().j(option);
    }

    @Override
    default Object k(c_2 option, Object obj) {
        return getDelegate().k(option, obj);
    }

    @Override
    default Object l(c_2 option, S_2 priority) {
        return getDelegate().l(option, priority);
    }
}
