package com.dormenix.shoplittlecat.pad.httpRequestModule;

import com.dormenix.shoplittlecat.pad.event.CheckLoginEvent;
import com.dormenix.shoplittlecat.pad.event.OnlineUpdateEvent;
import com.dormenix.shoplittlecat.pad.event.UpdateReportEvent;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 后台接口
 */
public interface ApiStores {

    //检查登录
    @GET("checkLogin")
    Observable<CheckLoginEvent> getCheckLoginResult(@Query("mtk") String mtk);

    //检查更新
    @POST("checkUpdate")
    Observable<OnlineUpdateEvent> getOnlineUpdateResult(@Body RequestBody requestBody);

    //更新上报
    @POST("updateReport")
    Observable<UpdateReportEvent> getUpdateReportResult(@Body RequestBody requestBody);
}
