/*
 * Backend queries for the installer: self-update checks, the lists of store, third-party, built-in
 * and permitted apps, the latest or all versions of one app, and shop lookup by code or entity id.
 * AppStoreApiImpl answers each one with a single request whose result carries a status code.
 */
package com.elnolin.eatery.installer.service;

import com.elnolin.eatery.installer.vo.AppInfo;
import com.elnolin.eatery.installer.vo.AsApp;
import com.elnolin.eatery.installer.vo.CheckUpdateVo;
import com.elnolin.eatery.installer.vo.IndexInfo;
import com.elnolin.eatery.installer.vo.InnerAppInfo;
import com.elnolin.eatery.installer.vo.PermitApplicationInfo;
import com.elnolin.eatery.installer.vo.UpdateInfo;
import com.elnolin.eatery.installer.vo.UtilAppInfo;

import java.util.List;

import org.json.JSONException;

public interface AppStoreApi {

    UpdateInfo getUpdateInfo() throws JSONException;

    CheckUpdateVo getCheckUpdate();

    List<AppInfo> getAppInfos();

    IndexInfo[] getIndexInfos();

    AsApp getLastApp(int appCode, int versionCode);

    List<AsApp> getAllApps(int appCode, int versionCode);

    //获取第三方应用
    List<UtilAppInfo> getThirdPartAppList();

    //内装应用
    List<InnerAppInfo> getInnerAppList();

    String getShopByCode(String code);

    String getShopByEntityId(String entityId);

    List<PermitApplicationInfo> getPermitApplications() throws JSONException;
}
