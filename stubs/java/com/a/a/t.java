// Stand-in for com.a.a.t, the obfuscated image loader the app calls and no registry serves under
// that name. It hands the chain t.a(context).a(url).a(placeholderRes).b().a(imageView) on to
// Picasso 2.5.2 (with / load / placeholder / fit / into).
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class t {

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Request a(String path) {
        return new Request(picasso.load(path));
    }

    public static final class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** Placeholder shown until the image arrives. */
        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        /** Scales the image to the target view. */
        public Request b() {
            creator.fit();
            return this;
        }

        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
