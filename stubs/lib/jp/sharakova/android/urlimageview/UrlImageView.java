// Stand-in for jp.sharakova.android.urlimageview.UrlImageView: an ImageView for an image at a URL. The callers
// (RankingListActivity) hand the download to Picasso themselves and call nothing of its own.
package jp.sharakova.android.urlimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UrlImageView extends ImageView {
    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
