/*
 * Supplies the image picker's loader. Each picked item's MediaStore id becomes a content URI,
 * which Glide loads into the target view with a cross-fade.
 */
package cn.com.tortevan.dxe.elec_mobile

import android.content.ContentUris
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.esafirm.imagepicker.features.imageloader.ImageLoader
import com.esafirm.imagepicker.features.imageloader.ImageType
import com.esafirm.imagepicker.helper.ImagePickerUtils
import com.esafirm.imagepicker.model.Image

/**
 * 媒体图片处理
 */
object MediaImageLoader: ImageLoader {
    override fun loadImage(image: Image, view: ImageView, imageType: ImageType) {
        // Videos and images live in separate MediaStore collections, so an id only resolves
        // against the matching one. For example, an image with id 42 becomes the images
        // EXTERNAL_CONTENT_URI with /42 appended.
        val baseUri: Uri = when (ImagePickerUtils.isVideoFormat(image)) {
            true -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val imgUri = ContentUris.withAppendedId(baseUri, image.id)
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(view.context).load(imgUri)
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
        requestBuilder.into(view)
    }
}
