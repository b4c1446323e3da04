/*
 * Base screen type whose hooks all do nothing by default. Subclasses override only the events they
 * handle, such as init, back, number-key input, NFC tag actions and destroy. Otherwise they get a
 * null title and a menu that is not hidden.
 */
package com.ralvavio.hce.screens;

public class Screen {

    public void init() {}

    public void returnFromSync(boolean needUpdate, int requestCode) {}

    public void showLoading() {}

    public void inputFromNumKey(Integer num) {}

    public void doneFromNumKey(String num) {}

    public void backFromNumKey() {}

    public void nfcTagAction() {}

    public void back() {}

    public void resume() {}

    public String title() { return null; }

    public boolean isCloseNavigation() { return false; }

    public boolean hideMenu() {
        return false;
    }

    public void destroy() {}

    public void numKeyAnimationDone(boolean show) {}

    public void prepareMenu() {/*Hide or show menu options if needed*/}
}
