/*
 * Tracks navigation in a History and opens the matching screen for each location. Public go
 * records the location and then navigates; reload, goToPrevious and sneakPrevious navigate without
 * recording; popPrevious only moves back in the history. goToPrevious, sneakPrevious, popPrevious
 * and a recorded go update last, which getLast returns. The private go chooses by view id: message
 * postage and PhoneGap start their own activities and are never recorded, feed and album views go
 * through FeedManager with the fromLink flag, and any other id is shown through ViewSystem.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.feed.FeedManager;
import com.cyvotia.app702455.history.History;
import com.cyvotia.app702455.history.HistoryLocation;
import com.cyvotia.app702455.messagepostage.MessagePostageActivity;
import com.cyvotia.app702455.phonegap.PhoneGapTabActivity;

public class HistorySystem extends BaseSystem {

    /**
     * Null until doOnCreate; the back methods check for this, but go with a link needs creation to
     * have happened first.
     */
    private History history;

    private HistoryLocation last;

    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {

        this.history = new History();

        return true;
    }

    public boolean goToPrevious(BaseActivity parent) {
        boolean handled = false;
        if (history != null){

            HistoryLocation previous = history.previous();
            // A null result means there is nothing to go back to, so nothing happens and false is
            // returned.
            if (previous != null){
                last = previous;
                // fromLink false keeps the revisited location from being added to the history
                // again.
                go(parent, previous.url, previous.section, previous.view, false);
                handled = true;
            }
        }
        return handled;
    }

    public boolean popPrevious() {
        boolean handled = false;
        if (history != null){
            // Moves back in the history and updates last without opening any screen.
            HistoryLocation previous = history.previous();
            if (previous != null){
                last = previous;
                handled = true;
            }
        }
        return handled;
    }

    public boolean popPrevious(String url) {
        boolean handled = false;
        if (history != null){
            HistoryLocation previous = history.peekPrevious();
            // Compared with String.equals against the peeked location's url, so a null argument
            // never matches and returns false.
            if (previous != null && previous.url.equals(url)){
                handled = popPrevious();
            }
        }
        return handled;
    }

    public boolean sneakPrevious(BaseActivity parent) {
        boolean handled = false;
        if (history != null){

            // Same flow as goToPrevious, but the location comes from peekPrevious instead of
            // previous.
            HistoryLocation previous = history.peekPrevious();

            if (previous != null){
                last = previous;
                go(parent, previous.url, previous.section, previous.view, false);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Navigates to the given history location and records it in the history.
     *
     * @param parent The Activity you are launching view from.
     * @param historyLocation The location to navigate to
     */
    public final void go(BaseActivity parent, HistoryLocation historyLocation) {
        go(parent, historyLocation.url, historyLocation.section, historyLocation.view);
    }

    public final void reload(BaseActivity parent, String url, String section, int view) {
        // fromLink false means the location isn't recorded and last stays unchanged.
        go(parent, url, section, view, false);
    }

    public final void go(BaseActivity parent, String url, String section, int view) {
        go(parent, url, section, view, true);
    }

  private final void go(BaseActivity parent, String url, String section, int view, boolean fromLink) {
      //add to queue if necessary
      if (fromLink && view != ViewSystem.MESSAGE_POSTAGE && view != ViewSystem.PHONEGAP) {
          // Only new links to recordable views are added; the value returned by history.add
          // becomes last.
          last = history.add(url, section, view);
      }

      switch (view) {
          case ViewSystem.MESSAGE_POSTAGE:
          {
              Intent intentToPass = new Intent(parent, MessagePostageActivity.class);
              intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              // Only the url goes to this activity; the section is dropped for this view.
              intentToPass.putExtra("com.cyvotia.app702455.UiExtra.URL", url);
              parent.startActivity(intentToPass);
              break;
          }
          case ViewSystem.PHONEGAP:
          {
              Intent phoneGapIntent = new Intent(parent, PhoneGapTabActivity.class);
              phoneGapIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              Bundle b = new Bundle();
              // Only the section goes in the bundle; the url isn't passed to PhoneGap.
              b.putString("section", section);
              phoneGapIntent.putExtras(b);
              parent.startActivityForResult(phoneGapIntent, 0);
              break;
          }
          case R.id.feedview:
              // Feed and album loading get the same fromLink flag, which is true only when called
              // from public go.
              FeedManager.getInstance().loadFeed(parent, url, section, fromLink);
              break;
          case R.id.albumview:
              FeedManager.getInstance().loadAlbum(parent, url, section, fromLink);
              break;
          default:
              // Any other id, including one that ViewSystem may not know, goes to showView.
              SystemManager.getInstance().getViewSystem().showView(view);
      }
    }


    /**
     * Returns the last navigation location
     *
     * @return The last navigation location
     */
    public final HistoryLocation getLast() {
        // Null until the first navigation that records or steps back.
        return last;
    }
}
