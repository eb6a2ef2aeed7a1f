package com.cyvotia.app702455.error;

import android.view.View;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;

public class ErrorPageButtonClickListener implements View.OnClickListener {
  private BaseActivity context;

  public ErrorPageButtonClickListener (BaseActivity context) {
    this.context = context;
  }

  /**
   * Goes back in history if it can, as Back does, leaving the failed location behind. Otherwise it
   * shows the view named in the error page's tag, or the feed view when there is no tag.
   */
  public void onClick(View v) {
    if (!SystemManager.getInstance ().getHistorySystem ().goToPrevious (context)) {
      int targetView = R.id.feedview;
      View errorPage = SystemManager.getInstance().getViewSystem ().getView (R.id.errorview);
      if (errorPage != null && errorPage.getTag () != null) {
        // Tag layout: data[0] is the target view id as an Integer, and an optional data[1] is text
        // for slider_text.
        Object [] data = (Object []) errorPage.getTag ();
        targetView = (Integer) data[0];
        if (data.length > 1) {
          String text = (String) data [1];
          TextView txt = (TextView) context.findViewById (R.id.slider_text);
          txt.setText (text);
        }
      }
      SystemManager.getInstance ().getViewSystem ().showView (targetView);
    }
  }
}
