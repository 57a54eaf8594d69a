/*
 * Adapts a list of songs for a ListView and inserts an ad row at position 3 of every block of 16
 * rows, so row positions and song indices differ. getCount adds the ad rows to the song count, and
 * getItem maps a row back to its song. createPlaceholderView fills ad rows. Native ads are
 * requested from the shared ad manager as soon as an adapter is built, while subclasses supply
 * getView and click handling.
 */
package pl.weldevo.pianos.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.AdManager;
import pl.weldevo.pianos.PianoApplication;

abstract class BasePlaylistAdapter extends ArrayAdapter<ISongData> implements PlaylistAdapter {
    private AdManager adManager;
    private boolean adsRemoved;

    public BasePlaylistAdapter(Context context, int resource) {
        super(context, resource);
        PianoApplication.getInstance();
        adManager = PianoApplication.getAdManager();
        adManager.loadNativeAds();
    }

    public Object getAdAt(int position) {
        if (!isAdReady()) {
            return null;
        }
        ArrayList<Object> ads = adManager.getNativeAds();
        int adsCount = ads.size();
        // Each block of 16 rows uses one ad, cycling through the loaded ones: with 3 ads, row 19
        // is in block 1 and gets ad 1, and row 51 is in block 3 and gets ad 0.
        int adIndex = position / 16 % adsCount;
        return ads.get(adIndex);
    }

    // an ad row is placed at position 3 of every block of 16 rows
    public boolean isAdPosition(int pos) {
        return pos % 16 == 3;
    }

    @Override
    public int getCount() {
        int songsCount = super.getCount();
        if (songsCount < 3)
            return songsCount;
        else {
            // One ad row is added per 15 songs, the first once there are 3 songs: 3 songs give 4
            // rows with the ad at 3, and 18 songs give 20 rows with ads at 3 and 19.
            return songsCount + (songsCount + 12) / 15;
        }
    }

    @Override
    public ISongData getItem(int position) {
        if (isAdPosition(position) || position >= getCount()) {
            return null;
        }
        try {
            // skip the ad rows that come before this position
            return super.getItem(position - (position + 16 - 3) / 16);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean isAdReady() {
        return adManager.isLoaded();
    }

    /**
     * Premium users get a plain row. Others get a ready ad view, or an ad-styled placeholder while
     * the ads are still loading.
     */
    public View createPlaceholderView(ViewGroup parent, LayoutInflater inflater, int position) {
        if (adsRemoved) {
            return inflater.inflate(R.layout.playlist_noads_element, parent, false);
        } else {
            if (isAdReady()) {
                Object ad = getAdAt(position);
                return adManager.createAdView(inflater, parent, ad);
            } else {
                return inflater.inflate(R.layout.playlist_ad_element, parent, false);
            }
        }
    }

    void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }
}
