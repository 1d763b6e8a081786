// Stand-in for the RongIM chat SDK (io.rong.message.ImageMessage): an image message. Nothing is
// uploaded, so the remote Uri is the picked image's own Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri thumUri;
    private final Uri localUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) { return new ImageMessage(thumUri, localUri); }

    public Uri getThumUri() { return thumUri; }

    public Uri getLocalUri() { return localUri; }

    public Uri getRemoteUri() { return localUri; }

    @Override
    public String getSummary() { return "[图片]"; }
}
