/*
 * Shows one welcome page with an image resource. On the last page it shows a start button that
 * records that the welcome pages were played, opens MainActivity and finishes the host activity.
 * Its image id and last-page flag are passed as arguments by newInstance and read back in
 * onCreate.
 */
package com.dravanex.car.functionModule.launch.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dravanex.car.R;
import com.dravanex.car.common.BaseFragment;
import com.dravanex.car.common.manager.SPManager;

public class WelcomeFragment extends BaseFragment {

    private int imgId;
    private boolean isLast;
    private ImageView iv;
    private Button btnStart;

    /**
     * Values go into the argument bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static WelcomeFragment newInstance(int imgId, boolean last) {
        WelcomeFragment frag = new WelcomeFragment();
        Bundle args = new Bundle(2);
        args.putInt("imgId", imgId);
        args.putBoolean("isLast", last);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments, imgId stays 0 and isLast stays false, so the start button is hidden.
        if (args != null && args.containsKey("imgId")) {
            imgId = args.getInt("imgId");
            isLast = args.getBoolean("isLast");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        // Views are looked up here through getView, after onCreateView has inflated the layout.
        btnStart = (Button) rootView.findViewById(R.id.btn_start);
        if (isLast) {
            btnStart.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.GONE);
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Written before navigating; SplashActivity reads this flag to skip the welcome
                // pages on later launches.
                SPManager.setAppSettingBoolean("function_scroller_played",true);
                jumpToHomePage();
            }
        });

        iv = (ImageView) rootView.findViewById(R.id.iv);
        // Decodes the whole resource with default options each time the view is created.
        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), imgId, new BitmapFactory.Options()));
    }

    private void jumpToHomePage() {

        MainActivity.enter(getActivity());
        // Finishing the host keeps back from MainActivity from returning to the welcome pages.
        getActivity().finish();
    }
}
