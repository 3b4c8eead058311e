// Stand-in for android.arch.lifecycle.ViewModel (lifecycle 1.x), which is not served in a version that fits support 27.
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called once when the owner that holds this view model is destroyed. */
    protected void onCleared() {
    }
}
