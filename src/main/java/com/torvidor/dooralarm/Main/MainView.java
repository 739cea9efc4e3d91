/*
 * Callbacks the version check delivers to the main screen: one each for a new, forced or old app
 * status, a token error, and a general error.
 */
package com.torvidor.dooralarm.Main;

import com.torvidor.dooralarm.Models.VersionModel;

public interface MainView {
    void onNewVersion(String failCode, String msg, String sessionId, VersionModel versionModel);
    void onForceVersion(String code, String failCode, String msg, VersionModel versionModel);

    void onOldVersion(String code, String failCode, String msg, VersionModel versionModel);

    void onErrorToken();

    void onError(String failCode);


}
