/*
 * Passes itself to SinaWeiboHelper.handleEntryIntent right after the base onCreate, leaving all
 * Weibo entry handling to that helper.
 */
package com.oblalio.mmv.aini;

import android.os.Bundle;

import com.oblalio.mmv.aini.qqlogin.SinaWeiboHelper;
import com.oblalio.mmv.comm.BaseActivity;

/**
 * weibo entry点
 *
 */

public class SWEntryActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SinaWeiboHelper.handleEntryIntent(this);
    }

}
