// Stand-in for the Tencent QQ SDK (com.tencent.tauth): answer listener of login and user info.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
