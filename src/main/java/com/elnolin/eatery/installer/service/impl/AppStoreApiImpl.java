/*
 * Implements the store queries over HTTP. Each call builds a URL from an AppConfig host plus a
 * fixed path, sends form parameters (usually the app key) through the shared NetworkService, and
 * reads a ResultMap in which code 1 means success and the data is returned. Any other code becomes
 * a BusinessException carrying the server message, which reaches the caller. An HttpException is
 * printed and turned into null, so callers must handle both outcomes. getAppInfos alone retries
 * once through a client built without DNS, and getIndexInfos makes no request at all.
 */
package com.elnolin.eatery.installer.service.impl;

import com.ralsalor.a.b.exception.HttpException;
import com.ralsalor.http.HttpClient;
import com.ralsalor.http.Request;
import com.ralsalor.http.TypeToken;
import com.ralsalor.network.core.NetworkService;
import com.ralsalor.sdk.util.StringUtil;
import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.util.AppConfig;
import com.elnolin.eatery.installer.util.ErrorLogger;
import com.elnolin.eatery.installer.error.BusinessException;
import com.elnolin.eatery.installer.service.AppStoreApi;
import com.elnolin.eatery.installer.vo.AppInfo;
import com.elnolin.eatery.installer.vo.AsApp;
import com.elnolin.eatery.installer.vo.CheckUpdateVo;
import com.elnolin.eatery.installer.vo.IndexInfo;
import com.elnolin.eatery.installer.vo.InnerAppInfo;
import com.elnolin.eatery.installer.vo.PermitApplicationInfo;
import com.elnolin.eatery.installer.vo.ResultMap;
import com.elnolin.eatery.installer.vo.UpdateInfo;
import com.elnolin.eatery.installer.vo.UtilAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AppStoreApiImpl implements AppStoreApi {

    /**
     * Supplies hosts, app key, entity id, version code and language for every request.
     */
    private AppConfig config;

    /**
     * Used for localized strings and, in getAppInfos, for building the client without DNS.
     */
    private InstallerApplication application;

    public AppStoreApiImpl(InstallerApplication application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public List<UtilAppInfo> getThirdPartAppList() {
        String url = String.format("%s/app_store/v1/get_third_part_application_list", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", config.getAppKey());
        try {
            // The anonymous TypeToken subclass keeps the generic type ResultMap<List<UtilAppInfo>>
            // at run time so the body can be parsed into it.
            ResultMap<List<UtilAppInfo>> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<List<UtilAppInfo>>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                // BusinessException is not an HttpException, so the catch below does not take it
                // and it reaches the caller.
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            // Null here means the request itself failed, not that the list is empty.
            return null;
        }
    }

    @Override
    public List<InnerAppInfo> getInnerAppList() {
        try {
            // No parameters, not even the app key, are sent, and the host is the app2 host rather
            // than the store host.
            Map<String, Object> params = new HashMap<>();
            String url = String.format("%s/app2/innerApp", config.getApp2Host());
            ResultMap<List<InnerAppInfo>> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<List<InnerAppInfo>>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IndexInfo[] getIndexInfos() {
        //收银应用
        IndexInfo indexInfo = new IndexInfo();
        // Cashier entry, built locally with no network call; its list URL carries type=0.
        indexInfo.setCashApp(true);
        // Numbered placeholders put the store host in %1$s and the entity id in %2$s; the entity
        // id goes into the query string as is.
        String url = String.format("%1$s/app_store/v1/get_appinfo_list?entityId=%2$s&type=0",
                config.getAppStoreHost(), config.getEntityId());
        indexInfo.setUrl(url);
        // Only this first entry gets a video URL and a video memo.
        String videoUrl = String.format("%s/app2/restVideo2", config.getApp2Host());
        indexInfo.setVideoUrl(videoUrl);
        indexInfo.setMemo(application.getString(R.string.for_places1));
        indexInfo.setIconPath(String.format("%s/video_img/icon_food.png", config.getImageHost()));
        indexInfo.setName(application.getString(R.string.application));
        indexInfo.setVideomemo(application.getString(R.string.use_video));
        //超市应用
        IndexInfo hyperInfo = new IndexInfo();
        // Supermarket entry with the same list URL but type=1 and no video fields; the array holds
        // the cashier entry first, then this one.
        hyperInfo.setCashApp(false);
        url = String.format("%1$s/app_store/v1/get_appinfo_list?entityId=%2$s&type=1",
                config.getAppStoreHost(), config.getEntityId());
        hyperInfo.setUrl(url);
        hyperInfo.setMemo(application.getString(R.string.for_places2));
        hyperInfo.setIconPath(String.format("%s/video_img/icon_market.png", config.getImageHost()));
        hyperInfo.setName(application.getString(R.string.hyper_application));
        return new IndexInfo[]{indexInfo, hyperInfo};
    }

    @Override
    public List<PermitApplicationInfo> getPermitApplications() throws JSONException {
        String url = String.format("%s/app_store/v1/get_permit_application_list", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", config.getAppKey());
        try {
            ResultMap<List<PermitApplicationInfo>> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<List<PermitApplicationInfo>>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取系统自动更新信息
     *
     * @return
     */
    @Override
    public UpdateInfo getUpdateInfo() throws JSONException {
        String url = String.format("%s/cashierversion/v1/auto_update_cashier_version", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", config.getAppKey());
        // The version code is sent as text, e.g. 42 becomes "42".
        params.put("current_version", String.valueOf(config.getVersionCode()));
        try {
            ResultMap<UpdateInfo> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<UpdateInfo>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else if(StringUtil.isEmpty(response.getErrorCode())  || response.getErrorCode().equals("201")){
                return null;
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        // Reached only after an HttpException.
        return null;
    }

    /**
     * 获取系统自动更新信息
     *
     * @return
     */
    @Override
    public CheckUpdateVo getCheckUpdate() {
        String url = String.format("%s/app_store/v1/check_app_update", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        // Uses a fixed app code and an empty entity id instead of values from config, and sends no
        // app key.
        params.put("appCode", "3001");
        params.put("entityId", "");
        params.put("version", String.valueOf(config.getVersionCode()));
        try {
            ResultMap<CheckUpdateVo> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<CheckUpdateVo>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else if(StringUtil.isEmpty(response.getErrorCode())  || response.getErrorCode().equals("201")){
                return null;
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取app列表
     * <p/>
     **/
    @Override
    public List<AppInfo> getAppInfos() {
        ResultMap<List<AppInfo>> response = null;
        Map<String, Object> params = new HashMap<String, Object>();
        String url = String.format("%s/app_store/v1/get_appinfo_list", config.getAppStoreHost());
        params.put("entityId", config.getEntityId());
        params.put("type", "0");
        params.put("app_key", config.getAppKey());
        // Hyphens become underscores, e.g. "zh-CN" is sent as "zh_CN".
        params.put("language", config.getLanguage().replace("-", "_"));
        try {
            response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<List<AppInfo>>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (Exception e) {
            ErrorLogger.log("getIndexInfoVo 重新发起去掉dns请求");
            // The retry sends the same URL and parameters as a POST through a client built without
            // DNS and reads the parsed body.
            HttpClient httpClient = application.buildClientWithoutDns();
            try {
                ResultMap<List<AppInfo>> result = httpClient.<ResultMap<List<AppInfo>>>post(url, params, new TypeToken<ResultMap<List<AppInfo>>>() {}.getType()).getBody();
                ErrorLogger.log("getIndexInfoVo 重新发起去掉dns请求成功");
                if (result.getCode() == 1) {
                    return result.getData();
                } else {
                    throw new BusinessException(result.getMessage());
                }
            } catch (Exception e1) {
                // Any retry failure, its own BusinessException included, is rethrown as a
                // BusinessException with that message, so no error path here returns null.
                throw new BusinessException(e1.getMessage());
            }
        }
    }

    @Override
    public AsApp getLastApp(int appCode, int versionCode) {
        String url = String.format("%s/app_store/v1/get_last_app", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("versionCode", versionCode);
        params.put("app_key", config.getAppKey());
        try {
            ResultMap<AsApp> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<AsApp>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<AsApp> getAllApps(int appCode, int versionCode) {
        String url = String.format("%s/app_store/v1/get_all_app", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("versionCode", versionCode);
        params.put("app_key", config.getAppKey());
        params.put("entityId", config.getEntityId());
        // The request is built by hand so that a read timeout of 10 * 1000 can be set for this
        // call alone; it also sends the entity id.
        Request request = Request.<ResultMap<List<AsApp>>>post(url).addFormParams(params).setResponseType(new TypeToken<ResultMap<List<AsApp>>>() {}.getType()).setReadTimeout(10 * 1000).build();
        try {
            ResultMap<List<AsApp>> response = NetworkService.getInstance().<ResultMap<List<AsApp>>>sendRequest(request).getBody();
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getShopByCode(String code) {
        // The host is chosen from the code itself by config.getHostByCode, while the other calls
        // use the store host.
        String url = String.format("%s/cashdesk/v1/get_shop_by_code", config.getHostByCode(code));
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("app_key", config.getAppKey());
        try {
            ResultMap<String> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<String>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                // This one error code is replaced by the localized shop_data_no_exist text; every
                // other error keeps the server message.
                if("ERR_CA0061".equals(response.getErrorCode())){
                    throw new BusinessException(application.getString(R.string.shop_data_no_exist));
                }
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getShopByEntityId(String entityId) {
        // Same contract as getShopByCode, but keyed by entity id and always sent to the store
        // host.
        String url = String.format("%s/cashdesk/v1/get_shop_by_entity_id", config.getAppStoreHost());
        Map<String, Object> params = new HashMap<>();
        params.put("entityId", entityId);
        params.put("app_key", config.getAppKey());
        try {
            ResultMap<String> response = NetworkService.getInstance().execute(url, params, new TypeToken<ResultMap<String>>() {}.getType());
            if (response.getCode() == 1) {
                return response.getData();
            } else {
                throw new BusinessException(response.getMessage());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }
}
