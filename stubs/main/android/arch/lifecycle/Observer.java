// Stand-in for android.arch.lifecycle.Observer (lifecycle 1.x), not served in a version that fits support 27.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
