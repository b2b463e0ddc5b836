package toilet.samruston.com.toilet.viewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * Very simple viewModel that keeps track of the selected navigation tab.
 */
public final class NavigationViewModel extends ViewModel {

    /**
     * Holds null until setSelected is first called.
     */
    private final MutableLiveData<Integer> selectedTab = new MutableLiveData<>();

    /**
     * Returned as LiveData so observers cannot write the value.
     */
    public final LiveData<Integer> getSelected() {
        return selectedTab;
    }

    public final void setSelected(Integer tabId) {
        // setValue must be called on the main thread.
        selectedTab.setValue(tabId);
    }

}
