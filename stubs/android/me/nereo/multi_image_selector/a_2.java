// Stand-in for multi-image-selector: the obfuscated name of MultiImageSelector. a() = create(),
// a(boolean) = showCamera, a(int) = count, b() = multi(), a(ArrayList) = origin, a(Activity,int) = start.
package me.nereo.multi_image_selector;

import android.app.Activity;

import java.util.ArrayList;

public class a_2 extends MultiImageSelector {
    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(boolean show) {
        showCamera(show);
        return this;
    }

    public a_2 a(int count) {
        count(count);
        return this;
    }

    public a_2 a(ArrayList<String> images) {
        origin(images);
        return this;
    }

    public void a(Activity activity, int requestCode) {
        start(activity, requestCode);
    }
}
