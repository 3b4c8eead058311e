// Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle 1.x), not served in a version that fits support 27.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
