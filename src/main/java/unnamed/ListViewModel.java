/*
 * A ViewModel whose constructor wraps a new empty list in a MutableLiveData; it declares no other
 * members.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class ListViewModel extends ViewModel {
    public ListViewModel() {
        new MutableLiveData(new ArrayList());
    }
}
