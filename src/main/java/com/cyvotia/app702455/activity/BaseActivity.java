/*
 * Base for the app's activities: each lifecycle step calls the matching SocializeUtils hook, and
 * onCreate also drops the title bar. m_Handler passes every message it gets to
 * handleThreadMessage, which does nothing here and is overridden by subclasses. getMessageHandler
 * exposes that handler so other code can post to the activity.
 */
package com.cyvotia.app702455.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.cyvotia.app702455.socialize.SocializeUtils;

public class BaseActivity extends Activity {

    /*
     * Default message handler. Messages posted to it are
     * forwarded to handleThreadMessage on the UI thread.
     */

    protected final Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleThreadMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before a content view is set, which subclasses do
        // after calling super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SocializeUtils.onCreate(this,savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocializeUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocializeUtils.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // SocializeUtils is torn down before the framework's onDestroy runs, the reverse of the
        // order used in onCreate.
        SocializeUtils.onDestroy(this);
        super.onDestroy();
    }

    protected void handleThreadMessage(Message msg) {}

    public final Handler getMessageHandler() {
        return this.m_Handler;
    }

}
