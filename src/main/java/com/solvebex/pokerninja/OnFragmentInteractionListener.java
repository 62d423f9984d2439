/*
 * Declares one callback method that receives a Uri; each implementer decides what it does.
 */
package com.solvebex.pokerninja;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}
