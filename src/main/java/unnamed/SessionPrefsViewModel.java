/*
 * Keeps one untyped MutableLiveData, sessionPrefs, for as long as this ViewModel lives; no value
 * is set here.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SessionPrefsViewModel extends ViewModel {
    public final MutableLiveData sessionPrefs = new MutableLiveData<>();

    public SessionPrefsViewModel() {
        new MutableLiveData<>();
    }
}
