/*
 * Lets the Dart side pick up to ten videos and replies with their file paths. handle gives process
 * the channel result and a PermissionRequest. When PermissionRequest is invoked with a
 * DeferredResult, it requests READ_EXTERNAL_STORAGE under requestCode. If the permission is
 * granted and the activity can still be reached, an ImagePicker screen set up for videos is
 * started under pickRequestCode. The paths of the returned items become the reply. A refusal, a
 * missing activity or a null picker result each reply null.
 */
package app.channel;

import android.content.Intent;
import android.graphics.Color;

import app.channel2.DeferredResult;
import app.storage.IdCounter;

import cn.com.tortevan.dxe.elec_mobile.MainActivity;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SelectVideoHandler extends MethodProcessor {

  /**
   * Used for the permission request. Together with pickRequestCode it is taken in turn from the
   * shared IdCounter when the handler is built.
   */
  public final int requestCode = IdCounter.INSTANCE.next();
  /**
   * Used for requestActivity, so the picker's result is routed separately from the permission
   * reply.
   */
  public final int pickRequestCode = IdCounter.INSTANCE.next();

  public SelectVideoHandler(MainActivity.MessageHandler mainHandler) {
    super(mainHandler, "fcn_selectVideo", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    process(result, null, new PermissionRequest());
  }

  /**
   * super(1) declares the arity of this Kotlin function. invoke casts the incoming object to
   * DeferredResult and returns Unit to satisfy Function1.
   */
  class PermissionRequest extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    PermissionRequest() {
      super(1);
    }

    public Object invoke(Object obj) {
      requestPermission((DeferredResult) obj);
      return kotlin.Unit.INSTANCE;
    }

    public final void requestPermission(final DeferredResult it) {
      class PermissionCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        PermissionCallback() {
          super(1);
        }

        public Object invoke(Object obj) {
          onPermissionResult(((Boolean) obj).booleanValue());
          return kotlin.Unit.INSTANCE;
        }

        /**
         * The Boolean from the permission callback. When it is false, control drops to the null
         * reply below.
         */
        public final void onPermissionResult(boolean passed) {
          if (passed) {
            MainActivity activity = getMainHandler().getActivityRef().get();
            if (activity != null) {
              ImagePicker picker = ImagePicker.create(activity);
              picker.includeVideo(true);
              picker.toolbarArrowColor(Color.BLACK);
              // includeVideo together with onlyVideo limits the picker to videos. With the camera
              // off, only stored clips can be chosen, at most ten.
              picker.onlyVideo(true);
              picker.limit(10);
              picker.showCamera(false);
              Intent intent = picker.getIntent(activity);

              class ImagePickCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                ImagePickCallback() {
                  super(1);
                }

                public Object invoke(Object obj) {
                  onPicked((Intent) obj);
                  return kotlin.Unit.INSTANCE;
                }

                /**
                 * Each picked entry is mapped through getPath(). A null result from the picker gives a
                 * null reply instead of an empty list.
                 */
                public final void onPicked(Intent data) {
                  List<Image> images = ImagePicker.getImages(data);

                  Collection collection;
                  if (images != null) {
                    // Because images is a List, collectionSizeOrDefault yields its actual size.
                    // Two picked clips give an ArrayList of capacity 2.
                    collection = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(images, 10));
                    for (Image image : images) {
                      collection.add(image.getPath());
                    }
                  } else {
                    collection = null;
                  }
                  it.success(collection);
                }
              }

              requestActivity(pickRequestCode, intent,
                  new ImagePickCallback());
              // Without this return, the null reply after the if blocks would answer the same
              // DeferredResult again.
              return;
            }
          }
          // Covers a refused permission or an activity reference that yields null. Both reply
          // null, not an empty list.
          it.success(null);
        }
      }

      // The picker is started only from inside this callback, after the permission outcome is
      // known.
      requestPermissions(requestCode, new String[]{
          "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback());
    }
  }

}
