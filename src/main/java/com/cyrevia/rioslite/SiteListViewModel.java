/*
 * Holds LiveData for a site list screen in static fields, so every instance shares the same
 * holders. Each construction posts STOPPED and an empty list, resetting the shared state.
 */
package com.cyrevia.rioslite;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.AppLog;
import app.settings.SiteConfig;

import java.util.ArrayList;
import java.util.List;

public class SiteListViewModel extends ViewModel
{

    public enum ServiceState
    {
        STOPPED,
        STARTING,
        STARTED,
        STOPPING
    }

    private static MutableLiveData<ServiceState> stateLiveData = new MutableLiveData<>();
    private static MutableLiveData<List<SiteConfig>> sitesLiveData = new MutableLiveData<>();
    private static MutableLiveData<Boolean> alertLiveData = new MutableLiveData<>();
    private static MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    private static MutableLiveData<Boolean> rapidPttLiveData = new MutableLiveData<>();


    public SiteListViewModel(){
        stateLiveData.postValue(ServiceState.STOPPED);
        sitesLiveData.postValue(new ArrayList<SiteConfig>());
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        AppLog.info("VM", "OnCleared");
    }

    public MutableLiveData<Boolean> getRapidPttLiveData()
    {
        return rapidPttLiveData;
    }

    /**
     * postValue delivers on the main thread later, so observers may see only the last of several
     * quick posts. getRapidPttLiveData returns a different holder, which this method does not
     * update.
     */
    public void setRapidPttState(boolean rapidPttAlert, int count)
    {
        alertLiveData.postValue(rapidPttAlert);
        countLiveData.postValue(count);

    }


}
