/*
 * Shows a CamgirlFragment in the user-info layout and passes it the "vUserId" string from the
 * launching Intent. The layout must be set before addCamgirlFragment runs, because the transaction
 * targets its userinfo_fragment container.
 */
package com.oblalio.mmv.setting.userinfo;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseFragmentActivity;
import com.oblalio.mmv.setting.userinfo.fragment.CamgirlFragment;

public class CamgirlInfoActivity extends BaseFragmentActivity {
    private CamgirlFragment fragment;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_user_info);
        
        // getStringExtra returns null when the extra is absent, and that null replaces the empty
        // default.
        userId = getIntent().getStringExtra("vUserId");

        addCamgirlFragment();
    }
    
    private void addCamgirlFragment() {
    	 FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
         fragment = new CamgirlFragment();
         Bundle args = new Bundle();
         args.putString("vUserId",userId);
         fragment.setArguments(args);
         fragmentTransaction.replace(R.id.userinfo_fragment, fragment);
         fragmentTransaction.commit();
    }
}
