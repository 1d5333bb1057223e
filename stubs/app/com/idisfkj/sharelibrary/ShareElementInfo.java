package com.idisfkj.sharelibrary;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Stand-in for the idisfkj sharelibrary's shared-element record (the library is unserved): the
 * on-screen bounds of the view a screen starts from, carried to the next screen in an intent.
 */
public class ShareElementInfo implements Parcelable {
    private int left;
    private int top;
    private int width;
    private int height;

    public ShareElementInfo() {
    }

    private ShareElementInfo(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /** Records the view's position on screen and its size. */
    public void convertOriginalInfo(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        width = view.getWidth();
        height = view.getHeight();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ShareElementInfo> CREATOR = new Creator<ShareElementInfo>() {
        @Override
        public ShareElementInfo createFromParcel(Parcel in) {
            return new ShareElementInfo(in);
        }

        @Override
        public ShareElementInfo[] newArray(int size) {
            return new ShareElementInfo[size];
        }
    };
}
