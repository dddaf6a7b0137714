package com.cyrevia.rioslite;

import androidx.lifecycle.o;
import androidx.lifecycle.u;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SiteListViewModel extends u
{

    public enum ServiceState
    {
        STOPPED,
        STARTING,
        STARTED,
        STOPPING
    }

    /**
     * Static fields, so every instance of this class and each constructor call act on the same
     * shared holders.
     */
    private static o<ServiceState> stateLiveData = new o<>();
    private static o<List<SiteConfig>> sitesLiveData = new o<>();
    private static o<Boolean> alertLiveData = new o<>();
    private static o<Integer> countLiveData = new o<>();
    private static o<Boolean> rapidPttLiveData = new o<>();


    public SiteListViewModel(){
        stateLiveData.j(ServiceState.STOPPED);
        sitesLiveData.j(new ArrayList<SiteConfig>());
    }

    @Override
    protected void c()
    {
        super.c();
        AppLog.info("VM", "OnCleared");
    }

    public o<Boolean> getRapidPttLiveData()
    {
        return rapidPttLiveData;
    }

    public void setRapidPttState(boolean rapidPttAlert, int count)
    {
        // rapidPttLiveData is not touched here; only alertLiveData and countLiveData receive the
        // values.
        alertLiveData.j(rapidPttAlert);
        countLiveData.j(count);

    }


}
