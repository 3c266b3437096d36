package com.lanrilia.ppt.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilia.ppt.R;
import com.lanrilia.ppt.fragment.MainFragment1;
import com.lanrilia.ppt.fragment.MainFragment2;
import com.lanrilia.ppt.fragment.MainFragment3;
import com.lanrilia.ppt.fragment.MainFragment4;

/**
 * The launcher: hosts the four pages behind a bottom bar of tabs. A page is added the first time
 * its tab is tapped and only hidden and shown after that.
 */
public class MainActivity extends AppCompatActivity {

    private final Fragment[] fragments = {new MainFragment1(), new MainFragment2(), new MainFragment3(), new MainFragment4()};
    private final int[] tabIds = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are created anew with the activity, so the fragment manager restores none.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < tabIds.length; i++) {
            int index = i;
            findViewById(tabIds[i]).setOnClickListener(v -> showPage(index));
        }
        showPage(0);
    }

    private void showPage(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.main_container, fragments[index]);
        }
        transaction.commit();
        current = index;
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == index);
        }
    }
}
