/*
 * Groups the app's callback interfaces in one holder class. The database helpers report through
 * onDataCompleteListener and onQueryCompleteListener, passing a string tag for the operation and
 * an untyped value that the receiver must cast to match that tag.
 */
package com.app.mytime.Database;

import android.view.View;

public class ListenerClass {

    public interface OnRecyclerClickListener {
        public void onRecyclerClick(View view, int position);

        public void onRecyclerLongClick(View view, int position);

        public void onRecyclerMsgClick(String message);
    }

    public interface onDataCompleteListener {
        void onDataComplete(String which, Object value);
    }

    public interface onQueryCompleteListener {
        void onQueryComplete(String which, Object value);
    }

    public interface onCompleteListener {
        void onComplete(String which, Object value);
    }

    public interface OnChildSelectListner {
        void onChildSelect(String childId);
    }

    public interface OnSwitchGold {
        void onSwitchGold(boolean value);
    }

}
