/*
 * Shows the about screen from its layout. Tapping the logo image opens the link held in a string
 * resource through LinkUtils, using the hosting activity.
 */
package pl.weldevo.pianos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import core.base.ui.utils.LinkUtils;

import pl.weldevo.pianolessonsbach.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        view.findViewById(R.id.logoWeldevoImageView).setOnClickListener(x->{
          LinkUtils.openLink(getActivity(),this.getString(R.string.pianos_www_link));
        });

        return view;
    }

}
