package com.solrotro.trafficviolationrecord.fragment;

import android.app.Fragment;

/**
 * A tab for the phone's own camera; MainActivity keeps a field for it but shows it nowhere.
 */
public class PhoneFragment extends Fragment {
}
