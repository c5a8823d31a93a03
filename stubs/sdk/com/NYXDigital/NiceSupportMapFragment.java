// Stand-in for NYXDigital's NiceSupportMapFragment: a SupportMapFragment, placed by the theater_details layout.
package com.NYXDigital;

import com.google.android.gms.maps.SupportMapFragment;

public class NiceSupportMapFragment extends SupportMapFragment
{
}
