package com.lanterix.android.main.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.lanterix.android.app.BaseActivity;

public class PersonalActivity extends BaseActivity {
    public static String ISFRIENDS="isFriends";
    /**
     * Arbitrary id given to the container created in code, so the fragment transaction below has a
     * view to add into.
     */
    int containerViewId=101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LinearLayout linearLayout=new LinearLayout(this);
        linearLayout.setId(containerViewId);
        setContentView(linearLayout);
        // Set before the fragment is added, because PersonalFragment reads this flag in onAttach
        // to decide it is showing someone else's profile.
        getIntent().putExtra(ISFRIENDS, true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        PersonalFragment personalFragment = new PersonalFragment();
        // Tagged "main" so the fragment can be found again through the fragment manager; a
        // recreated activity keeps the one restored under it.
        if (manager.findFragmentByTag("main") == null)
            transaction.add(containerViewId, personalFragment, "main");
        transaction.commit();
    }
}
