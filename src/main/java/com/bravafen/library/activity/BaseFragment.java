/*
 * Support-library Fragment with nothing added, for screens to extend.
 */
package com.bravafen.library.activity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
