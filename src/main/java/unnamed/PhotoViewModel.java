package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PhotoViewModel extends ViewModel {
    public final MutableLiveData photos = new MutableLiveData<>();

    public PhotoViewModel() {
        new MutableLiveData<>();
    }
}
