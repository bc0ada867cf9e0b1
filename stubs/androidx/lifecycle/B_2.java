// Stands in for androidx.lifecycle.MutableLiveData, to which it hands on: d() = getValue(), k() = postValue().
package androidx.lifecycle;

public class B_2 extends MutableLiveData<Object> {
    public B_2() {
        super();
    }

    public B_2(Object value) {
        super(value);
    }

    public Object d() {
        return getValue();
    }

    public void k(Object value) {
        postValue(value);
    }
}
