// Stand-in for android.arch.lifecycle.ViewModelProviders (lifecycle 1.x), not served in a version that fits
// support 27. One instance of each view model class per owner, cleared when the owner is destroyed.
package android.arch.lifecycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<LifecycleOwner, ViewModelProvider> providers = new WeakHashMap<>();

    public static ViewModelProvider of(FragmentActivity activity) {
        return providerFor(activity);
    }

    public static ViewModelProvider of(Fragment fragment) {
        return providerFor(fragment);
    }

    private static ViewModelProvider providerFor(final LifecycleOwner owner) {
        ViewModelProvider provider = providers.get(owner);
        if (provider == null) {
            final ViewModelProvider created = new ViewModelProvider();
            providers.put(owner, created);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // The view models are cleared on every destroy, including a configuration
                    // change, whereas the real providers keep them for the recreated activity.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        providers.remove(owner);
                        for (ViewModel viewModel : created.viewModels.values()) {
                            viewModel.onCleared();
                        }
                    }
                }
            });
            provider = created;
        }
        return provider;
    }

    public static class ViewModelProvider {
        private final Map<Class<?>, ViewModel> viewModels = new HashMap<>();

        public <T extends ViewModel> T get(Class<T> modelClass) {
            ViewModel viewModel = viewModels.get(modelClass);
            if (viewModel == null) {
                try {
                    viewModel = modelClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
                viewModels.put(modelClass, viewModel);
            }
            return modelClass.cast(viewModel);
        }
    }
}
