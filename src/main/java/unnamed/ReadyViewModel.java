/*
 * Combines the login and network LiveData into isReady, which is true only when both hold true; a
 * null value counts as false.
 */
package unnamed;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReadyViewModel extends ViewModel {
    public final MutableLiveData<Boolean> isLoggedIn = new MutableLiveData<>();//登录状态
    public final MutableLiveData<Boolean> isNetworkReady = new MutableLiveData<>();//网络状态
    public final MediatorLiveData<Boolean> isReady = new MediatorLiveData<>();//汇总上面两个数据源：登录且网络就绪

    public ReadyViewModel() {
        isLoggedIn.setValue(false);
        this.isNetworkReady.setValue(false);
        // 初始值均为 false

        // 任一数据源变化时重新计算 isReady
        isReady.addSource(isLoggedIn, new CameraStateObserver(this,0));
        // MediatorLiveData watches these sources only while isReady itself has an active observer.
        isReady.addSource(isNetworkReady, new CameraStateObserver(this,1));
    }


    public final void updateReady() {

        Boolean loggedIn = isLoggedIn.getValue();
        Boolean networkReady = isNetworkReady.getValue();


        boolean readyValue =
                loggedIn != null && loggedIn  &&
                        networkReady != null && networkReady;

        // setValue must run on the main thread, so updateReady must as well.
        isReady.setValue(readyValue);
    }
}
