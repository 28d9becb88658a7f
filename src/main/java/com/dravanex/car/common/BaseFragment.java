/*
 * Empty common base class for the support-library fragments.
 */
package com.dravanex.car.common;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
