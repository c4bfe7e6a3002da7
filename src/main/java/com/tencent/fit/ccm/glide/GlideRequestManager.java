/*
 * A Glide RequestManager whose builders are GlideRequestBuilder and whose options pass through
 * setRequestOptions as GlideRequestOptions. as() is where the builders are made, and the typed
 * asBitmap, asDrawable and load methods rely on that for their casts.
 */
package com.tencent.fit.ccm.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager to the builder as its owner, so requests it starts follow this
        // manager's lifecycle.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options already of the subclass are kept. Any other options are copied by apply onto a
        // new GlideRequestOptions, so whatever passes through here is stored as
        // GlideRequestOptions.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String stringParam) {
        return (GlideRequestBuilder<Drawable>) super.load(stringParam);
    }

    /**
     * Named apart from load so callers reach the parent's load(Integer) and load(Bitmap) with the
     * narrowed return type.
     */
    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceIdParam) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceIdParam);
    }

    public GlideRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

}
