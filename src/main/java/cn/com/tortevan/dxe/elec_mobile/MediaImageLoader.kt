package cn.com.tortevan.dxe.elec_mobile

import android.content.ContentUris
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import c.c.a.h.y.b_2
import c.c.a.h.y.c_2

/**
 * 媒体图片处理
 */
object MediaImageLoader: b_2 {
    /**
     * Loads an image by MediaStore id. Videos resolve under the video collection, and everything
     * else under images.
     */
    override fun a(image: c.c.a.k.b_2, view: ImageView, listener: c_2) {
        val baseUri: Uri = when (c.c.a.i.c_2.b(image)) {
            true -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // Appends the id as the last path segment, so id 42 gives …/media/42.
        val imgUri = ContentUris.withAppendedId(baseUri, image.d())
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(view.context).load(imgUri)
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
        requestBuilder.into(view)
    }
}
